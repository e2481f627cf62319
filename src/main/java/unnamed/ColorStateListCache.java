/*
 * Resolves color state lists by resource id. On API 23 and later, the context does this itself. On
 * older platforms, a shared cache keyed by context and then by id is tried first. An entry is only
 * valid while the context's configuration still equals the one stored with it. On a miss, an XML
 * selector is inflated with the context's theme and cached, and plain colors or failed inflations
 * go to ContextCompat. Every cache read and write holds cacheLock, and type checks reuse one
 * TypedValue per thread.
 */
package unnamed;

import androidx.core.content.ContextCompat;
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorStateListCache {

    /**
     * A thread-local instance lets isColorResource reuse one TypedValue per thread without taking
     * cacheLock.
     */
    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * Keys are weakly held, so a context's whole SparseArray drops out once nothing else
     * references that context.
     */
    public static final WeakHashMap<Context, SparseArray<ColorStateEntry>> colorStateCache = new WeakHashMap<>(0);
    public static final Object cacheLock = new Object();

    public static void addToCache(Context context, int resId, ColorStateList value) {
        synchronized (cacheLock) {
            SparseArray<ColorStateEntry> entries = colorStateCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateCache.put(context, entries);
            }
            // append replaces an existing entry for the same id. It records the configuration that
            // getFromCache later compares against.
            entries.append(resId, new ColorStateEntry(value, context.getResources().getConfiguration()));
        }
    }

    public static ColorStateList getFromCache(Context context, int resId) {
        synchronized (cacheLock) {
            final SparseArray<ColorStateEntry> entries = colorStateCache.get(context);
            if (entries == null || entries.size() <= 0) {
                return null;
            }
            ColorStateEntry entry = entries.get(resId);
            if (entry != null) {
                // After a configuration change such as rotation or a locale switch, the stored
                // list is stale. It is removed and null is returned, so getColorStateList inflates
                // again and re-caches.
                if (entry.configuration.equals(context.getResources().getConfiguration())) {
                    return entry.colorStateList;
                } else {
                    entries.remove(resId);
                }
            }

        }
        return null;
    }
    public static ColorStateList getColorStateList(Context context, int resId) {
        // API 23 and later resolve themed selectors natively, so the cache is never read or filled
        // there.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        ColorStateList csl = getFromCache(context, resId);
        if (csl != null) {
            return csl;
        }
        csl = createColorStateListFromXml(context, resId);
        if (csl != null) {
            addToCache(context, resId, csl);
            return csl;
        }
        // Reached for plain color resources and when inflation failed, since
        // createColorStateListFromXml returns null in both cases.
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable loadDrawable(Context context, int id) {
        return AppCompatResources.getDrawable(context, id);
    }

    public static TypedValue getTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    /**
     * Pairs a cached list with the Configuration object that the context returned when the list
     * was stored.
     */
    public static class ColorStateEntry {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public ColorStateEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }

    public static ColorStateList createColorStateListFromXml(Context context, int resId) {
        // A resource that resolves to a color int is not an XML selector, so inflation is skipped.
        if (isColorResource(context, resId)) {
            return null;
        }
        final Resources res = context.getResources();
        final XmlResourceParser xmlParser = res.getXml(resId);
        try {
            return ColorStateListInflaterCompat.createFromXml(res, xmlParser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
        } finally {
            // The parser is closed on both the success and the exception path.
            xmlParser.close();
        }
        return null;
    }

    public static boolean isColorResource(Context context, int id) {
        Resources r = context.getResources();
        TypedValue value = getTypedValue();
        // Passing true follows references, so an alias to a color is judged by the value it
        // finally resolves to.
        r.getValue(id, value, true);
        // The color int types form a contiguous range between these two constants.
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }
}
