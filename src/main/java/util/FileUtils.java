package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for sizes, times, text keys, files, packages and intents. File and intent
 * failures are logged or turned into "" or false rather than thrown.
 */
public final class FileUtils {
    /**
     * Only the application context is kept, so no screen is held after it closes. It is null until
     * init is called.
     */
    private static Context appContext;

    private FileUtils() {
    }

    /**
     * Keeps the application context of the given screen.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /* ===================== Sizes ===================== */
    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before cutting to an int, so the value rounds to the nearest pixel. Example: 10
        // dp at density 2.625 is 26.25, which gives 26.
        return (int) (dpToPxFloat(context, dp) + 0.5f);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Stops at TB, so larger sizes show as TB values above 1024. Example: 1536 bytes gives
        // "1.5 KB", and 1048576 gives "1.0 MB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as the decimal sign on every device.
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /* ===================== Times and dates ===================== */

    /**
     * m:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(int seconds) {
        // Negative values show as 0:00. Example: 65 gives 1:05, and 3725 gives 1:02:05.
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    public static String formatDate(long millis, String pattern) {
        // A new formatter is made on each call, because a shared SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String padNumber(int number) {
        // Pads only 0 to 9. Example: 7 gives "07", 12 gives "12", and -3 gives "-3".
        return number < 10 && number >= 0 ? "0" + number : String.valueOf(number);
    }

    /* ===================== Text keys ===================== */

    /**
     * Folds the text for comparison: lower case when lowerCase, accents removed (and đ to d) when
     * removeAccents, outer spaces trimmed.
     */
    public static String normalize(String text, boolean lowerCase, boolean removeAccents) {
        if (text == null) {
            // Null text folds to "", so callers can compare without a null check.
            return "";
        }
        String result = text.trim();
        if (removeAccents) {
            // NFD splits accented letters into a base letter plus marks, and the marks are then
            // dropped. đ has no such split, so it is mapped by hand.
            result = Normalizer.normalize(result, Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                    .replace('đ', 'd').replace('Đ', 'D');
        }
        if (lowerCase) {
            // Locale.ROOT gives the same result whatever the device language is.
            result = result.toLowerCase(Locale.ROOT);
        }
        return result;
    }

    public static String toSortKey(String text, boolean lowerCase, boolean removeAccents) {
        return normalize(text, lowerCase, removeAccents);
    }

    /* ===================== Files ===================== */

    /**
     * The text of the file, or "" when it is missing or can't be read.
     */
    public static String readFile(File file) {
        // A missing file or a folder gives "" without logging; only read errors are logged.
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            Logger.error("readFile " + file, e);
            return "";
        }
    }

    public static String readAsset(Context context, String name) {
        try {
            return readStream(context.getAssets().open(name));
        } catch (IOException e) {
            Logger.error("readAsset " + name, e);
            return "";
        }
    }

    /**
     * The stream is closed even on failure. Bytes are decoded as UTF-8 only at the end, so a
     * character split across two reads stays whole.
     */
    private static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Writes the text, creating the parent folders.
     */
    public static void writeFile(File file, String text) {
        try {
            OutputStream out = openForWrite(file);
            try {
                // String.valueOf writes a null text as the four letters "null".
                out.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            } finally {
                // Closed even when the write fails. Errors are logged, not thrown, so callers
                // can't tell that a write failed.
                out.close();
            }
        } catch (IOException e) {
            Logger.error("writeFile " + file, e);
        }
    }

    /**
     * Writes the bitmap as PNG, creating the parent folders.
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        try {
            OutputStream out = openForWrite(new File(path));
            try {
                // Quality 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.error("saveBitmap " + path, e);
        }
    }

    private static OutputStream openForWrite(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if it fails, opening the file throws and the error
            // is logged.
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    /* ===================== Packages ===================== */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /* ===================== Intents ===================== */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an Activity needs a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("openUrl " + url);
        }
    }

    /**
     * The store page of the package, on the web when no store app takes market://.
     */
    public static void openStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void shareText(Activity activity, String text, String subject, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks each time instead of using a default share app.
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Clears the task and starts it again at the given screen.
     */
    public static void restartApp(Activity activity, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        // CLEAR_TASK works only together with NEW_TASK; the pair drops every screen of the task
        // before the new one starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Also finishes the calling screen.
        activity.finish();
    }
}
