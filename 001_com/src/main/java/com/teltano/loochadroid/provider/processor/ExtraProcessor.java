/*
 * Empty marker interface; it adds no members to BaseProcessor.
 */
package com.teltano.loochadroid.provider.processor;

public interface ExtraProcessor extends BaseProcessor {

}
