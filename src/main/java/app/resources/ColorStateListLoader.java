/*
 * Resolves a ColorStateList for a resource id. On API 23 and above the Context handles it
 * directly. Below that, a per-Context cache is checked first; on a miss the XML is inflated with
 * the Context's theme and cached, and ContextCompat is used when inflation returns nothing. Each
 * cache entry keeps the Configuration it was built under and is discarded once the Context's
 * current configuration differs. All cache access runs under one lock, and contexts are held as
 * weak keys so the cache does not keep them alive.
 */
package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorStateListLoader {

    /**
     * One TypedValue per thread, reused by isColorResource, so lookups on a thread allocate only
     * once.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * Weak keys let an otherwise unreferenced Context be collected together with its SparseArray
     * of entries.
     */
    private static final WeakHashMap<Context, SparseArray<ColorCacheEntry>> contextCache
            = new WeakHashMap<>(0);

    private static final Object cacheLock = new Object();

    private static void putColorStateList(Context context, int resId, ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> entries = contextCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                contextCache.put(context, entries);
            }
            // append also accepts keys out of order, and it replaces an entry whose key is already
            // present.
            entries.append(resId, new ColorCacheEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            final SparseArray<ColorCacheEntry> entries = contextCache.get(context);
            if (entries != null && entries.size() > 0) {
                final ColorCacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // Check the configuration hasn't changed.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    } else {
                        // If it has changed, we'll remove the entry
                        entries.remove(resId);
                    }
                }
            }
        }
        // Null means a miss, including the case where a stale entry was just removed.
        return null;
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // From API 23 Context.getColorStateList resolves themed lists itself, so the cache is
        // bypassed entirely.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }
        csl = loadColorStateList(context, resId);
        if (csl != null) {
            putColorStateList(context, resId, csl);
            return csl;
        }
        // Reached when the id is a plain color or inflation failed; the framework then resolves
        // it.
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Delegates to appcompat's restricted ResourceManagerInternal, which the class-level
        // SuppressLint covers.
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue obtainTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    private static ColorStateList loadColorStateList(Context context, int resId) {
        // A plain color such as #FF0000 has no XML to parse, so null sends the caller to
        // ContextCompat.
        if (isColorResource(context, resId)) {
            return null;
        }
        final Resources r = context.getResources();
        XmlResourceParser parser = r.getXml(resId);
        try {
            // Passing the Context's theme lets ?attr references inside the XML resolve.
            return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    private static boolean isColorResource(Context context, int resId) {
        Resources r = context.getResources();
        TypedValue value = obtainTypedValue();
        // resolveRefs is true, so a color resource that aliases another color still resolves to a
        // color int here.
        r.getValue(resId, value, true);
        // The range covers all the color int forms (argb8, rgb8, argb4, rgb4); any other type,
        // such as a string path to an XML file, is treated as a state list.
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    private static class ColorCacheEntry {
        final Configuration configuration;
        final ColorStateList colorStateList;

        ColorCacheEntry(ColorStateList csl, Configuration config) {
            colorStateList = csl;
            configuration = config;
        }
    }

}
