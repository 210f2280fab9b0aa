package ru.pelvaFen.ui.interfaces;

/**
 * Asks for the page that holds the given item position to be loaded.
 */
public interface LoadImagesListener {
    void loadImages(int position);
}
