package com.miletra.battlefield3;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int delete=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int push_icon=0x7f020002;
    }
    public static final class id {
        public static final int checkboxPref=0x7f060008;
        public static final int image=0x7f060006;
        public static final int imageView=0x7f060000;
        public static final int layout=0x7f060005;
        public static final int moreapps=0x7f060009;
        public static final int ok=0x7f060004;
        public static final int preferences=0x7f06000b;
        public static final int text=0x7f060002;
        public static final int textView=0x7f060001;
        public static final int timingsList=0x7f060003;
        public static final int title=0x7f060007;
        public static final int wallpaper=0x7f06000a;
    }
    public static final class layout {
        public static final int airpush_notify=0x7f030000;
        public static final int dialog=0x7f030001;
        public static final int lightblue_notify=0x7f030002;
        public static final int lightgreen_notify=0x7f030003;
        public static final int lightorange_notify=0x7f030004;
        public static final int lightpink_notify=0x7f030005;
        public static final int lightred_notify=0x7f030006;
        public static final int lightwhite_notify=0x7f030007;
        public static final int lightyellow_notify=0x7f030008;
        public static final int preference=0x7f030009;
    }
    public static final class menu {
        public static final int mymenu=0x7f050000;
    }
    public static final class string {
        public static final int airpushId=0x7f040004;
        public static final int app_name=0x7f040000;
        public static final int flurryAsSpaceId=0x7f040006;
        public static final int flurryId=0x7f040003;
        public static final int leadboltAppWallLink=0x7f040005;
        public static final int leadboltIconId=0x7f040002;
        public static final int leadboltNotificationId=0x7f040001;
    }
}
