package com.teltano.loochadroid.provider.processor;

/**
 * Common parent of the cache and sync emoji interfaces. It extends the raw DataProcessor, so no
 * entity type is fixed.
 */
public interface EmojiProcessor extends DataProcessor{
}
