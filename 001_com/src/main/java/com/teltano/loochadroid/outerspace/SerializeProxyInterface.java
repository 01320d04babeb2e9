package com.teltano.loochadroid.outerspace;

/**
 * Keeps an object's content as bytes for SerializeProxy, through the loochaprotobuf plug-in.
 */
public interface SerializeProxyInterface {

	/**
	 * Encodes content, using buffer as scratch space.
	 */
	byte[] toByteArray(Object content, LinkedBuffer buffer);

	/**
	 * Reads bytes into content and returns it.
	 */
	Object convertProxy(Object content, byte[] bytes);
}
