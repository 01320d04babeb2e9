package com.teltano.loochadroid.campuscloud.model;

import com.teltano.loochadroid.model.server.IdList;

import java.io.Serializable;
import java.util.List;

/**
 * What a post carries besides its text: attachments by kind, an extra content, the users it
 * names (idList), and where it goes.
 */
public class PublishDraft implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Object> files;
	public List<Object> images;
	public List<Object> videos;
	public List<Object> audios;
	public List<Object> pictures;
	public List<Object> type4Files;
	public List<Object> type6Files;
	public List<Object> iconFiles;
	public List<Object> videoFiles;
	public List<Object> attachments;
	public Object extraContent;
	public IdList idList;
	public boolean newPost;
	public boolean forHome;
	/** True when an existing post is edited. */
	public boolean isEdit;
	/** The groups or users the post is shared to. */
	public IdList shareScopes;

	/**
	 * True when there is no attachment of any kind and no extra content.
	 */
	public boolean isEmpty() {
		return isEmpty(files) && isEmpty(images) && isEmpty(videos) && isEmpty(audios) && isEmpty(pictures)
				&& isEmpty(type4Files) && isEmpty(type6Files) && isEmpty(iconFiles) && isEmpty(videoFiles)
				&& isEmpty(attachments) && extraContent == null;
	}

	private static boolean isEmpty(List<Object> list) {
		return list == null || list.isEmpty();
	}
}
