/*
 * Declares an empty model class that has no fields or methods.
 */
package com.teltano.loochadroid.model;

public class CacheEnterprise {
}
