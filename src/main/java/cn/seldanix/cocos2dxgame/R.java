package cn.seldanix.cocos2dxgame;

public final class R {
    public static final class color {
        public static final int black_overlay=0x7f070009;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02006c;
        public static final int icon=0x7f020070;
    }
    public static final class string {
        public static final int Client_Restartapp=0x7f05003c;
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int ButtonBarButton=0x7f060007;
    }
}
