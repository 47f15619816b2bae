package com.meldatro.visualcountdown;

public final class R {
    public static final class array {
        public static final int screenModes=0x7f040000;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int ImageView01=0x7f070001;
        public static final int LinearLayout01=0x7f070000;
        public static final int LinearLayout02=0x7f070003;
        public static final int SettingsButtons=0x7f07001d;
        public static final int SettingsCancelButton=0x7f070020;
        public static final int SettingsDefaultsButton=0x7f07001f;
        public static final int SettingsMargin=0x7f070016;
        public static final int SettingsMarginPreview=0x7f070017;
        public static final int SettingsMarginSeekBar=0x7f070018;
        public static final int SettingsNowButton=0x7f07000b;
        public static final int SettingsRoot=0x7f070008;
        public static final int SettingsRootScroll=0x7f070007;
        public static final int SettingsSaveButton=0x7f07001e;
        public static final int SettingsScreenAlwaysOn=0x7f07001a;
        public static final int SettingsTimeEnd=0x7f07000c;
        public static final int SettingsTimeEndTimePicker=0x7f07000d;
        public static final int SettingsTimeStart=0x7f070009;
        public static final int SettingsTimeStartTimePicker=0x7f07000a;
        public static final int SettingsTokenSize=0x7f07000e;
        public static final int SettingsTokenSizePreview=0x7f07000f;
        public static final int SettingsTokenSizeSeekBar=0x7f070010;
        public static final int SettingsTokenSpacing=0x7f070012;
        public static final int SettingsTokenSpacingPreview=0x7f070013;
        public static final int SettingsTokenSpacingSeekBar=0x7f070014;
        public static final int TextView01=0x7f070002;
        public static final int TextView02=0x7f070004;
        public static final int TextView03=0x7f070015;
        public static final int TextView04=0x7f070011;
        public static final int TextView05=0x7f070019;
        public static final int TextView06=0x7f07001b;
        public static final int about=0x7f070022;
        public static final int ad=0x7f070005;
        public static final int countdownView=0x7f070006;
        public static final int settings=0x7f070021;
        public static final int settingsScreenModesSpinner=0x7f07001c;
    }
    public static final class layout {
        public static final int aboutdialog=0x7f030000;
        public static final int main=0x7f030001;
        public static final int settingsdialog=0x7f030002;
    }
    public static final class menu {
        public static final int contextmenu=0x7f060000;
    }
    public static final class string {
        public static final int aboutText=0x7f050001;
        public static final int app_name=0x7f05000c;
        public static final int hello=0x7f05000b;
        public static final int settingsAlwaysOnLabel=0x7f050002;
        public static final int settingsButtonCancel=0x7f050004;
        public static final int settingsButtonDefaults=0x7f050003;
        public static final int settingsButtonNow=0x7f050000;
        public static final int settingsButtonSave=0x7f050005;
        public static final int settingsMargin=0x7f050006;
        public static final int settingsTimeFromLabel=0x7f05000a;
        public static final int settingsTimeToLabel=0x7f050009;
        public static final int settingsTokenSize=0x7f050008;
        public static final int settingsTokenSpacing=0x7f050007;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView={ R.attr.backgroundColor, R.attr.primaryTextColor, R.attr.secondaryTextColor, R.attr.keywords, R.attr.refreshInterval };
        public static final int com_admob_android_ads_AdView_backgroundColor=0;
        public static final int com_admob_android_ads_AdView_keywords=3;
        public static final int com_admob_android_ads_AdView_primaryTextColor=1;
        public static final int com_admob_android_ads_AdView_refreshInterval=4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor=2;
    }
}
