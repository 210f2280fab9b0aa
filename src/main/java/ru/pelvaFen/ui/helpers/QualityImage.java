package ru.pelvaFen.ui.helpers;

import ru.pelvaFen.FonApplication;

/**
 * Quality of the preview images (position in quality_preview_list_1).
 */
public class QualityImage {

    /** 0 - low, 1 - medium, 2 - high: the quality the grid loads previews in. */
    public static int getQualityPreview() {
        return FonApplication.imageQuality;
    }
}
