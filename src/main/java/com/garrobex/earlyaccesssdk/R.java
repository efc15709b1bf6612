package com.garrobex.earlyaccesssdk;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200b3;
    }
    public static final class layout {
        public static final int activity_message=0x7f03001b;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int block_access_message=0x7f070001;
        public static final int update_message=0x7f070002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class id {
        public static final int message=0x7f09007d;
        public static final int ok_button=0x7f09007e;
    }
}
