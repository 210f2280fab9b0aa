package ru.pelvaFen.net.entities;

/**
 * Ответ на запрос разделов и разрешений.
 */
public class SectionResponse {

    public SectionValue value;
}
