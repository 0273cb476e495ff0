/*
 * Reads audio metadata from the MediaStore content provider into AudioData objects. getAllMusic
 * builds one entry per track, carrying album and artist ids that match the keys of the maps built
 * by getAlbumInformation and getArtistInformation. Each method closes its cursor and returns an
 * empty collection when the query gives null or no rows.
 */
package com.ixvodex.media.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import util.FileUtils;
import model.SongInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaUtils {

	/**
	 * Maps album id to an AudioData that carries only the album id, name and art path. An empty
	 * name becomes the localized unknown string, and a repeated id keeps the last row.
	 */
	public static HashMap<Long, AudioData> getAlbumInformation(Context context) {
		HashMap<Long, AudioData> albumInfo = new HashMap<>();
		String projection[] = { MediaStore.Audio.Albums._ID,
				MediaStore.Audio.Albums.ALBUM,
				MediaStore.Audio.Albums.ARTIST,
				MediaStore.Audio.Albums.ALBUM_ART,
				MediaStore.Audio.Albums.FIRST_YEAR,
				MediaStore.Audio.Albums.LAST_YEAR };
		Cursor cursor = context
				.getContentResolver()
				.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
						projection, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						AudioData albumInfoModel = new AudioData();
						// Column indexes follow the projection order: 0 is the id, 1 the album
						// name and 3 the art path.
						albumInfoModel.setAlbumId(cursor.getLong(0));
						albumInfoModel.setAlbum(cursor.getString(1));
						albumInfoModel.setAlbumArt(cursor.getString(3));
						if (TextUtils.isEmpty(albumInfoModel.getAlbum())) {
							albumInfoModel.setAlbum(context
									.getString(R.string.unknown));
						}
						albumInfo.put(albumInfoModel.getAlbumId(),
								albumInfoModel);
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
		}
		return albumInfo;
	}

	public static ArrayList<AudioData> getAllMusic(Context context) {

		ArrayList<AudioData> listMusic = new ArrayList<>();
		if (context == null) {
			return listMusic;
		}
		String[] projection = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DATE_ADDED,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ARTIST_ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.MIME_TYPE
		};
		Cursor cursor = null;
		// From Android Q, the query keeps only tracks of at least 30000 ms (30 seconds), while
		// older versions return every track. Both queries sort by title.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
					"duration >= 30000", null,
					MediaStore.Audio.Media.TITLE + " ASC");
		} else {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
					null,
					null,
					MediaStore.Audio.Media.TITLE + " ASC");
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				AudioData model = new AudioData();
				model.setId(cursor.getLong(0));
				model.setData(cursor.getString(1));
				model.setDateAdd(cursor.getLong(2));
				model.setSize(cursor.getInt(4));
				model.setDuration(cursor.getInt(5));
				model.setAlbumId(cursor.getLong(6));
				model.setArtistId(cursor.getLong(7));
				// The display name comes from TITLE, then from the DISPLAY_NAME column, then from
				// the last segment of the file path.
				model.setDisplayName(cursor.getString(8));
				// Stores the MIME type in the codec field.
				model.setCodec(cursor.getString(9));
				model.setUri(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString());

				if (TextUtils.isEmpty(model.getDisplayName())) {
					model.setDisplayName(cursor.getString(3));
				}
				if (TextUtils.isEmpty(model.getDisplayName())) {
					model.setDisplayName(new File(model.getData()).getName());
				}

				// If a JSON file for this track id exists under files/txt/info, its title, artist
				// and album replace the values from MediaStore. Any read or parse error is
				// ignored, and the track is still added.
				try {
					if (new File(context.getFilesDir().getPath()+"/txt/info/" + model.getId() + ".txt").exists()) {
						SongInfo songInfo = new Gson().fromJson(FileUtils.readFile(new File(context.getFilesDir().getPath()+"/txt/info/" + model.getId() + ".txt")), SongInfo.class);
						model.setDisplayName(songInfo.getTitle());
						model.setArtist(songInfo.getArtist());
						model.setAlbum(songInfo.getAlbum());
					}
				} catch (Exception e) {}

				listMusic.add(model);
			}
			cursor.close();
		}

		return listMusic;
	}

	/**
	 * Maps artist id to an AudioData holding only the artist id and name, with the unknown string
	 * substituted for an empty name. moveToFirst returns false on an empty cursor, so no rows are
	 * read in that case.
	 */
	public static HashMap<Long, AudioData> getArtistInformation(Context context) {
		HashMap<Long, AudioData> musicArtistInfo = new HashMap<>();
		String projection[] = { MediaStore.Audio.Artists._ID,
				MediaStore.Audio.Artists.ARTIST, };
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					AudioData musicArtistInfoModel = new AudioData();
					musicArtistInfoModel.setArtistId(cursor.getLong(0));
					musicArtistInfoModel.setArtist(cursor.getString(1));
					if (TextUtils.isEmpty(musicArtistInfoModel.getArtist())) {
						musicArtistInfoModel.setArtist(context
								.getString(R.string.unknown));
					}
					musicArtistInfo.put(musicArtistInfoModel.getArtistId(),
							musicArtistInfoModel);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return musicArtistInfo;
	}
	
}
