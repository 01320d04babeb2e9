package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendUsers implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<RecommendUser> recommends;
}
