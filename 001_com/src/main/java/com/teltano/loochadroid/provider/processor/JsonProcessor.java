package com.teltano.loochadroid.provider.processor;

/**
 * Marker interface with no methods, extended by DataProcessor.
 */
public interface JsonProcessor extends BaseProcessor {
}
