package com.teltano.loochadroid.model.server.proxy;

import com.dyuproject.protostuff.LinkedBuffer;
import com.dyuproject.protostuff.ProtobufIOUtil;
import com.dyuproject.protostuff.Schema;

/**
 * Encodes and decodes a message in the protobuf wire format with its schema.
 */
public class Protobuf {

    public static <T> byte[] toByteArray(T message, Schema<T> schema) {
        return ProtobufIOUtil.toByteArray(message, schema, LinkedBuffer.allocate(LinkedBuffer.DEFAULT_BUFFER_SIZE));
    }

    /** Merges the fields read from data into message and returns it. */
    public static <T> T toObject(byte[] data, T message, Schema<T> schema) {
        ProtobufIOUtil.mergeFrom(data, message, schema);
        return message;
    }
}
