package android.support.v7.cardview;

public final class R {

    public static final class color {
        public static final int cardview_dark_background = 2130968630;
        public static final int cardview_light_background = 2130968631;
        public static final int cardview_shadow_end_color = 2130968632;
        public static final int cardview_shadow_start_color = 2130968633;
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131034187;
        public static final int cardview_default_elevation = 2131034188;
        public static final int cardview_default_radius = 2131034189;
    }

    public static final class style {
        public static final int Base_CardView = 2131558412;
        public static final int CardView = 2131558567;
        public static final int CardView_Dark = 2131558568;
        public static final int CardView_Light = 2131558569;
    }

    public static final class styleable {
        /**
         * Each CardView_* constant below is a position in this array, so reordering or inserting
         * entries shifts every lookup made through those indices.
         */
        public static final int[] CardView = new int[] {16843071, 16843072, 2130837576, 2130837577, 2130837578, 2130837579, 2130837580, 2130837581, 2130837623, 2130837624, 2130837625, 2130837626, 2130837627};
        /**
         * The two platform attributes sit at positions 0 and 1, ahead of the library attributes
         * that start at position 2.
         */
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        /**
         * For example, index 4 selects the fifth array entry, so these values must stay in step
         * with the array order.
         */
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
    }
}
