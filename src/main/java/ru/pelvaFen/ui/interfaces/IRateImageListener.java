package ru.pelvaFen.ui.interfaces;

import ru.pelvaFen.db.entities.ImgObj;

/**
 * Opens the rating dialog for an image of a grid.
 */
public interface IRateImageListener {
    void openRateDialog(ImgObj imgObj);
}
