package app.media.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.musicplayer.mp3player.media.musicplayer2020.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * Formats durations using one shared StringBuilder and Formatter. Calls from several threads at
 * once would overwrite each other's output.
 */
public class DurationFormatter {

    /* ===================== Formatter (STATIC) ===================== */
    private static final StringBuilder sBuilder = new StringBuilder();
    private static final Formatter formatter;
    private static final Object[] formatArgs = new Object[5];

    static {
        Locale locale = Locale.getDefault();
        formatter = new Formatter(sBuilder, locale);
    }

    /* ===================== Singleton ===================== */
    public static final DurationFormatter INSTANCE = new DurationFormatter();

    private DurationFormatter() {
    }

    /* ===================== fs_id ===================== */
    public static int queryFsId(Context context) {
        // Returns -1 when the provider returns no cursor or the query throws.
        int fsId = -1;

        try {
            Uri uri = Uri.parse("content://media/external/fs_id");
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                // If the cursor is empty, moveToFirst fails, getInt throws, and the catch skips
                // close, so -1 is returned.
                cursor.moveToFirst();
                fsId = cursor.getInt(0);
                cursor.close();
            }
        } catch (Exception ignore) {
        }

        return fsId;
    }

    /* ===================== Duration format ===================== */
    public final String formatDuration(Context context, long seconds) {
        boolean isLong = seconds >= 3600;
        String format = context.getString(isLong ? R.string.durationformatlong : R.string.durationformatshort);

        sBuilder.setLength(0);
        Object[] timeArgs = formatArgs;

        // The format string picks from these by position. For 3725 s they are 1 h, 62 total
        // minutes, 2 min, 3725 s and 5 s, so the long form reads 1:02:05.
        timeArgs[0] = seconds / 3600;
        timeArgs[1] = seconds / 60;
        timeArgs[2] = (seconds / 60) % 60;
        timeArgs[3] = seconds;
        timeArgs[4] = seconds % 60;

        return formatter.format(format, timeArgs).toString();
    }
}
