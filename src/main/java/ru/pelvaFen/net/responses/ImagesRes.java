package ru.pelvaFen.net.responses;

import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;

/**
 * Ответ на запрос списка обоев: картинки страницы или сообщение mass.
 */
public class ImagesRes {

    public String mass;
    public List<ImgObj> id;

    public String getMass() {
        return mass;
    }

    public List<ImgObj> getId() {
        return id;
    }
}
