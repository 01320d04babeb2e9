/*
 * Declares an empty class with no fields or methods.
 */
package com.teltano.loochadroid.cachebean;

public class CacheEnterprise {
}
