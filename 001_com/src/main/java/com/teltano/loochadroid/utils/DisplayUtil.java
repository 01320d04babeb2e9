package com.teltano.loochadroid.utils;

/**
 * Another name of StringUtils: empty checks and dp-to-pixel conversion.
 */
public class DisplayUtil extends StringUtils {
}
