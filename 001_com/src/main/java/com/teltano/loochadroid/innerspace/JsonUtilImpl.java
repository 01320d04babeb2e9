package com.teltano.loochadroid.innerspace;

import com.teltano.loochadroid.outerspace.JsonUtilInterface;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The JSON side of the loochaprotobuf plug-in that JsonUtil loads: Jackson 1 reads and writes the models,
 * whose org.codehaus.jackson annotations say what to skip.
 */
public class JsonUtilImpl implements JsonUtilInterface {

	private final ObjectMapper mapper = new ObjectMapper();

	@Override
	public String toString(Object obj) throws Exception {
		return mapper.writeValueAsString(obj);
	}

	@Override
	public void writeTo(OutputStream output, Object obj) throws IOException {
		mapper.writeValue(output, obj);
	}

	@Override
	public Object toObject(byte[] data, int offset, int byteCount, Object obj) throws Exception {
		return mapper.updatingReader(obj).readValue(data, offset, byteCount);
	}

	@Override
	public Object toObject(InputStream input, Object obj) throws Exception {
		return mapper.updatingReader(obj).readValue(input);
	}

	@Override
	public <T> T mergeFrom(InputStream input, Class<T> clazz) throws Exception {
		return mapper.readValue(input, clazz);
	}
}
