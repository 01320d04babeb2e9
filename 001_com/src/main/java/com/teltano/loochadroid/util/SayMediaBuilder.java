/*
 * Folds a message's content list into one SayMedia. The last text item becomes the message and
 * photos are collected. One attached video, audio or recording becomes the main media, each read
 * through meta_data JSON parsed into FileMetaData.
 */
package com.teltano.loochadroid.util;

import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SayMedia;
import com.teltano.loochadroid.model.server.campus.SayPhoto;
import com.teltano.loochadroid.utils.JsonUtil;

import java.util.List;
import java.util.Vector;

public class SayMediaBuilder {

	private static SayMedia toAudioMedia(SyncFile localData) throws Exception{
		SayMedia media=new SayMedia();		
		media.name=localData.name;
		media.type=4;
		media.url=localData.uri;
		FileMetaData object= JsonUtil.getObject(localData.meta_data,FileMetaData.class);
		media.duration= String.valueOf(object.duration);
		return media;
	}

	private static SayMedia toVideoMedia(SyncFile localData) throws Exception{
		SayMedia media=new SayMedia();
		media.url=localData.uri;
		media.type=5;
		FileMetaData object= JsonUtil.getObject(localData.meta_data,FileMetaData.class);
		media.srcH= String.valueOf(object.srcHeight);
		media.srcW= String.valueOf(object.srcWidth);
		return media;
	}

	private static SayMedia toRecordMedia(SyncFile localData) throws Exception{
		SayMedia media = new SayMedia();
		media.type = 6;
		media.url = localData.uri;
		FileMetaData object= JsonUtil.getObject(localData.meta_data,FileMetaData.class);
		media.duration= String.valueOf(object.duration);
		return media;
	}

	private static SayPhoto toPhoto(SyncFile localData) throws Exception{
		SayPhoto photo=new SayPhoto();
		photo.src=localData.uri;
		FileMetaData object= JsonUtil.getObject(localData.meta_data,FileMetaData.class);
		photo.srcH= String.valueOf(object.srcHeight);
		photo.srcW= String.valueOf(object.srcWidth);
		return photo;
	}
	
	public static SayMedia buildSayMedia(List<MContent>list) throws Exception{		
		List<SayPhoto>photoList=new Vector<SayPhoto>();
		SayMedia media=null;
		String message="";
		int photoCount=0;	
		for(MContent content : list){
			// content type 7: attached file, 0: text
			if(Integer.parseInt(content.getType() )==7 ){
				SyncFile base=(SyncFile)content.getBase();
				// file types: 5 video, 4 audio, 6 recording, 3 photo
				if(Integer.parseInt(base.type)==5){
					media=toVideoMedia(base);
					// A video replaces any audio or recording already chosen and ends the scan, so
					// text and photos after it are never read.
					break;
				}else if(Integer.parseInt(base.type)==4){
					// The first audio or recording is kept; later ones are skipped.
					if(media==null){
						media=toAudioMedia(base);
					}
				}else if(Integer.parseInt(base.type)==6){
					if(media==null){
						media=toRecordMedia(base);
					}
				}
				// Only the first nine photos are stored, but all are counted: twelve photos give
				// nine entries in photos and a photoCount of 12.
				if(Integer.parseInt(base.type)==3){
					if(photoCount<9){
						photoList.add(toPhoto(base));
					}
					photoCount++;	
				}
			}
			else if(Integer.parseInt(content.getType())==0){
				// Each later text item overwrites the earlier one.
				message=content.getMessage();
			}
		}
		// With no file media a blank SayMedia is used, so an empty list yields one with photoCount
		// 0 and an empty message.
		if(media==null){
			media=new SayMedia();
		}
		if (photoCount > 0) {
			// Photo type 3 is set only when no media type was chosen, so audio plus two photos
			// stays type 4 with the photos attached.
			if (media.type==null) {
				media.type = 3;
			}
			media.photos=photoList;
		}
		media.photoCount=photoCount;
		media.message=message;
		return media;
	}
}
