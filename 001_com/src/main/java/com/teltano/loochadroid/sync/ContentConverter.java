package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.model.server.MContent;

/**
 * Base for turning a cached entity into an MContent. The default toContent ignores the visitor
 * flag.
 */
public abstract class ContentConverter<E> {

	public abstract Class<Object> getEntityClass();

	public abstract MContent buildContent(E entity);

	/**
	 * translate this cache model object to a MContent
	 */
	public MContent toContent(E entity, boolean isVisitor) throws Exception {
		return buildContent(entity);
	}
}
