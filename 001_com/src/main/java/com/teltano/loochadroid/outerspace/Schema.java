package com.teltano.loochadroid.outerspace;

/**
 * The field layout of a message type T, for encoding it with a given schema (a protostuff schema).
 */
public interface Schema<T> extends com.dyuproject.protostuff.Schema<T> {
}
