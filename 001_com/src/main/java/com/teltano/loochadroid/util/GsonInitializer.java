/*
 * Zero-argument Kotlin function whose invoke returns a new default Gson. GsonHolder hands its
 * single instance to LazyKt.lazy, so that Gson is built once.
 */
package com.teltano.loochadroid.util;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GsonInitializer extends Lambda<Gson> implements Function0<Gson> {

    public static final GsonInitializer instance = new GsonInitializer();

    public final Gson createGson() {
        return new Gson();
    }

    GsonInitializer() {
        // An arity of 0 matches Function0, which takes no arguments.
        super(0);
    }

    @Override
    public Gson invoke() {
        return createGson();
    }
}
