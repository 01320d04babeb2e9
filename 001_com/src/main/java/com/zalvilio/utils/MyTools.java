package com.zalvilio.utils;

/**
 * The older portal's name for the shared portal helpers.
 */
public class MyTools extends GDMyTools {
}
