// Stand-in for Tinker's TinkerLog (hot-patch SDK, not served by any registry): routes the SDK's log
// lines to the implementation the app installs with TinkerInstaller.setLogIml.
package com.tencent.tinker.lib.util;

public class TinkerLog {

    public interface TinkerLogImp {
        void v(String tag, String msg, Object... obj);

        void i(String tag, String msg, Object... obj);

        void w(String tag, String msg, Object... obj);

        void d(String tag, String msg, Object... obj);

        void e(String tag, String msg, Object... obj);

        void printErrStackTrace(String tag, Throwable tr, String format, Object... obj);
    }

    private static TinkerLogImp imp;

    public static void setTinkerLogImp(TinkerLogImp logImp) {
        imp = logImp;
    }

    public static void i(String tag, String msg, Object... obj) {
        if (imp != null) {
            imp.i(tag, msg, obj);
        }
    }

    public static void w(String tag, String msg, Object... obj) {
        if (imp != null) {
            imp.w(tag, msg, obj);
        }
    }
}
