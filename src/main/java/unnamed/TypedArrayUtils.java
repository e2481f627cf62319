package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Helpers for reading resources from a {@link TypedArray}.
 */
public class TypedArrayUtils {
    /**
     * Tries the cache first for a referenced resource. Falls back to the TypedArray when the
     * attribute is absent, holds no resource id, or the cache returns null.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resId = a.getResourceId(index, 0);
            if (resId != 0) {
                ColorStateList value = ColorStateListCache.getColorStateList(context, resId);
                if (value != null) {
                    return value;
                }
            }
        }
        return a.getColorStateList(index);
    }

    /**
     * Retrieve the Drawable for the attribute at <var>index</var>.  This
     * gets the resource ID of the selected attribute and loads it with
     * {@link ColorStateListCache#loadDrawable}, falling back to
     * {@link TypedArray#getDrawable}.
     *
     * @param context The Context the TypedArray came from.
     * @param a The TypedArray to extract a Drawable from.
     * @param index Index of attribute to retrieve.
     *
     * @return Drawable for the attribute, or null if not defined.
     */
    public static Drawable getDrawable(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resId = a.getResourceId(index, 0);
            if (resId != 0) {
                Drawable value = ColorStateListCache.loadDrawable(context, resId);
                if (value != null) {
                    return value;
                }
            }
        }
        return a.getDrawable(index);
    }

    /**
     * Returns the index itself, not the attribute's value, when the attribute has a value.
     * Otherwise returns defaultValue.
     */
    public static int getValuedIndex(TypedArray typedArray, int index, int defaultValue) {
        if (typedArray.hasValue(index)) {
            return index;
        }

        return defaultValue;
    }
}
