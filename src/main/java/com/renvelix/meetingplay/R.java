package com.renvelix.meetingplay;

/* AAPT generated file: DO NOT EDIT */
public final class R {
    public static final class attr {
        public static final int cardBackgroundColor=0x7f010000;
        public static final int cardCornerRadius=0x7f010001;
        public static final int cardElevation=0x7f010002;
        public static final int cardMaxElevation=0x7f010003;
        public static final int cardPreventCornerOverlap=0x7f010005;
        public static final int cardUseCompatPadding=0x7f010004;
        public static final int contentPadding=0x7f010006;
        public static final int contentPaddingBottom=0x7f01000a;
        public static final int contentPaddingLeft=0x7f010007;
        public static final int contentPaddingRight=0x7f010008;
        public static final int contentPaddingTop=0x7f010009;
    }
    public static final class color {
        public static final int blue_dark=0x7f040000;
        public static final int blue_light=0x7f040001;
        public static final int cardview_dark_background=0x7f040002;
        public static final int cardview_light_background=0x7f040003;
        public static final int cardview_shadow_end_color=0x7f040004;
        public static final int cardview_shadow_start_color=0x7f040005;
        public static final int text_color=0x7f040006;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int cardview_compat_inset_shadow=0x7f050002;
        public static final int cardview_default_elevation=0x7f050003;
        public static final int cardview_default_radius=0x7f050004;
    }
    public static final class drawable {
        public static final int checkbox_background=0x7f020000;
        public static final int empty=0x7f020001;
        public static final int header=0x7f020002;
        public static final int header_session=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int ic_tab_scanner_grey=0x7f020005;
        public static final int ic_tab_scanner_white=0x7f020006;
        public static final int list_selector=0x7f020007;
        public static final int login=0x7f020008;
        public static final int login_pressed=0x7f020009;
        public static final int login_selector=0x7f02000a;
        public static final int login_text=0x7f02000b;
        public static final int text_field=0x7f02000c;
        public static final int text_field2=0x7f02000d;
    }
    public static final class id {
        public static final int action_cancel=0x7f09000e;
        public static final int action_logout=0x7f090010;
        public static final int action_qr=0x7f09000f;
        public static final int agreementCheckBox=0x7f090006;
        public static final int cameraPreview=0x7f09000d;
        public static final int card_view=0x7f090009;
        public static final int checkHolder=0x7f090005;
        public static final int emailEdit=0x7f090004;
        public static final int eventsList=0x7f090002;
        public static final int imageView1=0x7f090000;
        public static final int imageView2=0x7f090003;
        public static final int loginButton=0x7f090008;
        public static final int rowImage=0x7f09000a;
        public static final int rowSubText=0x7f09000c;
        public static final int rowText=0x7f09000b;
        public static final int textView1=0x7f090001;
        public static final int textView2=0x7f090007;
    }
    public static final class layout {
        public static final int activity_events=0x7f030000;
        public static final int activity_login=0x7f030001;
        public static final int event_row=0x7f030002;
        public static final int scanner_activity=0x7f030003;
    }
    public static final class menu {
        public static final int camera=0x7f080000;
        public static final int event=0x7f080001;
        public static final int login=0x7f080002;
    }
    public static final class string {
        public static final int accept_terms_of_use=0x7f060000;
        public static final int action_qr=0x7f060001;
        public static final int agree=0x7f060002;
        public static final int app_name=0x7f060003;
        public static final int cancel=0x7f060004;
        public static final int code_found=0x7f060005;
        public static final int enter=0x7f060006;
        public static final int enter_email=0x7f060007;
        public static final int error_title=0x7f060008;
        public static final int failed_to_login=0x7f060009;
        public static final int loading=0x7f06000a;
        public static final int log_out=0x7f06000b;
        public static final int logging_in=0x7f06000c;
        public static final int multiple_codes=0x7f06000d;
        public static final int not_open_camera=0x7f06000e;
        public static final int scanner=0x7f06000f;
        public static final int terms_of_use=0x7f060010;
        public static final int title_activity_events=0x7f060011;
        public static final int unknown_code=0x7f060012;
        public static final int which_event=0x7f060013;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int CardView=0x7f070002;
        public static final int CardView_Dark=0x7f070003;
        public static final int CardView_Light=0x7f070004;
    }
    public static final class styleable {
        public static final int[] CardView={ 0x7f010000,0x7f010001,0x7f010002,0x7f010003, 0x7f010004,0x7f010005,0x7f010006,0x7f010007,0x7f010008, 0x7f010009,0x7f01000a };
        public static final int CardView_cardBackgroundColor=0;
        public static final int CardView_cardCornerRadius=1;
        public static final int CardView_cardElevation=2;
        public static final int CardView_cardMaxElevation=3;
        public static final int CardView_cardPreventCornerOverlap=5;
        public static final int CardView_cardUseCompatPadding=4;
        public static final int CardView_contentPadding=6;
        public static final int CardView_contentPaddingBottom=10;
        public static final int CardView_contentPaddingLeft=7;
        public static final int CardView_contentPaddingRight=8;
        public static final int CardView_contentPaddingTop=9;
    }
}
