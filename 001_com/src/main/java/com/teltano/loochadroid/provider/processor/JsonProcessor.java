package com.teltano.loochadroid.provider.processor;

/**
 * A processor that turns a pushed or fetched JSON body into an entity; onLoaded is told about
 * each entity it has read. Extended by DataProcessor.
 */
public interface JsonProcessor<E> extends BaseProcessor {

    void onLoaded(E response);
}
