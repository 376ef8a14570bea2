package com.ixdeno.gamecastlib.gamecastlib3;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080012;
        public static final int activity_vertical_margin=0x7f080049;
        public static final int horizontal_page_margin=0x7f080063;
        public static final int margin_huge=0x7f080065;
        public static final int margin_large=0x7f080066;
        public static final int margin_medium=0x7f080067;
        public static final int margin_small=0x7f080068;
        public static final int margin_tiny=0x7f080069;
        public static final int vertical_page_margin=0x7f080090;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020168;
        public static final int tile=0x7f0201a0;
    }
    public static final class string {
        public static final int action_settings=0x7f070109;
        public static final int app_name=0x7f07010a;
        public static final int hello_world=0x7f070118;
        public static final int intro_message=0x7f07011c;
    }
}
