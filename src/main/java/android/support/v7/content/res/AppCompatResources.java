/*
 * Resolves color state lists and drawables for a Context, keeping a per-Context color cache on
 * devices older than API 23 (M). On M and later, getColorStateList goes straight to the framework.
 * Below M it checks the cache first, then inflates the XML itself through
 * AppCompatColorStateListInflater, and otherwise hands the id to ContextCompat. A successful
 * inflation is cached together with the Configuration current at that moment, and later reads drop
 * the entry once the Context's configuration no longer equals it. Drawable lookups are delegated
 * in full to the AppCompatDrawableManager singleton.
 */
package android.support.v7.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class AppCompatResources {

    /**
     * Scratch value for isColorInt. Keeping one per thread avoids a new allocation on each call
     * without sharing a mutable TypedValue between threads.
     */
    private static final ThreadLocal<TypedValue> TL_TYPED_VALUE = new ThreadLocal<>();
    /**
     * Weak keys let an entry go once its Context is collected. WeakHashMap is not thread-safe, so
     * every read and write goes through the lock sColorStateCacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> sColorStateCaches = new WeakHashMap<>(0);
    private static final Object sColorStateCacheLock = new Object();

    /**
     * Below M, an id falls through to the ContextCompat lookup only when both the cache and the
     * local inflater come back null. So a null result from this method can only come from that
     * final call or from the M+ framework call.
     */
    public static ColorStateList getColorStateList(Context context, int id) {
        ColorStateList color;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getColorStateList(id);
        } else {
            // cached list first, then inflate from XML, then leave it to the framework
            color = getCachedColorStateList(context, id);
            if (color == null) {
                color = inflateColorStateList(context, id);
                if (color != null) {
                    addColorStateListToCache(context, id, color);
                } else {
                    color = ContextCompat.getColorStateList(context, id);
                }
            }
        }
        return color;
    }

    public static Drawable getDrawable(Context context, int id) {
        return AppCompatDrawableManager.get().getDrawable(context, id);
    }

    private static ColorStateList inflateColorStateList(Context context, int id) {
        ColorStateList stateList = null;
        // A resource that resolves to a plain color int has no XML to parse. It skips inflation
        // and returns null, which sends the caller to ContextCompat.
        if (!isColorInt(context, id)) {
            Resources r = context.getResources();
            XmlResourceParser xmlParser = r.getXml(id);
            try {
                stateList = AppCompatColorStateListInflater.createFromXml(r, xmlParser, context.getTheme());
            } catch (Exception e) {
                // Any parse failure is logged and swallowed. The resulting null is never cached,
                // so the next call for the same id tries to inflate again.
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }
        return stateList;
    }

    // returns the cached list only while the configuration it was cached with is still current
    private static ColorStateList getCachedColorStateList(Context context, int id) {
        synchronized (sColorStateCacheLock) {
            ColorStateList colorStateList = null;
            SparseArray<ColorStateListCacheEntry> sparseArray = sColorStateCaches.get(context);
            if (sparseArray != null) {
                // An empty array is treated like a missing one: the lookup yields null and the
                // caller inflates.
                if (sparseArray.size() > 0) {
                    ColorStateListCacheEntry cachedColorStateList = sparseArray.get(id);
                    if (cachedColorStateList != null) {
                        if (cachedColorStateList.configuration.equals(context.getResources().getConfiguration())) {
                            colorStateList = cachedColorStateList.value;
                        } else {
                            // A stale entry is removed so the caller inflates again and re-caches
                            // against the new configuration, for example after a locale or
                            // orientation change.
                            sparseArray.remove(id);
                        }
                    }
                }
            }
            return colorStateList;
        }
    }

    private static void addColorStateListToCache(Context context, int id, ColorStateList csl) {
        synchronized (sColorStateCacheLock) {
            SparseArray<ColorStateListCacheEntry> sparseArray = sColorStateCaches.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray<>();
                sColorStateCaches.put(context, sparseArray);
            }
            // Stores the configuration read at this moment as the validity key. SparseArray.append
            // replaces any existing entry for the same id.
            sparseArray.append(id, new ColorStateListCacheEntry(csl, context.getResources().getConfiguration()));
        }
    }

    // true when the resource resolves to a plain color int
    private static boolean isColorInt(Context context, int id) {
        Resources r = context.getResources();
        TypedValue value = getTypedValue();
        // resolveRefs is true so that a reference which ends in a color still counts as a color
        // int.
        r.getValue(id, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    // one reusable TypedValue per thread
    private static TypedValue getTypedValue() {
        TypedValue tv = TL_TYPED_VALUE.get();
        if (tv != null) {
            return tv;
        }
        tv = new TypedValue();
        TL_TYPED_VALUE.set(tv);
        return tv;
    }

    private static class ColorStateListCacheEntry {
        final ColorStateList value;
        final Configuration configuration;

        ColorStateListCacheEntry(ColorStateList colorStateList, Configuration configuration) {
            this.value = colorStateList;
            this.configuration = configuration;
        }
    }
}
