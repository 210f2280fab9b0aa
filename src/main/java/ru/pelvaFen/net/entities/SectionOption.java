package ru.pelvaFen.net.entities;

import java.util.ArrayList;

/**
 * Группа устройств и её разрешения экранов.
 */
public class SectionOption {

    public String name;
    public ArrayList<SectionImg> img;
}
