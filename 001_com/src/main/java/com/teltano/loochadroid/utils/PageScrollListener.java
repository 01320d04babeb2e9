package com.teltano.loochadroid.utils;

/**
 * The direction in which the main pages are scrolled.
 */
public enum PageScrollListener {
    LEFT, RIGHT
}
