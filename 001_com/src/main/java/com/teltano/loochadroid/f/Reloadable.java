/*
 * Declares a single no-argument reload() call that implementers must provide.
 */
package com.teltano.loochadroid.f;

public interface Reloadable {
    void reload();
}
