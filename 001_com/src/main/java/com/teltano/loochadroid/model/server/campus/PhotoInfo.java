package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoInfo implements ServerEntity<String>, Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public int type;
	public String pGender;
	public String uSchoolName;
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

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getDisabled() {
		return null;
	}
}
