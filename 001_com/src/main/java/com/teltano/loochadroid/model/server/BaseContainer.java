package com.teltano.loochadroid.model.server;

/**
 * An entity that carries a typed content: the type code and the serialized data that the content
 * parser reads into a BaseContent.
 */
public interface BaseContainer {

	public int getBaseType();

	public String getBaseData();
}
