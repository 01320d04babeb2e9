package com.teltano.loochadroid.util;

/**
 * Another name of ToastHelper: the same static toast calls.
 */
public class Toaster extends ToastHelper {
}
