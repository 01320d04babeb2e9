package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The media of a short message: photos, or a voice (type 4) or video (type 5) at url.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SayMedia extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public Integer type;
	public String name;
	public String message;
	public String url;
	public String duration;
	public String srcW;
	public String srcH;
	public Integer photoCount;
	public Integer pCount;
	public List<SayPhoto> photos;
}
