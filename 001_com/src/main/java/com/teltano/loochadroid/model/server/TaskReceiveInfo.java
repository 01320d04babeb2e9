package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskReceiveInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public UserEntity user;
	public String id;
}
