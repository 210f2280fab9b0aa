package ru.pelvaFen.ui.interfaces;

/**
 * The preview page asks its screen to start the slideshow.
 */
public interface ISlideShowListener {
    void startSlideShow();
}
