package com.callatra.tempcpuv2;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f060000;
        public static final int blue=0x7f060004;
        public static final int cyan=0x7f060006;
        public static final int green=0x7f060003;
        public static final int purple=0x7f060007;
        public static final int red=0x7f060002;
        public static final int white=0x7f060001;
        public static final int yellow=0x7f060005;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int widget=0x7f020001;
        public static final int widget10=0x7f020002;
        public static final int widget2=0x7f020003;
        public static final int widget3=0x7f020004;
        public static final int widget4=0x7f020005;
        public static final int widget5=0x7f020006;
        public static final int widget6=0x7f020007;
        public static final int widget7=0x7f020008;
        public static final int widget8=0x7f020009;
        public static final int widget9=0x7f02000a;
    }
    public static final class id {
        public static final int HorizontalScrollView01=0x7f070000;
        public static final int LinearLayout01=0x7f070001;
        public static final int LinearLayout02=0x7f070004;
        public static final int TextView01=0x7f070003;
        public static final int sButton01=0x7f070005;
        public static final int sButton02=0x7f070006;
        public static final int sButton03=0x7f070007;
        public static final int sButton04=0x7f070008;
        public static final int sButton05=0x7f070009;
        public static final int sButton06=0x7f07000a;
        public static final int sButton07=0x7f07000b;
        public static final int update_rate=0x7f070002;
        public static final int windowview=0x7f07000c;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int stats=0x7f030001;
        public static final int window=0x7f030002;
        public static final int window10=0x7f030003;
        public static final int window3=0x7f030004;
        public static final int window4=0x7f030005;
        public static final int window5=0x7f030006;
        public static final int window6=0x7f030007;
        public static final int window7=0x7f030008;
        public static final int window8=0x7f030009;
        public static final int window9=0x7f03000a;
        public static final int windowred=0x7f03000b;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int apptext=0x7f050001;
    }
    public static final class xml {
        public static final int widget_provider=0x7f040000;
    }
}
