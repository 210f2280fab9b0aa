package ru.pelvaFen.net.entities;

/**
 * Разрешение экрана.
 */
public class SectionImg {

    public int width;
    public int height;
}
