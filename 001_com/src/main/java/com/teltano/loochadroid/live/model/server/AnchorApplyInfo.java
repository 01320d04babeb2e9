package com.teltano.loochadroid.live.model.server;

import com.teltano.loochadroid.model.server.MContent;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnchorApplyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<MContent> beautyContent;
	public List<MContent> passportContent;
	public List<MContent> videoContent;
}
