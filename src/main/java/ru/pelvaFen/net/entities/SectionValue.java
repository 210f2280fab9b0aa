package ru.pelvaFen.net.entities;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Device groups with their resolutions; the server sends them as an object keyed by group.
 */
public class SectionValue {

    public LinkedHashMap<String, SectionOption> option;

    /** The groups in the server's order, null when there are none. */
    public ArrayList<SectionOption> toOption() {
        if (option == null) return null;
        return new ArrayList<>(option.values());
    }
}
