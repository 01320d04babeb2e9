/*
 * String key-value store scoped by user id, with one call each to get, put and remove a value.
 */
package com.teltano.loochadroid.provider.processor;

public interface StringStoreProcessor extends BaseProcessor {
    public String  getValue(String userId, String key);

    public void    putValue(String userId, String key, String value);

    public void    removeValue(String userId, String key);
}
