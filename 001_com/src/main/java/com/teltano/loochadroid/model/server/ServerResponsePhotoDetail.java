package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.PhotoDetail;
import com.teltano.loochadroid.model.server.campus.PhotoInfo;
import com.teltano.loochadroid.model.server.campus.PhotoTag;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The answers about personal photos: one photo's detail, a user's photos, the tags there are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponsePhotoDetail extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public PhotoDetail photoDetail;
	public List<PhotoInfo> photoInfos;
	public List<PhotoTag> photoTags;
}
