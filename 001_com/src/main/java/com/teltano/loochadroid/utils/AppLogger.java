package com.teltano.loochadroid.utils;

/**
 * Another name of Logger: the same static log calls.
 */
public class AppLogger extends Logger {
}
