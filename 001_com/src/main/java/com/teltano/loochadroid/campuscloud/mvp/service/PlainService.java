package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.provider.processor.BaseProcessor;

/**
 * Declares no methods. It serves only as the registry key for MyClassifyCache.
 */
public interface PlainService extends BaseProcessor {
}
