/*
 * Converts Date values to and from "yyyy-MM-dd HH:mm:ss" text. Null maps to null either way, and
 * text that fails to parse also becomes null. Both methods are synchronized because they share one
 * SimpleDateFormat, which is not thread-safe.
 */
package app.data;

import androidx.room.TypeConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter {
    public static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static DateFormat formatter = new SimpleDateFormat(DATE_PATTERN);

    @TypeConverter
    public static synchronized String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        // Milliseconds are not in the pattern, so a Date written and read back is cut to the whole
        // second.
        return formatter.format(date);
    }

    @TypeConverter
    public static synchronized Date parseDate(String date) {
        if (date == null) {
            return null;
        } else {
            try {
                return formatter.parse(date);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
