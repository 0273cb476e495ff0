/*
 * A plain holder for a group of songs with a display name, a type code and a selection flag used
 * by the list UI.
 */
package model;

import com.ixvodex.media.media.AudioData;

import java.util.ArrayList;

/**
 * A named group of songs. The type tells what the name is: 1 a folder path, 2 an artist, 3 an
 * album.
 */
public class MediaGroup {
    /**
     * Defaults to "" so getName never returns null unless setName is given null.
     */
    private String name = "";
    /**
     * Stays 0 until setType is called, and the two-argument constructor leaves it at 0 as well.
     */
    private int type;
    private ArrayList<AudioData> songs = new ArrayList<>();
    private boolean selected;

    public MediaGroup() {
    }

    public MediaGroup(String name, ArrayList<AudioData> songs) {
        this.name = name;
        // The caller's list is kept by reference; later changes to it show through getSongs.
        this.songs = songs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<AudioData> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<AudioData> songs) {
        this.songs = songs;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
