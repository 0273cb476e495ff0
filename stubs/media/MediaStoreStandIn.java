/*
 * Stand-in for Android's system media provider (MediaStore, authority "media"), which Robolectric
 * lacks. It indexes the real audio, video and image files of one folder into an in-memory SQLite
 * database and answers queries on content://media/<volume>/{audio/media, audio/albums,
 * audio/artists, video/media, images/media} with the columns, selections and sort orders of the
 * real provider. Deleting a row deletes its file, as the real provider does; an inserted row
 * without a path gets the file of its relative path and name. Tags and duration
 * come from android.media.MediaMetadataRetriever; values it leaves empty are read from the file's
 * own WAV header and LIST/INFO tags. A delete request (MediaStore.createDeleteRequest) is answered
 * with the PendingIntent of a consent screen that carries the uris ("clip_data").
 *
 * A run or test chooses the folder with setFolder(File) and registers the provider with
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY).
 */
package media;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class MediaStoreStandIn extends ContentProvider {
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ARTISTS = 4;
    private static final int VIDEO = 5;
    private static final int VIDEO_ID = 6;
    private static final int IMAGES = 7;
    private static final int IMAGES_ID = 8;
    private static final int ALBUM_ART = 9;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#/albumart", ALBUM_ART);
        // Only these list and item paths are matched. Single album or artist uris, genres,
        // playlists and the files table, which the real provider also serves, get NO_MATCH and
        // make table() throw.
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGES_ID);
    }

    private static File folder;
    private SQLiteDatabase db;
    private File indexedFolder;

    /**
     * The folder whose files the provider lists; it is indexed again at the next call.
     */
    public static synchronized void setFolder(File mediaFolder) {
        folder = mediaFolder;
    }

    private static synchronized File getFolder() {
        return folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase index() {
        File current = getFolder();
        if (db != null && Objects.equals(current, indexedFolder)) {
            return db;
        }
        if (db != null) {
            db.close();
        }
        // The index lives in memory and is rebuilt whenever the folder changes, so rows inserted
        // before that are lost, unlike the real provider, whose database persists.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER,"
                + " _data TEXT, _display_name TEXT, relative_path TEXT, _size INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, mime_type TEXT, title TEXT,"
                + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, year INTEGER,"
                + " duration INTEGER, album_art TEXT, is_music INTEGER DEFAULT 0,"
                + " is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type = 2");
        db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type = 3");
        db.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type = 1");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album_id, artist, artist_id,"
                + " MAX(album_art) AS album_art, MIN(year) AS minyear, MAX(year) AS maxyear,"
                + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio GROUP BY artist_id");
        indexedFolder = current;
        if (current != null) {
            scan(current, new HashMap<String, Long>(), new HashMap<String, Long>());
        }
        return db;
    }

    private void scan(File dir, Map<String, Long> albumIds, Map<String, Long> artistIds) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Folders are walked without the .nomedia check that the system scanner makes, so a
            // folder holding a .nomedia file is indexed like any other.
            if (file.isDirectory()) {
                scan(file, albumIds, artistIds);
                continue;
            }
            String mime = mimeType(file.getName());
            if (mime == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("_display_name", file.getName());
            // relative_path gets only the name of the immediate parent folder, for example
            // "Album/" for Music/Album/x.mp3, whereas the real column holds the path below the
            // volume root ("Music/Album/").
            values.put("relative_path", file.getParentFile().getName() + "/");
            values.put("_size", file.length());
            // date_added takes the file's modification time, whereas the real provider records
            // when the item entered its index.
            values.put("date_added", file.lastModified() / 1000);
            values.put("date_modified", file.lastModified() / 1000);
            values.put("mime_type", mime);
            if (mime.startsWith("image/")) {
                values.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                values.put("title", baseName(file.getName()));
                db.insert("files", null, values);
                continue;
            }
            Map<String, String> tags = readTags(file);
            String title = tags.get("title");
            String artist = tags.get("artist");
            String album = tags.get("album");
            values.put("title", TextUtils.isEmpty(title) ? baseName(file.getName()) : title);
            values.put("artist", TextUtils.isEmpty(artist) ? MediaStore.UNKNOWN_STRING : artist);
            values.put("album", TextUtils.isEmpty(album) ? file.getParentFile().getName() : album);
            values.put("duration", parseLong(tags.get("duration")));
            values.put("year", parseLong(tags.get("year")));
            if (mime.startsWith("video/")) {
                values.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                db.insert("files", null, values);
                continue;
            }
            values.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
            values.put("is_music", 1);
            values.put("album_id", idFor(albumIds, values.getAsString("album")));
            values.put("artist_id", idFor(artistIds, values.getAsString("artist")));
            values.put("album_art", albumArt(file, values.getAsLong("album_id")));
            db.insert("files", null, values);
        }
    }

    private static long idFor(Map<String, Long> ids, String name) {
        Long id = ids.get(name);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(name, id);
        }
        return id;
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static long parseLong(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Files with any other extension, such as aac, gif or webp, are skipped, while the real
     * scanner indexes them as well.
     */
    private static String mimeType(String name) {
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/x-wav";
            case "m4a":
                return "audio/mp4";
            case "ogg":
                return "audio/ogg";
            case "flac":
                return "audio/flac";
            case "mp4":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            case "webm":
                return "video/webm";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            default:
                return null;
        }
    }

    /**
     * Title, artist, album, year and duration (ms) from MediaMetadataRetriever, and from the WAV
     * header where it gives none.
     */
    private static Map<String, String> readTags(File file) {
        Map<String, String> tags = new HashMap<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            tags.put("title", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            tags.put("artist", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            tags.put("album", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            tags.put("year", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
            tags.put("duration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException | LinkageError e) {
            // an unreadable file keeps only what its header gives
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException | LinkageError e) {
                // nothing to release
            }
        }
        if (file.getName().toLowerCase(Locale.ROOT).endsWith(".wav")) {
            readWavHeader(file, tags);
        }
        return tags;
    }

    private static void readWavHeader(File file, Map<String, String> tags) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, StandardCharsets.US_ASCII))) {
                return;
            }
            in.skipBytes(8);
            long byteRate = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(id);
                String chunk = new String(id, StandardCharsets.US_ASCII);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                long next = in.getFilePointer() + size + (size & 1);
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                } else if (chunk.equals("data") && byteRate > 0 && TextUtils.isEmpty(tags.get("duration"))) {
                    tags.put("duration", String.valueOf(size * 1000 / byteRate));
                } else if (chunk.equals("LIST")) {
                    readInfo(in, in.getFilePointer() + size, tags);
                }
                in.seek(next);
            }
        } catch (IOException e) {
            // a broken header leaves the values found so far
        }
    }

    private static void readInfo(RandomAccessFile in, long end, Map<String, String> tags) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        if (!"INFO".equals(new String(id, StandardCharsets.US_ASCII))) {
            return;
        }
        while (in.getFilePointer() + 8 <= end) {
            in.readFully(id);
            String field = new String(id, StandardCharsets.US_ASCII);
            int size = Integer.reverseBytes(in.readInt());
            byte[] text = new byte[size];
            in.readFully(text);
            if ((size & 1) == 1) {
                in.skipBytes(1);
            }
            String value = new String(text, StandardCharsets.UTF_8).replace("\0", "").trim();
            String key = field.equals("INAM") ? "title" : field.equals("IART") ? "artist"
                    : field.equals("IPRD") ? "album" : field.equals("ICRD") ? "year" : null;
            if (key != null && TextUtils.isEmpty(tags.get(key))) {
                tags.put(key, value);
            }
        }
    }

    /**
     * The embedded picture written to the cache as the album's art, or null when it has none.
     */
    private String albumArt(File file, long albumId) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null) {
                return null;
            }
            File art = new File(getContext().getCacheDir(), "albumthumbs/" + albumId + ".jpg");
            art.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(art)) {
                out.write(picture);
            }
            return art.getAbsolutePath();
        } catch (IOException | RuntimeException | LinkageError e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException | LinkageError e) {
                // nothing to release
            }
        }
    }

    private static String table(int match) {
        switch (match) {
            case AUDIO:
            case AUDIO_ID:
                return "audio";
            case ALBUMS:
                return "albums";
            case ARTISTS:
                return "artists";
            case VIDEO:
            case VIDEO_ID:
                return "video";
            case IMAGES:
            case IMAGES_ID:
                return "images";
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
    }

    private static String withId(Uri uri, int match, String selection) {
        if (match != AUDIO_ID && match != VIDEO_ID && match != IMAGES_ID) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = MATCHER.match(uri);
        return index().query(table(match), projection, withId(uri, match, selection), selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == AUDIO_ID || match == VIDEO_ID || match == IMAGES_ID) {
            try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }
        // For images this gives "vnd.android.cursor.dir/images", whereas
        // MediaStore.Images.Media.CONTENT_TYPE, which the real provider returns, is
        // "vnd.android.cursor.dir/image".
        return match == UriMatcher.NO_MATCH ? null : "vnd.android.cursor.dir/" + table(match);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != AUDIO && match != VIDEO && match != IMAGES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("_data") && row.containsKey("relative_path")) {
            // as the real provider does, a new item's file is <storage>/<relative_path>/<name>,
            // the extension added from its type
            String name = row.getAsString("_display_name");
            // Only audio/mpeg gets an extension here; the real provider appends the extension that
            // matches any known MIME type.
            if (name.indexOf('.') < 0 && "audio/mpeg".equals(row.getAsString("mime_type"))) {
                name += ".mp3";
            }
            File file = new File(Environment.getExternalStoragePublicDirectory(row.getAsString("relative_path")), name);
            file.getParentFile().mkdirs();
            row.put("_data", file.getPath());
        }
        row.put("media_type", match == VIDEO ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : match == IMAGES ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        long id = index().insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String where = withId(uri, match, selection);
        String[] data = {"_id", "_data"};
        int count = 0;
        // No ownership or permission check is made, so each matching row and its file is deleted,
        // whereas on recent Android the real provider refuses another app's items with a
        // RecoverableSecurityException.
        try (Cursor cursor = index().query(table(match), data, where, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                count += db.delete("files", "_id = ?", new String[]{cursor.getString(0)});
                if (cursor.getString(1) != null) {
                    new File(cursor.getString(1)).delete();
                }
            }
        }
        return count;
    }

    /**
     * MediaStore.createDeleteRequest: the system answers with the PendingIntent of its consent
     * screen, which carries the uris ("clip_data") and deletes them when the user allows it.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            return super.call(method, arg, extras);
        }
        // The intent's action is only the method name, with the extras as given. No consent screen
        // stands behind it, and nothing here deletes the uris when it is sent, unlike the system's
        // request, which deletes them once the user allows it.
        Intent consent = new Intent(method).putExtras(extras);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, consent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * Every update throws here, whereas the real provider updates writable columns such as title
     * or is_pending.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // nothing in the app updates media rows
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        String path = null;
        if (match == ALBUM_ART) {
            long id = Long.parseLong(uri.getPathSegments().get(uri.getPathSegments().size() - 2));
            try (Cursor cursor = index().query("audio", new String[]{"album_art"}, "_id = " + id,
                    null, null, null, null)) {
                path = cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        } else if (match == AUDIO_ID || match == VIDEO_ID || match == IMAGES_ID) {
            try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
                path = cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }
}
