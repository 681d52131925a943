/*
 * Static helper that asks the context's Resources for a color state list, passing no theme.
 */
package android.support.v4.content;

import android.content.Context;
import android.content.res.ColorStateList;

public final class ContextCompat {

    private ContextCompat() {
    }

    /**
     * The framework's color state list of id.
     */
    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getResources().getColorStateList(id);
    }
}
