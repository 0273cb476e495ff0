/*
 * Holds the audio metadata of one MediaStore track, album or artist entry on top of the shared
 * fields of MediaData, and is serialized together with them. Album art resolves to a PNG stored
 * under the app files directory by entry id when that file exists, and otherwise to the art path
 * set from MediaStore. A copy constructor duplicates another instance, including the MediaData
 * fields.
 */
package com.ixvodex.media.media;

import android.text.TextUtils;

import app.billing.ScreenSize;

import java.io.File;

public class AudioData extends MediaData {
	private static final long serialVersionUID = 480450989003013834L;
	private String album;
	private Long albumId;
	private String albumKey;
	private String artist;
	private Long artistId;
	private String artistKey;
	private String bookmark;
	private String composer;
	private int duration;
	private int bitRate;

	private int sampleRate;
	private int chanels;
    private String albumArt;

	private float rating;

	public AudioData() {
		super();
	}

	public final String getAlbum() {
		return album;
	}
	
	/**
	 * Checks the file system on every call. The stored albumArt is returned only when no
	 * ext_<id>.png file exists.
	 */
	public final String getAlbumArt() {
        if (!TextUtils.isEmpty(getAlbumArtExt())) {
            return getAlbumArtExt();
        }
        return albumArt;
    }

    public final String getAlbumArtExt() {
        // The path is built from getId() of MediaData, so instances with the same id share one
        // image. Returns an empty string, not null, when the file is missing.
        String saveFile = ScreenSize.getApp().getFilesDir().getPath()+"/img/ext_"+getId()+".png";
        if (!new File(saveFile).exists()) {
            return "";
        }
        return saveFile;
    }

	public final Long getAlbumId() {
		return albumId;
	}

	public final String getAlbumKey() {
		return albumKey;
	}

	public final String getArtist() {
		return artist;
	}

	public final Long getArtistId() {
		return artistId;
	}

	public final String getArtistKey() {
		return artistKey;
	}

	public final int getBitRate() {
		return bitRate;
	}

	public final String getBookmark() {
		return bookmark;
	}

	public final int getChanels() {
		return chanels;
	}

	public final String getComposer() {
		return composer;
	}

	public final int getDuration() {
		return duration;
	}

	public final float getRating() {
		return rating;
	}

	/**
	 * @return the sampleRate
	 */
	public final int getSampleRate() {
		return sampleRate;
	}

	public final void setAlbum(String album) {
		this.album = album;
	}

    public final void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

	public final void setAlbumId(Long albumId) {
		this.albumId = albumId;
	}

	public final void setAlbumKey(String albumKey) {
		this.albumKey = albumKey;
	}

	public final void setArtist(String artist) {
		this.artist = artist;
	}

	public final void setArtistId(Long artistId) {
		this.artistId = artistId;
	}

	public final void setArtistKey(String artistKey) {
		this.artistKey = artistKey;
	}

	public final void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public final void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}

	public final void setChanels(int chanels) {
		this.chanels = chanels;
	}

	public final void setComposer(String composer) {
		this.composer = composer;
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	public final void setRating(float rating) {
		this.rating = rating;
	}

	/**
	 * @param sampleRate
	 *            the sampleRate to set
	 */
	public final void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	@Override
	public String toString() {
		// Goes through getAlbumArt, so printing an instance performs a file existence check.
		// rating is not included.
		return "AudioData("
				+ super.toString()
				+ " album="
				+ album
				+ ", albumId="
				+ albumId
				+ ", albumKey="
				+ albumKey
				+ ", artist="
				+ artist
				+ ", artistId="
				+ artistId
				+ ", artistKey="
				+ artistKey
				+ ", bookmark="
				+ bookmark
				+ ", composer="
				+ composer
				+ ", duration="
				+ duration
				+ ", bitRate="
				+ bitRate
				+ ", sampleRate="
				+ sampleRate
				
				+ ", chanels="
				+ chanels
				+ ", albumArt="
				+ getAlbumArt()
				+ ")";
	}

	/**
	 * rating is not copied and stays 0. albumArt is read through getAlbumArt, so if the ext image
	 * exists, the copy stores that file path in its own field.
	 */
	public AudioData(AudioData other) {
		super(other);
		this.album = other.getAlbum();
		this.albumId = other.getAlbumId();
		this.albumKey = other.getAlbumKey();
		this.artist = other.getArtist();
		this.artistId = other.getArtistId();
		this.artistKey = other.getArtistKey();
		this.bookmark = other.getBookmark();
		this.composer = other.getComposer();
		this.duration = other.getDuration();
		this.bitRate = other.getBitRate();
		this.sampleRate = other.getSampleRate();
		this.chanels = other.getChanels();
        this.albumArt = other.getAlbumArt();
	}
}
