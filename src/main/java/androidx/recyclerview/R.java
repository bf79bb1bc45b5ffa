package androidx.recyclerview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int fastScrollEnabled = 2130969124;
        public static final int fastScrollHorizontalThumbDrawable = 2130969125;
        public static final int fastScrollHorizontalTrackDrawable = 2130969126;
        public static final int fastScrollVerticalThumbDrawable = 2130969127;
        public static final int fastScrollVerticalTrackDrawable = 2130969128;
        public static final int layoutManager = 2130969287;
        public static final int reverseLayout = 2130969620;
        public static final int spanCount = 2130969692;
        public static final int stackFromEnd = 2130969703;
        public static final int recyclerViewStyle = 2130969612;
    }

    public static final class dimen {
        private dimen() {}

        public static final int fastscroll_default_thickness = 2131165518;
        public static final int fastscroll_margin = 2131165519;
        public static final int fastscroll_minimum_range = 2131165520;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165528;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165529;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165530;
    }

    public static final class id {
        private id() {}

        public static final int item_touch_helper_previous_elevation = 2131362269;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] RecyclerView = new int[] {
            android.R.attr.orientation,
            android.R.attr.clipToPadding,
            android.R.attr.descendantFocusability,
            2130969124,
            2130969125,
            2130969126,
            2130969127,
            2130969128,
            2130969287,
            2130969620,
            2130969692,
            2130969703
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;
    }
}
