/*
 * Converts a QueryParameter list to bytes and back by wrapping it in QueryParameters and passing
 * it to Protobuf with the QueryParametersSchema singleton.
 */
package com.teltano.loochadroid.model.server.proxy;

import com.teltano.loochadroid.model.server.QueryParameter;
import com.teltano.loochadroid.model.server.QueryParameters;

import java.util.List;

public class SerializeQueryParameter {

	public static byte[] initializeProxy(List<QueryParameter> parameters) {
		
		return Protobuf.toByteArray(new QueryParameters(parameters), QueryParametersSchema.getInstance());
	}

	/**
	 * Reverse of initializeProxy: decodes into a fresh QueryParameters and returns its list;
	 * exceptions from Protobuf.toObject reach the caller.
	 */
	public static List<QueryParameter> convert(byte[] data) throws Exception{
		QueryParameters msg = new QueryParameters();
		Protobuf.toObject(data, msg, QueryParametersSchema.getInstance());
		return msg.getQueryParameters();
	}
}
