package com.teltano.loochadroid.outerspace;

/**
 * Binary encoding that the loochaprotobuf plug-in provides to ProtobufUtils.
 */
public interface ProtobufInterface {

	byte[] toByteArray(Object obj);

	<T> byte[] toByteArray(T obj, Schema<T> schema);

	/**
	 * Reads the bytes into obj and returns it.
	 */
	<T> T toObject(byte[] data, int offset, int length, T obj) throws Exception;
}
