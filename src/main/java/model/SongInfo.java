package model;

/**
 * Tags the user edited for one song, read with Gson from files/txt/info/<song id>.txt.
 */
public class SongInfo {
    /**
     * Gson sets these fields; a tag missing from the file stays null.
     */
    private String title;
    private String artist;
    private String album;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }
}
