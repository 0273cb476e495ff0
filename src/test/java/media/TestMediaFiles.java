package media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a folder of real WAV songs (tagged with RIFF LIST/INFO) and registers the MediaStore
 * stand-in over it, so that the app's MediaStore queries read these files.
 */
public final class TestMediaFiles {
    /**
     * Folder, file, title, artist, album and length in seconds. The last one is shorter than the
     * 30 s that the library asks the media store for.
     */
    public static final String[][] SONGS = {
            {"Rock", "alpha.wav", "Alpha", "Ann", "First", "31"},
            {"Rock", "bravo.wav", "Bravo", "Ann", "First", "32"},
            {"Jazz", "charlie.wav", "Charlie", "Bob", "Second", "33"},
            {"Jazz", "ding.wav", "Ding", "Bob", "Second", "2"},
    };

    /**
     * 8-bit mono, so one byte per sample and the byte rate equals the sample rate.
     */
    private static final int SAMPLE_RATE = 8000;

    private TestMediaFiles() {
    }

    /**
     * Returns the root folder; songs lie in its subfolders Rock and Jazz.
     */
    public static File install(Context context) throws IOException {
        File root = new File(context.getCacheDir(), "Music");
        for (String[] song : SONGS) {
            File dir = new File(root, song[0]);
            dir.mkdirs();
            // Ding at 2 s gives 16000 samples, under the 30 s limit, so the library skips it.
            writeWav(new File(dir, song[1]), song[2], song[3], song[4], Integer.parseInt(song[5]));
        }
        MediaStoreStandIn.setFolder(root);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Robolectric's MediaPlayer learns each file's length, by path and by content uri
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Durations come from the cursor in milliseconds; Robolectric's player needs
                // MediaInfo for a source before it can prepare it.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(cursor.getInt(2), 0);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(1)), info);
                // Registered under the content uri as well, so either way of opening the song
                // finds its length.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))), info);
            }
        }
        return root;
    }

    /**
     * 8 kHz, 8-bit mono PCM: a 440 Hz tone of the given length, with title, artist and album in a
     * LIST/INFO chunk.
     */
    static void writeWav(File file, String title, String artist, String album, int seconds) throws IOException {
        byte[] info = infoChunk(title, artist, album);
        int samples = SAMPLE_RATE * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian and RIFF is little-endian, hence reverseBytes
            // throughout. The size is the file length less 8: "WAVE" 4 + fmt 24 + LIST header 8 +
            // info + data header 8 + samples + pad. Alpha: 31 × 8000 = 248000 samples, even, so no
            // pad byte.
            out.writeInt(Integer.reverseBytes(4 + 24 + 8 + info.length + 8 + samples + (samples & 1)));
            out.writeBytes("WAVE");
            out.writeBytes("fmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Format 1 (PCM), then 1 channel.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            // Byte rate: 8000 samples × 1 channel × 1 byte.
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            // Block align 1 byte, then 8 bits per sample.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("LIST");
            out.writeInt(Integer.reverseBytes(info.length));
            out.write(info);
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples));
            // Chunks must be of even length, so an odd sample count gets one zero pad byte.
            byte[] tone = new byte[samples + (samples & 1)];
            for (int i = 0; i < samples; i++) {
                // 8-bit PCM is unsigned around 128; an amplitude of 60 keeps samples within 68 to
                // 188.
                tone[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE));
            }
            out.write(tone);
        }
    }

    private static byte[] infoChunk(String title, String artist, String album) {
        StringBuilder chunk = new StringBuilder("INFO");
        String[][] fields = {{"INAM", title}, {"IART", artist}, {"IPRD", album}};
        for (String[] field : fields) {
            // Each INFO string is NUL-terminated and padded to even length, and its size includes
            // the pad: "Ding\0" is 5 bytes, padded to 6.
            String text = field[1] + "\0";
            if ((text.length() & 1) == 1) {
                text += "\0";
            }
            int size = text.length();
            // The size goes out as a 32-bit little-endian int: two low bytes, then two zero bytes.
            // This holds for texts under 65536 bytes.
            chunk.append(field[0]).append((char) (size & 0xff)).append((char) ((size >> 8) & 0xff))
                    .append("\0\0").append(text);
        }
        // ISO-8859-1 maps each char 0 to 255 to one byte, so the size chars come out as raw bytes.
        return chunk.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
