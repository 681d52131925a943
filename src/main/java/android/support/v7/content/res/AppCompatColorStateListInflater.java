package android.support.v7.content.res;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public final class AppCompatColorStateListInflater {

    private AppCompatColorStateListInflater() {
    }

    /**
     * Inflates a color state list from its XML. It serves below API 23, where the framework
     * inflates without a theme, so theme is not applied.
     */
    public static ColorStateList createFromXml(Resources r, XmlPullParser parser, Resources.Theme theme) throws XmlPullParserException, IOException {
        return ColorStateList.createFromXml(r, parser);
    }
}
