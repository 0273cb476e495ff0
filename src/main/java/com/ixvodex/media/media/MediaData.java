/*
 * Holds the fields shared by media entries read from MediaStore: id, file path, dates, size,
 * dimensions, content URI and type, plus a selection flag and a cached search key. It is
 * Serializable, so instances can be passed or stored whole along with subclass fields.
 */
package com.ixvodex.media.media;

import android.text.TextUtils;

import util.FileUtils;

import java.io.Serializable;

public class MediaData implements Serializable{
	private static final long serialVersionUID = -7583858625911804020L;
	private long id;
	private String data;
	private long dateAdd;
	private long dateMod;
	private String displayName = "";
	private int size;
	private int height;
	private int width;
	private String uri;
	private boolean isSelected;
	/**
	 * Defaults to N/A. MediaUtils overwrites it with the MIME type.
	 */
	private String codec = "N/A";
	private String searchName;

	public final String getCodec() {
		return codec;
	}

	public final String getData() {
		return data;
	}

	public final long getDateAdd() {
		return dateAdd;
	}

	public final long getDateMod() {
		return dateMod;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final int getHeight() {
		return height;
	}

	public final long getId() {
		return id;
	}

	public final String getSearchName() {
        return searchName;
    }
	
	/**
	 * Computes the search key from displayName with FileUtils.normalize and caches it in
	 * searchName. It is recomputed only while the cache is null or empty, so a later
	 * setDisplayName does not refresh it.
	 */
	public final String getSearchNameExt() {
        if (TextUtils.isEmpty(searchName)) {
            searchName = FileUtils.normalize(displayName, true, true);
        }
        return searchName;
    }

	public final int getSize() {
		return size;
	}

	public final String getUri() {
		return uri;
	}

	public final int getWidth() {
		return width;
	}

	public final boolean isSelected() {
		return isSelected;
	}

	public final void setCodec(String codec) {
		this.codec = codec;
	}

	public final void setData(String data) {
		this.data = data;
	}

	public final void setDateAdd(long dateAdd) {
		this.dateAdd = dateAdd;
	}

	public final void setDateMod(long dateMod) {
		this.dateMod = dateMod;
	}

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final void setSearchName(String searchName) {
        this.searchName = searchName;
    }

	public final void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public final void setSize(int size) {
		this.size = size;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	@Override
	public String toString() {
		// size goes through FileUtils.formatSize. The display name is not included.
		return "ID : " + id + " PATH : "+ data
				+ " SIZE : "  + FileUtils.formatSize(size);
	}

	public MediaData() {
		super();
	}

	/**
	 * isSelected and searchName are not copied, so a copy starts unselected and derives its search
	 * key again on first use.
	 */
	public MediaData(MediaData other) {
		this.id = other.id;
		this.data = other.data;
		this.dateAdd = other.dateAdd;
		this.dateMod = other.dateMod;
		this.displayName = other.displayName;
		this.size = other.size;
		this.height = other.height;
		this.width = other.width;
		this.uri = other.uri;
		this.codec = other.codec;
	}
}
