package com.zalvilio.util;

/**
 * The same portal settings under the util package's name.
 */
public class GDPreferencesUtils extends com.zalvilio.utils.GDPreferencesUtils {
}
