package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String count;
	public String distance;
	public String locate;
	public String src;
	public String srcHeight;
	public String srcWidth;
	public String thumb;
	public String thumbHeight;
	public String thumbWidth;
	public String uAvatar;
	public String uBirthday;
	public String uConstellation;
	public String uGender;
	public String uId;
	public String uName;
}
