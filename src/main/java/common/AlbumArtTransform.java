/*
 * Glide transformation that blurs a bitmap: transform shrinks it onto a pooled bitmap, then runs
 * three rounds of a horizontal and a vertical boxBlur between two int arrays and writes the result
 * back. The clamped radius is the only state; equals, hashCode and updateDiskCacheKey all derive
 * from it, so cached results are shared only between instances with the same radius.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs the bitmap: it is scaled down by SAMPLING, then box-blurred three times over (close to a
 * gaussian blur) with the given radius, 1 to 25. Level 0 leaves the bitmap as it is.
 */
public class AlbumArtTransform extends BitmapTransformation {
    private static final String ID = "common.AlbumArtTransform";
    private static final int MAX_RADIUS = 25;
    private static final int SAMPLING = 4;

    private final int radius;

    public AlbumArtTransform() {
        this(MAX_RADIUS);
    }

    public AlbumArtTransform(int blurLevel) {
        // Out-of-range levels are clamped, not rejected: 40 becomes 25 and -3 becomes 0.
        this.radius = Math.max(0, Math.min(MAX_RADIUS, blurLevel));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (radius == 0) {
            return toTransform;
        }
        // Each side is divided by SAMPLING and kept at least 1, e.g. 1000x600 gives 250x150 and a
        // 3-pixel-wide image gives width 1; the result keeps this size whatever outWidth and
        // outHeight ask for.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(width / (float) toTransform.getWidth(), height / (float) toTransform.getHeight());
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.setBitmap(null);

        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each round blurs rows from pixels into buffer, then columns from buffer back into
        // pixels, so the finished data ends in pixels, the array written back below.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box blur pass along the rows (horizontal) or the columns, from src into dst. The edge
     * pixels are repeated past the border.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        // For r = 2 the window is 5; at r = 25 a channel sum is at most 255 x 51, far inside int
        // range.
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, red = 0, green = 0, blue = 0;
            // Primes the window for position 0; clamping counts the first pixel r + 1 times, so
            // for r = 2 the sum is 3 x p0 + p1 + p2.
            for (int i = -r; i <= r; i++) {
                int p = src[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha in 0..255 even when its top bit makes the int
                // negative.
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                green += (p >> 8) & 0xFF;
                blue += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                // Slides the window one step by adding the pixel entering at i + r + 1 and
                // dropping the one leaving at i - r, so each output costs the same work at any
                // radius.
                int in = src[start + clamp(i + r + 1, length) * step];
                int out = src[start + clamp(i - r, length) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                green += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                blue += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AlbumArtTransform && ((AlbumArtTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
