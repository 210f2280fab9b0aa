package ru.pelvaFen.net.entities;

/**
 * A screen resolution.
 */
public class SectionImg {

    public int width;
    public int height;
}
