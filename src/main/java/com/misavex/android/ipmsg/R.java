package com.misavex.android.ipmsg;

/*
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int file_item=0x7f050002;
        public static final int settings_charset=0x7f050000;
        public static final int settings_language=0x7f050001;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int goneWithoutAd=0x7f010005;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int black=0x7f020006;
        public static final int dkgray=0x7f020009;
        public static final int file=0x7f020000;
        public static final int folder=0x7f020001;
        public static final int gray=0x7f020007;
        public static final int green=0x7f02000b;
        public static final int icon=0x7f020002;
        public static final int ltgray=0x7f020008;
        public static final int msg=0x7f020003;
        public static final int red=0x7f02000a;
        public static final int user=0x7f020004;
        public static final int white=0x7f020005;
    }
    public static final class id {
        public static final int addIPButton=0x7f08000c;
        public static final int cancelButton=0x7f080006;
        public static final int closeButton=0x7f08000e;
        public static final int confirmButton=0x7f080005;
        public static final int editText=0x7f080000;
        public static final int fileButton=0x7f080012;
        public static final int file_image=0x7f080001;
        public static final int file_name=0x7f080002;
        public static final int file_size=0x7f080003;
        public static final int fromTextView=0x7f080010;
        public static final int getFileButton=0x7f08000f;
        public static final int ip1Text=0x7f080008;
        public static final int ip2Text=0x7f080009;
        public static final int ip3Text=0x7f08000a;
        public static final int ip4Text=0x7f08000b;
        public static final int ip_text=0x7f080007;
        public static final int list_root=0x7f080004;
        public static final int msgButton=0x7f080013;
        public static final int msgEditText=0x7f080015;
        public static final int msgTextView=0x7f080011;
        public static final int sendButton=0x7f08000d;
        public static final int sendTextView=0x7f080014;
        public static final int setting_prompt=0x7f080017;
        public static final int setting_text=0x7f080016;
        public static final int updateButton=0x7f08001a;
        public static final int user_ip=0x7f080019;
        public static final int user_name=0x7f080018;
    }
    public static final class layout {
        public static final int dialog=0x7f030000;
        public static final int file=0x7f030001;
        public static final int file_list=0x7f030002;
        public static final int init=0x7f030003;
        public static final int ip=0x7f030004;
        public static final int ip_dialog=0x7f030005;
        public static final int ip_list=0x7f030006;
        public static final int list=0x7f030007;
        public static final int receiver=0x7f030008;
        public static final int sender=0x7f030009;
        public static final int settings=0x7f03000a;
        public static final int settings_list=0x7f03000b;
        public static final int user=0x7f03000c;
        public static final int user_list=0x7f03000d;
    }
    public static final class string {
        public static final int about_text=0x7f04003a;
        public static final int about_title=0x7f040039;
        public static final int app_name=0x7f040000;
        public static final int button_cancel=0x7f040004;
        public static final int button_confirm=0x7f040003;
        public static final int button_exit=0x7f040005;
        public static final int button_receiver_close=0x7f040008;
        public static final int button_receiver_file_paht=0x7f04000a;
        public static final int button_receiver_send=0x7f040009;
        public static final int button_sender_file=0x7f04000b;
        public static final int button_sender_send=0x7f04000c;
        public static final int button_settings=0x7f040006;
        public static final int button_userlist_refresh=0x7f040007;
        public static final int error_text=0x7f04000f;
        public static final int error_title=0x7f04000e;
        public static final int exit_text=0x7f040010;
        public static final int help_text=0x7f040038;
        public static final int help_title=0x7f040037;
        public static final int notification_message=0x7f04000d;
        public static final int receiver_directory=0x7f040014;
        public static final int receiver_directory_file=0x7f040013;
        public static final int receiver_file=0x7f040015;
        public static final int receiver_file_choose=0x7f040016;
        public static final int receiver_file_ing=0x7f040017;
        public static final int receiver_file_notification_failure=0x7f04001a;
        public static final int receiver_file_notification_failure_space=0x7f04001b;
        public static final int receiver_file_notification_ing=0x7f040018;
        public static final int receiver_file_notification_success=0x7f040019;
        public static final int receiver_title=0x7f040012;
        public static final int sender_directory=0x7f04001e;
        public static final int sender_directory_file=0x7f04001d;
        public static final int sender_failure=0x7f040021;
        public static final int sender_file=0x7f04001f;
        public static final int sender_hint=0x7f040022;
        public static final int sender_success=0x7f040020;
        public static final int sender_title=0x7f04001c;
        public static final int settings_about=0x7f04002e;
        public static final int settings_about_prompt=0x7f04002f;
        public static final int settings_charset=0x7f040027;
        public static final int settings_charset_default=0x7f04003d;
        public static final int settings_charset_prompt=0x7f040028;
        public static final int settings_feedback=0x7f040030;
        public static final int settings_feedback_prompt=0x7f040031;
        public static final int settings_help=0x7f04002d;
        public static final int settings_ip=0x7f040029;
        public static final int settings_ip_del=0x7f04002c;
        public static final int settings_ip_error=0x7f04002b;
        public static final int settings_ip_prompt=0x7f04002a;
        public static final int settings_more=0x7f040032;
        public static final int settings_more_error=0x7f04003b;
        public static final int settings_more_prompt=0x7f040033;
        public static final int settings_name=0x7f040023;
        public static final int settings_name_prompt=0x7f040024;
        public static final int settings_port=0x7f040025;
        public static final int settings_port_error=0x7f040036;
        public static final int settings_port_prompt=0x7f040026;
        public static final int settings_port_title=0x7f040035;
        public static final int settings_restart=0x7f040034;
        public static final int update_message=0x7f040002;
        public static final int update_title=0x7f040001;
        public static final int version_title=0x7f04003c;
        public static final int wifi_error=0x7f040011;
    }
    public static final class styleable {
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_goneWithoutAd = 5;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        /**  Attributes that can be used with a AdView.
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_goneWithoutAd
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_primaryTextColor
           @see #com_admob_android_ads_AdView_refreshInterval
           @see #com_admob_android_ads_AdView_secondaryTextColor
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
    }
}
