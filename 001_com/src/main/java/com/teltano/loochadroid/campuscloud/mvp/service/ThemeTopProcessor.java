/*
 * Declares the processor contract for top themes: it combines cache-element handling and data
 * processing for ThemeTop types, and adds saving a CacheTheme.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.model.server.campus.ThemeTop;
import com.teltano.loochadroid.provider.processor.CacheElementProcessor;
import com.teltano.loochadroid.provider.processor.DataProcessor;

/**
 * The interface Theme top processor.
 * 
 * @param <E>
 *            the type parameter
 */
public interface ThemeTopProcessor<E extends ThemeTop> extends CacheElementProcessor,
		DataProcessor<E> {
	void saveTheme(CacheTheme cacheTheme);
}
