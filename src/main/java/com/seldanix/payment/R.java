package com.seldanix.payment;

public final class R {
    public static final class attr {
        public static final int buttonBarButtonStyle = 2130771971;
        public static final int buttonBarStyle = 2130771970;
    }
    public static final class color {
        public static final int black_overlay = 2131165193;
    }
    public static final class drawable {
        public static final int dialog = 2130837593;
        public static final int ic_launcher = 2130837612;
        public static final int btn_sendsms = 2130837572;
        public static final int btn_sendsms_click = 2130837573;
        public static final int btn_sendsms_disabled = 2130837574;
        public static final int btn_sendsms_focused = 2130837575;
        public static final int bg_qrcode = 2130837524;
        public static final int bg_qrcode_direct = 2130837525;
        public static final int bg_qrcode_only = 2130837526;
        public static final int bg_sms = 2130837529;
    }
    public static final class id {
        public static final int rl_dialog_content = 2131296312;
        public static final int dialog_msg = 2131296314;
        public static final int dialog_second = 2131296315;
        public static final int dialog_hint = 2131296316;
        public static final int dialog_title = 2131296313;
    }
    public static final class layout {
        public static final int dialog = 2130968591;
        public static final int payment = 2130968608;
    }
    public static final class string {
        public static final int app_name = 2131034112;
        public static final int Client_Restartapp = 2131034172;
        public static final int recharge_server = 2131034200;
        public static final int clientid = 2131034201;
        public static final int clientsecret = 2131034202;
        public static final int title_recharge_succeed = 2131034203;
        public static final int title_recharge_failed = 2131034204;
        public static final int title_error = 2131034205;
        public static final int message_recharge_succeed = 2131034206;
        public static final int message_recharge_errorcode = 2131034207;
        public static final int fetching_recharge_info = 2131034208;
        public static final int fetch_recharge_info_failed = 2131034209;
        public static final int fetching_recharge_locked = 2131034210;
        public static final int phonenumber_tip = 2131034211;
        public static final int sendsms_tip = 2131034212;
        public static final int qrcode_tip = 2131034213;
        public static final int ok = 2131034214;
    }
    public static final class style {
        public static final int AppTheme = 2131099649;
        public static final int AppBaseTheme = 2131099648;
        public static final int countdown = 2131099659;
        public static final int PhoneNumberView = 2131099658;
        public static final int ButtonBar = 2131099657;
        public static final int FullscreenTheme = 2131099656;
        public static final int ButtonBarButton = 2131099655;
        public static final int FullscreenActionBarStyle = 2131099660;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = { 0x7f010002, 0x7f010003 };
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
    }
}
