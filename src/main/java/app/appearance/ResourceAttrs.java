/*
 * Static helpers that read color, dimension, drawable and text-appearance attributes from a
 * TypedArray. The color and drawable readers first try the attribute's resource id through
 * ColorStateListLoader and fall back to the TypedArray's own getters. TextAppearance uses
 * resolveColorStateList and resolveAttrIndex while reading a style.
 */
package app.appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.TintTypedArray;

import app.resources.ColorStateListLoader;

public class ResourceAttrs {

    /** ColorStateList: check resourceId before check data */
    public static ColorStateList resolveColorStateList(
            Context context, TypedArray typedArray, int attr) {

        if (typedArray.hasValue(attr)) {
            int resId = typedArray.getResourceId(attr, 0);
            if (resId != 0) {
                ColorStateList color = ColorStateListLoader.getColorStateList(context, resId);
                if (color != null) {
                    return color;
                }
            }
        }

        // API 15 and below: fall back to a plain color value
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // -1 is the "no value" default, so a color that is exactly opaque white, which is -1
            // as an int, counts as absent and falls through to getColorStateList.
            int color = typedArray.getColor(attr, -1);
            if (color != -1) {
                return ColorStateList.valueOf(color);
            }
        }

        // Reached when there is no resource id or the loader returns null, and on newer APIs
        // without the plain-color step. The result is null when the attribute is unset.
        return typedArray.getColorStateList(attr);
    }

    /**
     * Same fallback order as resolveColorStateList, read through TintTypedArray.
     */
    public static ColorStateList resolveCompatColorStateList(
            Context context, TintTypedArray typedArray, int attr) {

        if (typedArray.hasValue(attr)) {
            int resId = typedArray.getResourceId(attr, 0);
            if (resId != 0) {
                ColorStateList color = ColorStateListLoader.getColorStateList(context, resId);
                if (color != null) {
                    return color;
                }
            }
        }

        // API 15 and below: fall back to a plain color value
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            int color = typedArray.getColor(attr, -1);
            if (color != -1) {
                return ColorStateList.valueOf(color);
            }
        }

        return typedArray.getColorStateList(attr);
    }

    public static int resolveDimensionPixelSize(
            Context context, TypedArray typedArray, int attr, int defValue) {
        // For a theme reference such as ?attr/x, value.data holds the referenced attribute id.
        // That id is looked up in the current theme and read at index 0 of a one-element array,
        // which is recycled before returning.
        TypedValue value = new TypedValue();
        // a theme attribute reference is resolved against the current theme
        if (typedArray.getValue(attr, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
            TypedArray array = context.getTheme().obtainStyledAttributes(new int[] {value.data});
            int size = array.getDimensionPixelSize(0, defValue);
            array.recycle();
            return size;
        }
        return typedArray.getDimensionPixelSize(attr, defValue);
    }

    /** get id if exist */
    public static Drawable resolveDrawable(Context context, TypedArray typedArray, int attr) {

        if (typedArray.hasValue(attr)) {
            int resId = typedArray.getResourceId(attr, 0);
            if (resId != 0) {
                Drawable d = ColorStateListLoader.getDrawable(context, resId);
                if (d != null) {
                    return d;
                }
            }
        }

        return typedArray.getDrawable(attr);
    }

    /**
     * Returns index1 when it has a value and otherwise index2, even if index2 is unset too.
     * TextAppearance uses this to prefer fontFamily over android:fontFamily.
     */
    static int resolveAttrIndex(TypedArray typedArray, int index1, int index2) {
        return typedArray.hasValue(index1) ? index1 : index2;
    }

    @Nullable
    public static TextAppearance createTextAppearance(Context context, TypedArray typedArray, int attr) {
        // Returns null when the attribute is missing or is not a resource reference (resource id
        // 0).
        if (typedArray.hasValue(attr)) {
            int resId = typedArray.getResourceId(attr, 0);
            if (resId != 0) {
                return new TextAppearance(context, resId);
            }
        }
        return null;
    }

    public static boolean isFontScaleLarge(Context context) {
        // For example, fontScale 1.5 counts as large but not extra large, while 2.0 counts as
        // both.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isFontScaleExtraLarge(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2f;
    }

}
