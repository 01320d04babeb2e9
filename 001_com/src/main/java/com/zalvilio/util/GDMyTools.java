package com.zalvilio.util;

/**
 * The portal helpers under the util package's name.
 */
public class GDMyTools extends com.zalvilio.utils.GDMyTools {
}
