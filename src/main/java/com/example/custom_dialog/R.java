package com.example.custom_dialog;

public final class R {
    public static final class drawable {
        public static final int bg_1080p_selector=0x7f02000f;
        public static final int bg_720p_selector=0x7f020010;
        public static final int bg_960_selector=0x7f020011;
        public static final int btn_hit_bg_1080p=0x7f020035;
        public static final int btn_hit_bg_720p=0x7f020036;
        public static final int btn_hit_bg_960=0x7f020037;
        public static final int btn_normal_bg_1080p=0x7f02003c;
        public static final int btn_normal_bg_720p=0x7f02003d;
        public static final int btn_normal_bg_960=0x7f02003e;
        public static final int custom_dialog_bg_1080p=0x7f020056;
        public static final int custom_dialog_bg_720p=0x7f020057;
        public static final int custom_dialog_bg_960=0x7f020058;
        public static final int exit_sender_bg_selector=0x7f020061;
        public static final int exit_sender_dialog_bg_720p=0x7f020062;
        public static final int exit_sender_pos_bg_selector=0x7f020063;
        public static final int ic_launcher=0x7f02006c;
        public static final int update_dialog_bg_1080p=0x7f0200bd;
        public static final int update_dialog_bg_720p=0x7f0200be;
        public static final int update_dialog_bg_960=0x7f0200bf;
    }
    public static final class color {
        public static final int dialog_bg_color=0x7f070004;
    }
    public static final class layout {
        public static final int custom_dialog=0x7f04000a;
        public static final int custom_dialog_1080p=0x7f04000b;
        public static final int custom_dialog_960=0x7f04000c;
        public static final int exit_sender_dialog=0x7f040012;
        public static final int update_dialog=0x7f040023;
        public static final int update_dialog_1080p=0x7f040024;
        public static final int update_dialog_960=0x7f040025;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int Dialog=0x7f060004;
    }
    public static final class id {
        public static final int button_middle=0x7f090031;
        public static final int content=0x7f09002e;
        public static final int dialog_negativeButton=0x7f090032;
        public static final int dialog_positiveButton=0x7f090030;
        public static final int exit_sender_dialog_negativeButton=0x7f090048;
        public static final int exit_sender_dialog_positiveButton=0x7f090047;
        public static final int exit_sender_message=0x7f090046;
        public static final int exit_sender_select_button=0x7f090049;
        public static final int message=0x7f09002f;
        public static final int title=0x7f090010;
        public static final int title_layout=0x7f09002d;
        public static final int update_content=0x7f0900b0;
        public static final int update_title=0x7f0900af;
        public static final int update_title_layout=0x7f0900ae;
        public static final int update_version_detail_scroll=0x7f0900b1;
        public static final int new_version_detail=0x7f0900b2;
    }
}
