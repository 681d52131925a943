package android.support.v7.c.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.g;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class b {

    private static final ThreadLocal<TypedValue> a_4 = new ThreadLocal<>();
    /**
     * Weak keys let an entry go once its Context is collected. WeakHashMap is not thread-safe, so
     * every read and write goes through the lock c.
     */
    private static final WeakHashMap<Context, SparseArray<a>> b_3 = new WeakHashMap<>(0);
    private static final Object c = new Object();

    public static ColorStateList a(Context context, int id) {
        ColorStateList color;

        // From API 23 the platform resolves the list itself, and this cache is neither read nor
        // filled.
        if (Build.VERSION.SDK_INT >= 23) {
            color = context.getColorStateList(id);
        } else {
            // cached list first, then inflate from XML, then leave it to the framework
            color = d(context, id);
            if (color == null) {
                color = c(context, id);
                // Only lists inflated here are cached. A null result is not cached and falls
                // through to the next lookup on every call.
                if (color != null) {
                    a(context, id, color);
                } else {
                    color = android.support.v4.content.b.b(context, id);
                }
            }
        }
        return color;
    }

    public static Drawable b(Context context, int id) {
        return g.a().a(context, id);
    }

    private static ColorStateList c(Context context, int id) {
        ColorStateList stateList = null;
        // A plain color int is not inflated from XML, so this returns null and the caller falls
        // back to the lookup at the next step.
        if (!e(context, id)) {
            Resources r = context.getResources();
            XmlResourceParser xmlParser = r.getXml(id);
            try {
                stateList = android.support.v7.c.a.a.a(r, xmlParser, context.getTheme());
            } catch (Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }
        return stateList;
    }

    // returns the cached list only while the configuration it was cached with is still current
    private static ColorStateList d(Context context, int id) {
        synchronized (c) {
            ColorStateList colorStateList = null;
            SparseArray<a> sparseArray = b_3.get(context);
            if (sparseArray != null) {
                if (sparseArray.size() > 0) {
                    a cachedColorStateList = sparseArray.get(id);
                    if (cachedColorStateList != null) {
                        // A cached list is only valid for the configuration it was built under. A
                        // stale entry is dropped here, so the next call inflates it again.
                        if (cachedColorStateList.b.equals(context.getResources().getConfiguration())) {
                            colorStateList = cachedColorStateList.a;
                        } else {
                            sparseArray.remove(id);
                        }
                    }
                }
            }
            return colorStateList;
        }
    }

    private static void a(Context context, int id, ColorStateList csl) {
        synchronized (c) {
            SparseArray<a> sparseArray = b_3.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray<>();
                b_3.put(context, sparseArray);
            }
            // This replaces any earlier entry for the same id, which pairs the list with the
            // configuration that was current at store time.
            sparseArray.append(id, new a(csl, context.getResources().getConfiguration()));
        }
    }

    // true when the resource resolves to a plain color int
    private static boolean e(Context context, int id) {
        Resources r = context.getResources();
        TypedValue value = a();
        // With resolveRefs set to true, references are followed, so the type check applies to the
        // final value.
        r.getValue(id, value, true);
        // The range 28 to 31 is TypedValue.TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT.
        return value.type >= 28 && value.type <= 31;
    }

    // one reusable TypedValue per thread
    private static TypedValue a() {
        // The same instance is returned on every call from a thread and is overwritten by the next
        // call, so callers must not keep it.
        TypedValue tv = a_4.get();
        if (tv != null) {
            return tv;
        }
        tv = new TypedValue();
        a_4.set(tv);
        return tv;
    }

    /**
     * A cache entry pairs an inflated list with the Configuration it was built under.
     */
    private static class a {
        final ColorStateList a;
        final Configuration b;

        a(ColorStateList colorStateList, Configuration configuration) {
            this.a = colorStateList;
            this.b = configuration;
        }
    }
}
