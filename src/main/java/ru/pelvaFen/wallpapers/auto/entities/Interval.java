package ru.pelvaFen.wallpapers.auto.entities;

/**
 * An interval of the seek bars: count units of value (0 - minutes, 1 - hours, 2 - days,
 * 3 - seconds for the slide show).
 */
public class Interval {
    public int count;
    public int value;

    public Interval(int count, int value) {
        this.count = count;
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public int getValue() {
        return value;
    }
}
