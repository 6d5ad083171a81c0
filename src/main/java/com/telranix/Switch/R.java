package com.telranix.Switch;

public final class R {
    public static final class attr {
        public static final int disableDependentsState = 0x7f010004;
        public static final int summaryOff = 0x7f010001;
        public static final int summaryOn = 0x7f010000;
        public static final int switchMinWidth = 0x7f01000b;
        public static final int switchPadding = 0x7f01000c;
        public static final int switchPreferenceStyle = 0x7f01000e;
        public static final int switchStyle = 0x7f01000d;
        public static final int switchTextAppearance = 0x7f01000a;
        public static final int textOff = 0x7f010008;
        public static final int textOn = 0x7f010007;
        public static final int thumb = 0x7f010005;
        public static final int track = 0x7f010006;
        public static final int thumbTextPadding = 0x7f010009;
        public static final int switchTextOn = 0x7f010002;
        public static final int switchTextOff = 0x7f010003;
    }
    
    public static final class color {
        public static final int background_holo_light = 0x7f070002;
        public static final int bright_foreground_disabled_holo_dark = 0x7f070004;
        public static final int bright_foreground_holo_dark = 0x7f070003;
        public static final int dim_foreground_disabled_holo_dark = 0x7f070000;
        public static final int dim_foreground_holo_dark = 0x7f070001;
        public static final int primary_text_holo_dark = 0x7f0700a8;
        public static final int secondary_text_holo_dark = 0x7f0700a9;
    }
    
    public static final class dimen {
    	public static final int preference_item_padding_side = 0x7f080000;
    	public static final int preference_item_padding_inner = 0x7f080001;
        public static final int preference_icon_minWidth = 0x7f080002;
        public static final int preference_widget_width = 0x7f080003;
    }
    
    public static final class drawable {
    	public static final int switch_inner_holo_dark = 0x7f0204a4;
    	public static final int switch_inner_holo_light = 0x7f0204a5;
    	public static final int switch_track_holo_light = 0x7f0204ae;
        public static final int switch_background = 0x7f0204a0;
        public static final int switch_off = 0x7f0204a6;
        public static final int switch_on = 0x7f0204a7;
        public static final int switch_track_holo_dark = 0x7f0204ad;
    }
    
    public static final class id {
        public static final int switchWidget = 0x7f0b0492;
    }
    
    public static final class layout {
        public static final int preference = 0x7f0300f0;
        public static final int preference_widget_switch = 0x7f0300f2;
    }
    
    public static final class string {
        public static final int switch_off = 0x7f090001;
        public static final int switch_on = 0x7f090000;
    }
    
    public static final class style {
        public static final int Widget_Holo_Light_CompoundButton_Switch = 0x7f0a0001;
        public static final int Widget_Holo_CompoundButton_Switch = 0x7f0a0000;
        public static final int TextAppearance_Holo_Widget_Switch = 0x7f0a0003;
        public static final int Preference_SwitchPreference = 0x7f0a0002;
        public static final int TextAppearance_Holo_Light_Widget_Switch = 0x7f0a0004;
    }
    
    public static final class styleable {
        public static final int[] Android = { 0x01010095, 0x01010096,0x01010097, 0x01010098, 0x01010099, 0x0101009a, 0x0101009b };
        public static final int[] Switch = { 0x7F010005, 0x7F010006,0x7F010007, 0x7F010008, 0x7F010009,0x7F01000A, 0x7F01000B, 0x7F01000C };
        public static final int[] SwitchBackportTheme = { 0x7F01000D, 0x7F01000E };
        public static final int[] SwitchPreference = { 0x7F010000,0x7F010001, 0x7F010002, 0x7F010003, 0x7F010004 };
        public static final int SwitchPreference_summaryOn = 0;
        public static final int SwitchPreference_summaryOff = 1;
        public static final int SwitchPreference_disableDependentsState = 4;
        public static final int SwitchPreference_switchTextOff = 3;
        public static final int SwitchPreference_switchTextOn = 2;

        public static final int Switch_thumb = 0;
        public static final int Switch_track = 1;
        public static final int Switch_textOn = 2;
        public static final int Switch_textOff = 3;
        public static final int Switch_thumbTextPadding = 4;
        public static final int Switch_switchTextAppearance = 5;
        public static final int Switch_switchMinWidth = 6;
        public static final int Android_android_textColor = 3;
        public static final int Switch_switchPadding = 7;
        public static final int Android_android_textSize = 0;
        public static final int SwitchBackportTheme_switchPreferenceStyle = 1;
        public static final int Android_android_typeface = 1;
        public static final int SwitchBackportTheme_switchStyle = 0;
        public static final int Android_android_textStyle = 2;
        public static final int Android_android_textColorHighlight = 4;
        public static final int Android_android_textColorHint = 5;
        public static final int Android_android_textColorLink = 6;
    }
}
