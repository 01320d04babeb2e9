package cn.sylenix.router;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0a00c9;
    }
}
