package app.calrirel;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int cwBg = 0x7f05002e;
        public static int ic_launcher_background = 0x7f050039;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f070060;
        public static int ic_launcher_foreground = 0x7f070061;
        public static int ic_stat_calrirel = 0x7f070062;
        public static int rota_widget_bg = 0x7f070072;
        public static int splash = 0x7f070073;
        public static int w_bar_home = 0x7f070077;
        public static int w_bar_on = 0x7f070078;
        public static int w_day_home = 0x7f070079;
        public static int w_day_home_t = 0x7f07007a;
        public static int w_day_on = 0x7f07007b;
        public static int w_day_on_t = 0x7f07007c;
    }

    public static final class id {
        private id() {}
        public static int d1 = 0x7f080050;
        public static int d2 = 0x7f080051;
        public static int d3 = 0x7f080052;
        public static int d4 = 0x7f080053;
        public static int d5 = 0x7f080054;
        public static int f1 = 0x7f08005e;
        public static int f1d = 0x7f08005f;
        public static int f1n = 0x7f080060;
        public static int f1s = 0x7f080061;
        public static int f1t = 0x7f080062;
        public static int f2 = 0x7f080063;
        public static int f2d = 0x7f080064;
        public static int f2n = 0x7f080065;
        public static int f2s = 0x7f080066;
        public static int f2t = 0x7f080067;
        public static int f3 = 0x7f080068;
        public static int f3d = 0x7f080069;
        public static int f3n = 0x7f08006a;
        public static int f3s = 0x7f08006b;
        public static int f3t = 0x7f08006c;
        public static int i1 = 0x7f080076;
        public static int i1l = 0x7f080077;
        public static int i1v = 0x7f080078;
        public static int i2 = 0x7f080079;
        public static int i2l = 0x7f08007a;
        public static int i2v = 0x7f08007b;
        public static int i3 = 0x7f08007c;
        public static int i3l = 0x7f08007d;
        public static int i3v = 0x7f08007e;
        public static int i4 = 0x7f08007f;
        public static int i4l = 0x7f080080;
        public static int i4v = 0x7f080081;
        public static int i5 = 0x7f080082;
        public static int i5l = 0x7f080083;
        public static int i5v = 0x7f080084;
        public static int i6 = 0x7f080085;
        public static int i6l = 0x7f080086;
        public static int i6v = 0x7f080087;
        public static int k1 = 0x7f08008e;
        public static int k2 = 0x7f08008f;
        public static int k3 = 0x7f080090;
        public static int k4 = 0x7f080091;
        public static int k5 = 0x7f080092;
        public static int l1 = 0x7f080093;
        public static int l2 = 0x7f080094;
        public static int l3 = 0x7f080095;
        public static int l4 = 0x7f080096;
        public static int l5 = 0x7f080097;
        public static int r1 = 0x7f0800ab;
        public static int r2 = 0x7f0800ac;
        public static int r3 = 0x7f0800ad;
        public static int r4 = 0x7f0800ae;
        public static int r5 = 0x7f0800af;
        public static int wBar = 0x7f0800f7;
        public static int wBarH = 0x7f0800f8;
        public static int wBig = 0x7f0800f9;
        public static int wCell = 0x7f0800fa;
        public static int wEmpty = 0x7f0800fb;
        public static int wGrid = 0x7f0800fc;
        public static int wHead = 0x7f0800fd;
        public static int wHeadR = 0x7f0800fe;
        public static int wLbl = 0x7f0800ff;
        public static int wMe = 0x7f080100;
        public static int wNext = 0x7f080101;
        public static int wRoot = 0x7f080102;
        public static int wRow = 0x7f080103;
        public static int wSub = 0x7f080104;
        public static int wTitle = 0x7f080105;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
        public static int rota_w_cell = 0x7f0b0028;
        public static int rota_w_friends = 0x7f0b0029;
        public static int rota_w_info = 0x7f0b002a;
        public static int rota_w_list = 0x7f0b002b;
        public static int rota_w_mini = 0x7f0b002c;
        public static int rota_w_month = 0x7f0b002d;
        public static int rota_w_row = 0x7f0b002e;
        public static int rota_widget = 0x7f0b002f;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
        public static int ic_launcher_round = 0x7f0c0002;
    }

    public static final class string {
        private string() {}
        public static int account_type = 0x7f0d001b;
        public static int app_name = 0x7f0d001d;
        public static int custom_url_scheme = 0x7f0d0025;
        public static int package_name = 0x7f0d0027;
        public static int title_activity_main = 0x7f0d002a;
        public static int w_count = 0x7f0d002b;
        public static int w_friends = 0x7f0d002c;
        public static int w_info = 0x7f0d002d;
        public static int w_list = 0x7f0d002e;
        public static int w_mini = 0x7f0d002f;
        public static int w_month = 0x7f0d0030;
        public static int wd_friends = 0x7f0d0031;
        public static int wd_info = 0x7f0d0032;
        public static int wd_list = 0x7f0d0033;
        public static int wd_mini = 0x7f0d0034;
        public static int wd_month = 0x7f0d0035;
        public static int widget_desc = 0x7f0d0036;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f0e0005;
        public static int AppTheme_NoActionBar = 0x7f0e0006;
        public static int AppTheme_NoActionBarLaunch = 0x7f0e0007;
    }

    public static final class xml {
        private xml() {}
        public static int authenticator = 0x7f100000;
        public static int config = 0x7f100001;
        public static int file_paths = 0x7f100002;
        public static int rota_w_friends_info = 0x7f100004;
        public static int rota_w_info_info = 0x7f100005;
        public static int rota_w_list_info = 0x7f100006;
        public static int rota_w_mini_info = 0x7f100007;
        public static int rota_w_month_info = 0x7f100008;
        public static int rota_widget_info = 0x7f100009;
    }
}
