package ru.pelvaFen.wallpapers.auto.entities;

/**
 * Ответ на запрос информации о картинке.
 */
public class BestImgRes {

    public BestImg id;

    public BestImg getId() {
        return id;
    }
}
