package com.teltano.loochadroid.outerspace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * JSON conversion that the loochaprotobuf plug-in provides to JsonUtil.
 */
public interface JsonUtilInterface {

	String toString(Object obj) throws Exception;

	void writeTo(OutputStream output, Object obj) throws IOException;

	/**
	 * Reads the JSON in data into obj and returns it.
	 */
	Object toObject(byte[] data, int offset, int byteCount, Object obj) throws Exception;

	Object toObject(InputStream input, Object obj) throws Exception;

	<T> T mergeFrom(InputStream input, Class<T> clazz) throws Exception;
}
