package com.garrobex.mobile.core;

public final class R {
    public static final class attr {
        public static final int callback=0x7f0100f0;
        public static final int clientId=0x7f0100ed;
        public static final int clientSecret=0x7f0100ee;
        public static final int scope=0x7f0100ef;
    }
    public static final class color {
        public static final int core_black=0x7f0b001c;
        public static final int core_gray5=0x7f0b001d;
    }
    public static final class drawable {
        public static final int core_datepicker_active=0x7f020094;
        public static final int core_datepicker_button=0x7f020095;
        public static final int core_datepicker_press_selected=0x7f020096;
        public static final int core_datepicker_pressed=0x7f020097;
        public static final int core_datepicker_selected=0x7f020098;
        public static final int ic_menu_qa_settings=0x7f0200b6;
    }
    public static final class id {
        public static final int adManifestcheckBox=0x7f0900fe;
        public static final int auth_webview=0x7f090082;
        public static final int core_registraton_birth_date=0x7f0900b4;
        public static final int core_registraton_continue=0x7f0900ba;
        public static final int core_registraton_date_picker=0x7f0900b3;
        public static final int core_registraton_email=0x7f0900b1;
        public static final int core_registraton_first_name=0x7f0900b7;
        public static final int core_registraton_last_name=0x7f0900b8;
        public static final int core_registraton_mobile_number=0x7f0900b9;
        public static final int core_registraton_password=0x7f0900b2;
        public static final int core_registraton_submit=0x7f0900b6;
        public static final int core_registraton_tos=0x7f0900b5;
        public static final int core_registtration_layoutflipper=0x7f0900b0;
        public static final int hintText=0x7f0900fd;
        public static final int label=0x7f0900fc;
        public static final int menu_qa_settings=0x7f090117;
        public static final int qaPrefsContainer=0x7f0900fb;
        public static final int rate_this_app_later=0x7f090104;
        public static final int rate_this_app_never=0x7f090105;
        public static final int rate_this_app_now=0x7f090103;
        public static final int rate_this_app_title=0x7f090102;
    }
    public static final class layout {
        public static final int aol_login_activity=0x7f03001d;
        public static final int core_registration_activity=0x7f03002b;
        public static final int preference_layout=0x7f030042;
        public static final int qa_preferences_layout=0x7f030044;
        public static final int rate_this_app=0x7f030046;
    }
    public static final class menu {
        public static final int menu_qa=0x7f0f0003;
    }
    public static final class string {
        public static final int core_almost_there=0x7f07003e;
        public static final int core_almost_there_title=0x7f07003d;
        public static final int core_birth_date=0x7f070029;
        public static final int core_cancel=0x7f07002d;
        public static final int core_continue=0x7f07002e;
        public static final int core_create_aim_account_title=0x7f070041;
        public static final int core_create_aim_second_screen_title=0x7f070042;
        public static final int core_creating_account_=0x7f070030;
        public static final int core_email=0x7f070023;
        public static final int core_err_already_registered=0x7f070034;
        public static final int core_err_already_registered_title=0x7f070033;
        public static final int core_err_invalid_dob=0x7f070036;
        public static final int core_err_invalid_dob_title=0x7f070035;
        public static final int core_err_invalid_email=0x7f070038;
        public static final int core_err_invalid_email_title=0x7f070037;
        public static final int core_err_invalid_password=0x7f07003a;
        public static final int core_err_invalid_password_title=0x7f070039;
        public static final int core_err_password_too_short=0x7f07003c;
        public static final int core_err_password_too_short_title=0x7f07003b;
        public static final int core_err_unable_create_account=0x7f070040;
        public static final int core_err_unable_create_account_title=0x7f07003f;
        public static final int core_first_name=0x7f070026;
        public static final int core_last_name=0x7f070027;
        public static final int core_menu_qa_settings=0x7f070047;
        public static final int core_mobile_number=0x7f070028;
        public static final int core_ok=0x7f07002f;
        public static final int core_password=0x7f070024;
        public static final int core_password_hint=0x7f070025;
        public static final int core_please_wait_creating_new_account=0x7f070031;
        public static final int core_please_wait_updating_account=0x7f070032;
        public static final int core_registration_title=0x7f070022;
        public static final int core_signin=0x7f07002c;
        public static final int core_signup=0x7f07002b;
        public static final int core_tos=0x7f07002a;
        public static final int qa_admanifest_pref=0x7f070048;
        public static final int qa_admanifest_pref_hint_text=0x7f070049;
        public static final int rate_this_app_later=0x7f070044;
        public static final int rate_this_app_never=0x7f070045;
        public static final int rate_this_app_now=0x7f070043;
        public static final int rate_this_app_title=0x7f070046;
    }
    public static final class styleable {
        public static final int AolSigninView_callback=3;
        public static final int AolSigninView_clientId=0;
        public static final int AolSigninView_clientSecret=1;
        public static final int AolSigninView_scope=2;
        public static final int[] AolSigninView=new int[]{
            0x7f0100ed, 0x7f0100ee, 0x7f0100ef, 0x7f0100f0
        };
    }
}
