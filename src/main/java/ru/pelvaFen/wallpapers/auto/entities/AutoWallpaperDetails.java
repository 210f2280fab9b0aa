package ru.pelvaFen.wallpapers.auto.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The single row of auto change settings: the seek bar position, the interval (count units of
 * value: 0 - minutes, 1 - hours, 2 - days), the source (0 - favorite, 1 - downloaded,
 * 2 - custom folder) and the custom folder.
 */
@Table(name = "auto_wallpaper_details")
public class AutoWallpaperDetails extends Model {

    @Column(name = "position")
    public int position;

    @Column(name = "count")
    public int count;

    @Column(name = "value")
    public int value;

    @Column(name = "source")
    public int source;

    @Column(name = "source_dir")
    public String sourceDir;

    public AutoWallpaperDetails() {
        super();
    }

    public void setInterval(int count, int value) {
        this.count = count;
        this.value = value;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }
}
