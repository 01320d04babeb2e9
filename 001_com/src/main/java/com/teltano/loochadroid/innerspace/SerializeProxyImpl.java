package com.teltano.loochadroid.innerspace;

import com.dyuproject.protostuff.LinkedBuffer;
import com.dyuproject.protostuff.ProtostuffIOUtil;
import com.teltano.loochadroid.outerspace.SerializeProxyInterface;

/**
 * The proxy encoder of the loochaprotobuf plug-in that SerializeProxy loads: protostuff into the
 * caller's shared scratch buffer, and back into the content object.
 */
public class SerializeProxyImpl implements SerializeProxyInterface {

	@Override
	public byte[] toByteArray(Object content, com.teltano.loochadroid.outerspace.LinkedBuffer buffer) {
		if (content == null) {
			return null;
		}
		return ProtostuffIOUtil.toByteArray(content, SerializeImpl.schemaOf(content), LinkedBuffer.use(buffer.buffer));
	}

	@Override
	public Object convertProxy(Object content, byte[] bytes) {
		if (content != null && bytes != null) {
			ProtostuffIOUtil.mergeFrom(bytes, content, SerializeImpl.schemaOf(content));
		}
		return content;
	}
}
