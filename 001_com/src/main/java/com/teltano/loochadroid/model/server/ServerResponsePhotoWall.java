/*
 * Wraps a PhotoWalls object bound from the key photos, which comes from getPhotos and setPhotos
 * rather than the type name. Other keys are ignored, and a missing key leaves null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.PhotoWalls;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * <p>
 * 文件名 ：ServerResponsePhotoWall.java
 * 描述：
 * 存放服务端数据（分页照片墙）返回封装
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponsePhotoWall extends BaseServerResponse {

	private static final long serialVersionUID = -7198649064636369022L;
	private PhotoWalls photos;

	public PhotoWalls getPhotos() {
		return photos;
	}

	public void setPhotos(PhotoWalls photos) {
		this.photos = photos;
	}

}
