package com.pellaza.storesdk;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020000;
        public static int wait_loading=0x7f020001;
    }
    public static final class id {
        public static int btBuyItemIndirect=0x7f060006;
        public static int btBuyPackItemsIndirect=0x7f060007;
        public static int btCheckItemStatus=0x7f060004;
        public static int btCheckPackItemStatus=0x7f060005;
        public static int btProductItems=0x7f060002;
        public static int btProductPackItems=0x7f060003;
        public static int btRestoreTransactions=0x7f060001;
        public static int etItemId=0x7f060008;
        public static int iv_progress=0x7f06000a;
        public static int scrollView1=0x7f060000;
        public static int tvLog=0x7f060009;
    }
    public static final class layout {
        public static int main=0x7f030000;
        public static int progress_layout=0x7f030001;
        public static int test2=0x7f030002;
    }
    public static final class string {
        public static int app_name=0x7f050000;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f040000;
        public static int AppTheme=0x7f040001;
        public static int CustomDialog=0x7f040003;
        public static int Theme_NoBackground=0x7f040002;
    }
}
