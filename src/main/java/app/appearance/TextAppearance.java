/*
 * Reads a text appearance style into fields and applies it to a TextPaint. The constructor copies
 * size, colors, style, typeface index, font family and resource id, shadow and, from API 21,
 * letter spacing. The typeface is shared state filled by three paths: ensureTypeface builds a
 * system fallback, loadTypeface loads the font resource synchronously and fetchFontAsync asks
 * ResourcesCompat for it through a callback. fontLoaded stops further loads once any path has
 * finished, and applyToPaint and applyFont pick the sync or async path, both ending in
 * applyTypefaceToPaint.
 */
package app.appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.material.R;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.material.resources.TextAppearanceConfig;
import com.google.android.material.resources.TextAppearanceFontCallback;

/**
 * Snapshot of a text appearance style. The typeface is resolved lazily, synchronously when
 * possible, otherwise through ResourcesCompat.getFont.
 */
public class TextAppearance {
    private static final String TAG = "TextAppearance";
    public float textSize;
    public final ColorStateList textColor;
    public final float shadowRadius;
    public final float shadowDx;
    public final float shadowDy;
    public final ColorStateList shadowColor;
    public final String fontFamily;
    public final int typefaceIndex;
    public final int textStyle;
    public final float letterSpacing;
    public final boolean hasLetterSpacing;

    private boolean fontLoaded = false;
    private final int fontResourceId;
    private Typeface typeface; // nullable if not load font sync

    public TextAppearance(Context context, int id) {
        TypedArray a = context.obtainStyledAttributes(id, R.styleable.TextAppearance);

        textSize = a.getDimension(R.styleable.TextAppearance_android_textSize, 0);
        textColor = ResourceAttrs.resolveColorStateList(context, a, R.styleable.TextAppearance_android_textColor);
        ResourceAttrs.resolveColorStateList(context, a, R.styleable.TextAppearance_android_textColorLink);
        ResourceAttrs.resolveColorStateList(context, a, R.styleable.TextAppearance_android_textColorHint);

        textStyle = a.getInt(R.styleable.TextAppearance_android_textStyle, Typeface.NORMAL);

        // font res
        typefaceIndex = a.getInt(R.styleable.TextAppearance_android_typeface, 1);
        // fontFamily is preferred over android:fontFamily when both are set. A family given as a
        // plain name leaves fontResourceId 0, and ensureTypeface then uses that name; the default
        // typefaceIndex 1 maps to sans serif there.
        int fontIndex = ResourceAttrs.resolveAttrIndex(a, R.styleable.TextAppearance_fontFamily,
                R.styleable.TextAppearance_android_fontFamily);
        fontResourceId = a.getResourceId(fontIndex, 0);
        fontFamily = a.getString(fontIndex);

        // ext
        a.getBoolean(R.styleable.TextAppearance_textAllCaps, false);

        shadowColor = ResourceAttrs.resolveColorStateList(context, a, R.styleable.TextAppearance_android_shadowColor);
        shadowDx = a.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
        shadowDy = a.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
        shadowRadius = a.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);

        a.recycle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray android = context.obtainStyledAttributes(id,
                    com.musicplayer.mp3player.media.musicplayer2020.R.styleable.LetterSpacingAppearance);
            int letterSpacingIndex = com.musicplayer.mp3player.media.musicplayer2020.R.styleable.LetterSpacingAppearance_android_letterSpacing;

            // hasLetterSpacing records whether the style sets a value at all, so
            // applyTypefaceToPaint leaves the paint's spacing alone when it does not.
            hasLetterSpacing = android.hasValue(letterSpacingIndex);
            letterSpacing = android.getFloat(letterSpacingIndex, 0);

            android.recycle();
        } else {
            hasLetterSpacing = false;
            letterSpacing = 0;
        }
    }

    private void ensureTypeface() {
        // This runs only while typeface is still null, so a font loaded earlier is kept; otherwise
        // a typeface is built from the family name with textStyle.
        if (typeface == null) {
            if (fontFamily != null) {
                typeface = Typeface.create(fontFamily, textStyle);
            }
        }

        if (typeface == null) {
            // Index 1 to 3 map to sans serif, serif and monospace, and any other value to the
            // default; the style is then applied, so index 3 with BOLD gives bold monospace. Every
            // branch assigns a value, so typeface is non-null afterwards.
            switch (typefaceIndex) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    typeface = Typeface.SERIF;
                    break;
                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
            }

            typeface = Typeface.create(typeface, textStyle);
        }
    }

    /**
     * Apart from TextAppearanceConfig allowing it, sync loading is possible only when the font resource is
     * already cached. fontResourceId 0 gives false.
     */
    private boolean canLoadFontSync(Context context) {
        if (TextAppearanceConfig.shouldLoadFontSynchronously()) {
            return true;
        }

        Typeface typeface;
        // Both branches leave typeface null, so this method returns true only when
        // TextAppearanceConfig asks for synchronous loading.
        if (fontResourceId != 0) {
            typeface = null; // ResourcesCompat.getCachedFont is not in core 1.3.2
        } else {
            typeface = null;
        }

        return typeface != null;
    }

    @Nullable
    public Typeface getTypeface() {
        ensureTypeface();
        return typeface;
    }

    /**
     * load typeface sync
     */
    @Nullable
    public Typeface loadTypeface(Context context) {
        // Once any load path has finished, the stored typeface is returned without loading again.
        if (fontLoaded) {
            return typeface;
        }

        if (!context.isRestricted()) {
            try {
                // A missing or unsupported font resource is caught and leaves typeface unchanged;
                // ensureTypeface below then fills in a system fallback, so the result is non-null.
                typeface = ResourcesCompat.getFont(context, fontResourceId);
                if (typeface != null) {
                    typeface = Typeface.create(typeface, textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                // font not found -> default
            } catch (Exception e) {
                Log.d(TAG, "Error loading font " + fontFamily, e);
            }
        }

        ensureTypeface();
        fontLoaded = true;

        return typeface;
    }

    public void applyToPaintAsync(Context context, final TextPaint paint, TextAppearanceFontCallback callback) {
        // The current typeface, at worst the fallback, is applied right away so the paint is
        // usable before the font arrives. The wrapper below re-applies the loaded font and then
        // forwards to the caller.
        applyTypefaceToPaint(paint, getTypeface());

        fetchFontAsync(context, new TextAppearanceFontCallback() {
            @Override
            public void onFontRetrieved(Typeface tf, boolean fontResolvedSynchronously) {
                applyTypefaceToPaint(paint, tf);
                callback.onFontRetrieved(tf, fontResolvedSynchronously);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                callback.onFontRetrievalFailed(reason);
            }
        });
    }

    /**
     * load font async unless it can be loaded sync
     */
    public void fetchFontAsync(Context context, TextAppearanceFontCallback callback) {
        // Either path leaves a usable typeface in place before any async load begins.
        if (canLoadFontSync(context)) {
            loadTypeface(context);
        } else {
            ensureTypeface();
        }

        // With no font resource there is nothing to fetch, so the callback gets the fallback
        // typeface at once, with fontResolvedSynchronously true.
        if (fontResourceId == 0) {
            // default font, cancel load font
            fontLoaded = true;
        }

        if (fontLoaded) {
            callback.onFontRetrieved(typeface, true);
            return;
        }

        // Every outcome of the async request sets fontLoaded, including exceptions thrown while
        // starting it, so a failed font is never requested again and later calls return the
        // fallback.
        try {
            ResourcesCompat.getFont(context, fontResourceId, new ResourcesCompat.FontCallback() {
                @Override
                public void onFontRetrievalFailed(int failReason) {
                    fontLoaded = true;
                    callback.onFontRetrievalFailed(failReason);
                }

                @Override
                public void onFontRetrieved(Typeface tf) {
                    // The style is applied to the fetched font before it is stored and passed on
                    // with fontResolvedSynchronously false.
                    typeface = Typeface.create(tf, textStyle);
                    fontLoaded = true;
                    callback.onFontRetrieved(typeface, false);
                }
            }, null);
        } catch (Resources.NotFoundException e) {
            fontLoaded = true;
            callback.onFontRetrievalFailed(1);
        } catch (Exception e) {
            Log.d(TAG, "Error loading font " + fontFamily, e);
            fontLoaded = true;
            callback.onFontRetrievalFailed(-3);
        }
    }

    public void applyToPaint(Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
        // The font is applied first; color and shadow are then resolved for the paint's
        // drawableState. A missing text color gives black and a missing shadow color gives 0.
        applyFont(context, textPaint, callback);

        // color
        textPaint.setColor(textColor != null
                ? textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor())
                : Color.BLACK);
        // shadow
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy,
                shadowColor != null ? shadowColor.getColorForState(textPaint.drawableState, shadowColor.getDefaultColor()) : 0);
    }

    public void applyFont(Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
        if (canLoadFontSync(context)) {
            Typeface f = loadTypeface(context);
            applyTypefaceToPaint(textPaint, f);
        } else {
            applyToPaintAsync(context, textPaint, callback);
        }
    }
    
    public void applyTypefaceToPaint(TextPaint tp, Typeface typeface) {
        tp.setTypeface(typeface);

        // need holds the style bits requested by textStyle that the typeface lacks. For example, a
        // NORMAL typeface (0) with BOLD_ITALIC (3) gives ~0 & 3 = 3, so fake bold and a -0.25 skew
        // are both set, while a BOLD typeface gives ~1 & 3 = 2, which sets only the skew. The
        // typeface must not be null, because its style is read here.
        int typefaceStyle = typeface.getStyle();
        int need = ~typefaceStyle & this.textStyle;
        tp.setFakeBoldText((need & Typeface.BOLD) != 0);
        tp.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25F : 0.0F);

        tp.setTextSize(textSize);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasLetterSpacing) {
            tp.setLetterSpacing(letterSpacing);
        }
    }
}
