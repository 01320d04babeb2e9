package com.teltano.loochadroid.innerspace;

import com.dyuproject.protostuff.LinkedBuffer;
import com.dyuproject.protostuff.ProtobufIOUtil;
import com.teltano.loochadroid.outerspace.ProtobufInterface;
import com.teltano.loochadroid.outerspace.Schema;

/**
 * The protobuf encoder of the loochaprotobuf plug-in that ProtobufUtils loads: protostuff in the protobuf
 * wire format, with the given schema or one made at run time from the class's fields.
 */
public class ProtobufImpl implements ProtobufInterface {

	@Override
	public byte[] toByteArray(Object obj) {
		return ProtobufIOUtil.toByteArray(obj, SerializeImpl.schemaOf(obj), LinkedBuffer.allocate(LinkedBuffer.DEFAULT_BUFFER_SIZE));
	}

	@Override
	public <T> byte[] toByteArray(T obj, Schema<T> schema) {
		return ProtobufIOUtil.toByteArray(obj, schema, LinkedBuffer.allocate(LinkedBuffer.DEFAULT_BUFFER_SIZE));
	}

	@Override
	public <T> T toObject(byte[] data, int offset, int length, T obj) throws Exception {
		ProtobufIOUtil.mergeFrom(data, offset, length, obj, SerializeImpl.<T>schemaOf(obj));
		return obj;
	}
}
