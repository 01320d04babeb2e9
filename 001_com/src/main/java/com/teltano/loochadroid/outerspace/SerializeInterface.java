package com.teltano.loochadroid.outerspace;

import java.io.File;
import java.io.OutputStream;

/**
 * Object serialization that the loochaprotobuf plug-in provides to Serialize.
 */
public interface SerializeInterface {

	byte[] toByteArray(Object obj);

	Object toObject(byte[] buffer, Class<?> cls) throws Exception;

	Object toObject(File file, Class<?> cls) throws Exception;

	/**
	 * Writes obj to output and returns the number of bytes written.
	 */
	int writeTo(OutputStream output, Object obj) throws Exception;
}
