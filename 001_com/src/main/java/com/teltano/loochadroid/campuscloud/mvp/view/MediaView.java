/*
 * Receives the media of one item: voice, picture and video paths, and picture and video files with
 * their ids. It takes int visibility values for audio, voice, the image group, three picture slots
 * and the video icon, plus a picture count and an audio player UUID.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.view.IView;

public interface MediaView extends IView {
	public void setVoicePath(String voicePath);

	public void setPicturePath(String picturePath);

	public void setPictureFile(String photoImageId, SyncFile fileInfo);

	public void setVideoPath(String videoPath);

	public void setVideoFile(String videoInfoId, SyncFile videoFile);

	public void setAudioVisibility(int visibility);

	public void setVoiceVisibility(int visibility);

	public void setImageGroupVisibility(int visibility);

	public void setPictrueVisibility(int visibility);

	public void setPictrueSecVisibility(int visibility);

	public void setPictrueThridVisibility(int visibility);

	public void setPictureNumber(int num);

	public void setVideoIconVisibility(int visibility);

	public void setAudioPlayerUUID(String uuid);

}
