package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A list of query parameters, sent as one protobuf message (QueryParametersSchema).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryParameters implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<QueryParameter> queryParameters;

	public QueryParameters() {
		this.queryParameters = new ArrayList<QueryParameter>();
	}

	public QueryParameters(List<QueryParameter> queryParameters) {
		this.queryParameters = queryParameters;
	}

	public void add(QueryParameter parameter) {
		queryParameters.add(parameter);
	}

	public List<QueryParameter> getQueryParameters() {
		return queryParameters;
	}
}
