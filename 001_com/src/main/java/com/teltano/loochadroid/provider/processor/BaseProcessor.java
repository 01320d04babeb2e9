/*
 * Empty marker type that processor interfaces extend; enqueueQuery bounds its postAction class by
 * it.
 */
package com.teltano.loochadroid.provider.processor;

public interface BaseProcessor {

}
