package ru.pelvaFen.net.entities;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Группы устройств с их разрешениями; сервер отдаёт их объектом по ключу группы.
 */
public class SectionValue {

    public LinkedHashMap<String, SectionOption> option;

    /** Группы в порядке сервера, null если их нет. */
    public ArrayList<SectionOption> toOption() {
        if (option == null) return null;
        return new ArrayList<>(option.values());
    }
}
