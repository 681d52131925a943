package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Gives the drawables of resource ids.
 */
public final class AppCompatDrawableManager {
    private static final AppCompatDrawableManager INSTANCE = new AppCompatDrawableManager();

    private AppCompatDrawableManager() {
    }

    public static AppCompatDrawableManager get() {
        return INSTANCE;
    }

    /**
     * The drawable of id, themed by the context from API 21 on.
     */
    public Drawable getDrawable(Context context, int id) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? context.getDrawable(id) : context.getResources().getDrawable(id);
    }
}
