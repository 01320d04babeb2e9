package com.zalvilio.utils;

/**
 * The older portal's constants: the same keys and actions as GDConstant, plus its own.
 */
public class Constant extends GDConstant {
    /** Preference key of the suffix the portal appends to the account name. */
    public static String AUTHPOSTFIX = "authpostfix";
}
