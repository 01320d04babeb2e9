package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ClassifyInfo;
import com.teltano.loochadroid.model.server.campus.NewHomePages;
import com.teltano.loochadroid.model.server.campus.HomeGuide;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseWaterfall extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public CompeteArea area;
	public ClassifyInfo classifyInfo;
	public NewHomePages home;
	public Myspace myspace;
	public HomeGuide guide;
}
