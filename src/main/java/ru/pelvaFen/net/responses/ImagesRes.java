package ru.pelvaFen.net.responses;

import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.entities.Warning;

/**
 * The answer to a wallpaper list request: the page's images or the message mass.
 */
public class ImagesRes {

    public String mass;
    public List<ImgObj> id;
    /** the developers' message, if any */
    public Warning warning;

    public String getMass() {
        return mass;
    }

    public List<ImgObj> getId() {
        return id;
    }

    public Warning getWarning() {
        return warning;
    }
}
