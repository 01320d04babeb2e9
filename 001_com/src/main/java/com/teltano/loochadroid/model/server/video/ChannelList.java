package com.teltano.loochadroid.model.server.video;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelList implements Serializable {
	private static final long serialVersionUID = 1L;

}
