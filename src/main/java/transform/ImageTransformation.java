package transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of the bitmap, leaving margin pixels clear on each side.
 */
public class ImageTransformation extends BitmapTransformation {
    /**
     * Prefix of the disk cache key. Radius and margin are appended so each pair caches apart.
     */
    private static final String ID = "transform.ImageTransformation";
    /**
     * Radius value that stands for one eighth of the shorter side.
     */
    private static final int AUTO_RADIUS = -1;

    private final int radius;
    private final int margin;

    public ImageTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    /**
     * Corners rounded by one eighth of the shorter side. Glide hands the pool to transform, so
     * the one given here is not kept.
     */
    public ImageTransformation(BitmapPool pool, int margin) {
        this(AUTO_RADIUS, margin);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the input's size; outWidth and outHeight are not used.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Needed so the rounded corners and the margin stay transparent.
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: a 400x300 bitmap with AUTO_RADIUS gets r = 300 / 8 = 37.5.
        float r = radius == AUTO_RADIUS ? Math.min(width, height) / 8f : radius;
        Canvas canvas = new Canvas(result);
        // Only the inset rounded rectangle is painted, so the margin stays clear on every side.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), r, r, paint);
        // Detaches the canvas from the bitmap before the bitmap is returned.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransformation
                && ((ImageTransformation) o).radius == radius
                && ((ImageTransformation) o).margin == margin;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since equal radius and margin give the same hash. Example: radius 10
        // and margin 2 add 10020 to the ID hash.
        return ID.hashCode() + radius * 1000 + margin * 10;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Must hold every field that equals compares, or a cached result made with other settings
        // would be reused. Example: radius 10 and margin 2 give
        // "transform.ImageTransformation10,2".
        messageDigest.update((ID + radius + "," + margin).getBytes(Charset.forName("UTF-8")));
    }
}
