package ru.pelvaFen.net.entities;

import java.util.ArrayList;

/**
 * A device group and its screen resolutions.
 */
public class SectionOption {

    public String name;
    public ArrayList<SectionImg> img;
}
