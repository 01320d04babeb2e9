/*
 * Keeps a single Gson, built on the first getGson call through a Kotlin lazy that uses
 * GsonInitializer as its factory.
 */
package com.teltano.loochadroid.util;

import com.google.gson.Gson;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class GsonHolder {

    private final static Lazy<Gson> gsonLazy = LazyKt.lazy(GsonInitializer.instance);

    public static final Gson getGson() {
        Lazy<Gson> lazy = gsonLazy;
        return lazy.getValue();
    }
}
