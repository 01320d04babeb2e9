package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.SpaceMessage;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrollInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String activityId;
	public int template;
	public SpaceMessage music;
	public SpaceMessage photo;
	public SpaceMessage video;
	public String declaration;
	public String mobile;
	public String music_name;

	public SpaceMessage getMusic() {
		return music;
	}

	public SpaceMessage getPhoto() {
		return photo;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPhoto(SpaceMessage photo) {
		this.photo = photo;
	}

	public void setMusic(SpaceMessage music) {
		this.music = music;
	}

	public void setMusic_name(String music_name) {
		this.music_name = music_name;
	}
}
