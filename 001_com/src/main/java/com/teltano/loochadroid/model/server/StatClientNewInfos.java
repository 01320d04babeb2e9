package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatClientNewInfos implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<ClientFuncNewInfo> list = new ArrayList<ClientFuncNewInfo>();
}
