package ru.pelvaFen.ui.interfaces;

/**
 * The preview page passes its vertical swipes to the screen that holds the info panel.
 */
public interface IInfoPanelTouchListener {
    void openPanel();

    void closePanel();

    void deleteImage();
}
