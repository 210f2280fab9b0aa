package ru.pelvaFen.wallpapers.auto.entities;

/**
 * The answer to an image information request.
 */
public class BestImgRes {

    public BestImg id;

    public BestImg getId() {
        return id;
    }
}
