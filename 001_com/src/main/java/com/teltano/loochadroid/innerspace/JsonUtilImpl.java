package com.teltano.loochadroid.innerspace;

import com.teltano.loochadroid.outerspace.JsonUtilInterface;

import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.model.server.MContent;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.DeserializationConfig;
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

	// MContent sets object_data from its JSON text or from a parsed payload: the text is what the server sends
	abstract static class MContentFields {
		@JsonProperty("object_data")
		abstract void setObject_data(String objectData);

		@JsonIgnore
		abstract void setObject_data(BaseContent baseContent);
	}

	public JsonUtilImpl() {
		mapper.getDeserializationConfig().addMixInAnnotations(MContent.class, MContentFields.class);
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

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
