package ru.pelvaFen.net.responses;

import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.entities.Warning;

/**
 * Ответ на запрос списка обоев: картинки страницы или сообщение mass.
 */
public class ImagesRes {

    public String mass;
    public List<ImgObj> id;
    /** сообщение разработчиков, если есть */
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
