// Stand-in for the Aviary SDK's logging (com.aviary.android.feather.library.log; not served by any registry).
package com.aviary.android.feather.library.log;

public class LoggerFactory {

    public interface Logger {
        void log(String message);
    }
}
