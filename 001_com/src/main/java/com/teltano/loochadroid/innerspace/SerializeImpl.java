package com.teltano.loochadroid.innerspace;

import com.dyuproject.protostuff.LinkedBuffer;
import com.dyuproject.protostuff.ProtostuffIOUtil;
import com.dyuproject.protostuff.Schema;
import com.dyuproject.protostuff.runtime.RuntimeSchema;
import com.teltano.loochadroid.outerspace.SerializeInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The object serializer of the loochaprotobuf plug-in that Serialize loads: protostuff, with a schema
 * made at run time from the class's fields.
 */
public class SerializeImpl implements SerializeInterface {

	@SuppressWarnings("unchecked")
	static <T> Schema<T> schemaOf(Object obj) {
		return (Schema<T>) RuntimeSchema.getSchema(obj.getClass());
	}

	@Override
	public byte[] toByteArray(Object obj) {
		return ProtostuffIOUtil.toByteArray(obj, schemaOf(obj), LinkedBuffer.allocate(LinkedBuffer.DEFAULT_BUFFER_SIZE));
	}

	@Override
	public Object toObject(byte[] buffer, Class<?> cls) throws Exception {
		Object obj = cls.newInstance();
		ProtostuffIOUtil.mergeFrom(buffer, obj, schemaOf(obj));
		return obj;
	}

	@Override
	public Object toObject(File file, Class<?> cls) throws Exception {
		Object obj = cls.newInstance();
		InputStream input = new FileInputStream(file);
		try {
			ProtostuffIOUtil.mergeFrom(input, obj, schemaOf(obj));
		} finally {
			input.close();
		}
		return obj;
	}

	@Override
	public int writeTo(OutputStream output, Object obj) throws Exception {
		try {
			return ProtostuffIOUtil.writeTo(output, obj, schemaOf(obj), LinkedBuffer.allocate(LinkedBuffer.DEFAULT_BUFFER_SIZE));
		} finally {
			output.close();
		}
	}
}
