package com.teltano.loochadroid.utils;

/**
 * The app's static log calls under their short names. Each level hands on to Logger2, whose flags
 * decide what is printed: debug, d, log and logParts print as debug, info and i as info, error, e
 * and warn as error.
 */
public class Logger {

    public static void debug(String tag, Object... params) {
        Logger2.debug(tag, params);
    }

    // untagged: every value goes into the line
    public static void debug(Object... params) {
        Logger2.log(params);
    }

    public static void d(String tag, Object... params) {
        Logger2.debug(tag, params);
    }

    public static void log(String tag, Object... params) {
        Logger2.debug(tag, params);
    }

    public static void log(Object... params) {
        Logger2.log(params);
    }

    public static void logParts(String tag, Object... params) {
        Logger2.debug(tag, params);
    }

    public static void info(String tag, Object... params) {
        Logger2.info(tag, params);
    }

    public static void i(String tag, Object... params) {
        Logger2.info(tag, params);
    }

    public static void warn(String tag, Object... params) {
        Logger2.error(tag, params);
    }

    public static void error(String tag, Object... params) {
        Logger2.error(tag, params);
    }

    public static void e(String tag, Object... params) {
        Logger2.error(tag, params);
    }

    public static void trace(String tag, Object... params) {
        Logger2.trace(tag, params);
    }

    public static void logToFile(String tag, Object... params) {
        Logger2.logToFile(tag, params);
    }
}
