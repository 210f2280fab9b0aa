package ru.pelvaFen.net.entities;

/**
 * The answer to the sections and resolutions request.
 */
public class SectionResponse {

    public SectionValue value;
}
