package com.github.mikephil.charting;

public final class R
{

    public static final class color
    {

        public static final int fresh_1 = 0x7f07000d;
        public static final int fresh_2 = 0x7f07000e;
        public static final int fresh_3 = 0x7f07000f;
        public static final int fresh_4 = 0x7f070010;
        public static final int fresh_5 = 0x7f070011;
        public static final int mono_1 = 0x7f070012;
        public static final int mono_2 = 0x7f070013;
        public static final int mono_3 = 0x7f070014;
        public static final int mono_4 = 0x7f070015;
        public static final int mono_5 = 0x7f070016;
        public static final int liberty_1 = 0x7f070017;
        public static final int liberty_2 = 0x7f070018;
        public static final int liberty_3 = 0x7f070019;
        public static final int liberty_4 = 0x7f07001a;
        public static final int liberty_5 = 0x7f07001b;
        public static final int colorful_1 = 0x7f07001c;
        public static final int colorful_2 = 0x7f07001d;
        public static final int colorful_3 = 0x7f07001e;
        public static final int colorful_4 = 0x7f07001f;
        public static final int colorful_5 = 0x7f070020;
        public static final int greens_1 = 0x7f070021;
        public static final int greens_2 = 0x7f070022;
        public static final int greens_3 = 0x7f070023;
        public static final int greens_4 = 0x7f070024;
        public static final int greens_5 = 0x7f070025;
        public static final int joyful_1 = 0x7f070026;
        public static final int joyful_2 = 0x7f070027;
        public static final int joyful_3 = 0x7f070028;
        public static final int joyful_4 = 0x7f070029;
        public static final int joyful_5 = 0x7f07002a;
        public static final int pastel_1 = 0x7f07002b;
        public static final int pastel_2 = 0x7f07002c;
        public static final int pastel_3 = 0x7f07002d;
        public static final int pastel_4 = 0x7f07002e;
        public static final int pastel_5 = 0x7f07002f;
        public static final int vordiplom_1 = 0x7f070030;
        public static final int vordiplom_2 = 0x7f070031;
        public static final int vordiplom_3 = 0x7f070032;
        public static final int vordiplom_4 = 0x7f070033;
        public static final int vordiplom_5 = 0x7f070034;

        public color()
        {
        }
    }


    public R()
    {
    }
}
