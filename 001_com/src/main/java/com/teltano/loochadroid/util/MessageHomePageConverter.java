/*
 * Maps a cached speak message to a NewHomePage feed item. Message types 9, 10 and 8 read user,
 * cover or room data from the first entry of message.list, so that list must be non-empty for
 * them, while adverts and every other message read the message's own getters. The first four
 * branches use fixed width and height strings; the last uses the source size.
 */
package com.teltano.loochadroid.util;

import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.model.server.campus.NewHomePage;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.model.server.campus.UserMessage;
import com.teltano.loochadroid.utils.ConvertUtil;

public class MessageHomePageConverter {

	public static NewHomePage toHomePage(CacheSpeakMessage message){
		NewHomePage homePage = new NewHomePage();
		// Type 9 reuses list entry fields in other roles: birthday is parsed into time, distance
		// becomes src and sex becomes the pc string.
		if(message.getType()==9){
			homePage.id = message.id;
			homePage.width = String.valueOf(100);
			homePage.height = String.valueOf(100);
			homePage.time  = ConvertUtil.stringToLong(message.list.get(0).birthday);
			homePage.src = message.list.get(0).distance;
			homePage.pc = String.valueOf(message.list.get(0).sex);
			homePage.entity = new UserInfo();
			homePage.entity.id = message.list.get(0).id;
			homePage.entity.name =message.list.get(0).name;
			homePage.entity.avatar  = message.list.get(0).avatar;
			homePage.entity.schoolName = message.list.get(0).school_name;
			homePage.mtype = -1027;
		}else if(message.getType()==10){
			homePage.id = message.id;
			homePage.width = String.valueOf(1000);
			homePage.height = String.valueOf(1000);
			homePage.time = message.time;
			homePage.entity = new UserInfo();
			homePage.src = message.list.get(0).cover;
			homePage.entity.id = message.list.get(0).id;
			homePage.entity.name = message.list.get(0).name;
			homePage.entity.avatar = message.list.get(0).avatar;
			homePage.entity.schoolName = message.list.get(0).school_name;
			homePage.mtype = 90003101L;
			homePage.ownerId = String.valueOf(message.list.get(0).id);
		}else if(message.getType()==8){
			homePage.id = message.id;
			homePage.width = String.valueOf(1000);
			homePage.height = String.valueOf(800);
			homePage.time = message.time;
			homePage.entity = new UserInfo();
			homePage.entity.id = message.list.get(0).id;
			homePage.entity.name = message.list.get(0).name;
			homePage.entity.avatar = message.list.get(0).avatar;
			homePage.entity.schoolName = message.list.get(0).school_name;
			homePage.mtype = 120006401L;
			homePage.m = message.list.get(0).title;
			homePage.src = message.list.get(0).cover;
			homePage.ownerId = String.valueOf(message.list.get(0).roomId);
			homePage.adType = message.list.get(0).userNum;
			homePage.type =3;
			homePage.pc = String.valueOf(message.likeCount);
			homePage.cc = String.valueOf(message.commendCount);
			homePage.vc = String.valueOf(message.viewCount);
			homePage.newflag = String.valueOf(0);
			homePage.value = String.valueOf(1);
			homePage.picCount = String.valueOf(1);
		}else if(message.isAdvert()){//广告
			homePage.type =0;
			homePage.id = message.id;
			homePage.src = message.getBigImgUrl();
			homePage.adType = message.getSpaceOwnerId();
			homePage.redirect = message.redirect;
			homePage.width = String.valueOf(100);
			homePage.height = String.valueOf(100);
			homePage.time = message.time;
			// The title prefers the message text and falls back to getTitle when that text is
			// empty.
			homePage.title = TextUtils.isEmpty(message.getMessage())?message.getTitle():message.getMessage();

			homePage.entity = new UserInfo();
			// A userId for which stringToLong with default 0 returns 0 is stored as "-1".
			homePage.entity.id = ConvertUtil.stringToLong(message.userId,0L)==0L?"-1":message.userId;
			homePage.entity.name = message.getName();
			homePage.entity.avatar = message.getAvatar();
			homePage.entity.schoolName = message.getDesc();
			homePage.ownerId = message.msgId;
			homePage.mtype = 100003102L;
		}else{
			homePage.id = message.msgId;
			homePage.src = message.getBigImgUrl();
			homePage.width = String.valueOf(message.getSrcW());
			homePage.height = String.valueOf(message.getSrcH());
			homePage.time = message.time;
			homePage.value = message.getClassifyId();
			homePage.video = message.getTag();
			homePage.entity = new UserInfo();
			homePage.entity.id = message.userId;
			homePage.entity.name = message.getName();
			homePage.entity.avatar = message.getAvatar();
			homePage.entity.schoolName = message.getDesc();
			homePage.ownerId = message.getSpaceOwnerId();
			homePage.pc = String.valueOf(message.likeCount);
			homePage.cc = String.valueOf(message.commendCount);
			homePage.vc = String.valueOf(message.viewCount);
			homePage.m = message.getMessage();
			homePage.picCount = String.valueOf(message.getPhotoCount());
			homePage.mtype = message.getMType().intValue();
			// Media type 5 gives type 8, 4 gives 16 and 6 gives 256, and anything else gives 2;
			// these are separate bits, so the gif bit 4 can be ORed in below.
			if(message.mediaContent.mediaType.intValue()==5){
				homePage.type = 8L;
			}else if(message.mediaContent.mediaType.intValue()==4){
				homePage.type = 16L;
			}else if(message.mediaContent.mediaType.intValue()==6) {
				homePage.type = 256L;
			}else{
				homePage.type = 2L;
			}

			if(!TextUtils.isEmpty(message.mediaContent.photo_1_url)){
				String mediaUrl = message.mediaContent.photo_1_url.toLowerCase();
				// A URL ending in ".gif" adds bit 4 and appends ".jpg" to src, so type 2 becomes
				// 6. A URL such as "a.gif.png" loses its last four characters, leaving "a.gif",
				// which also adds bit 4 but leaves src unchanged.
				if(mediaUrl.endsWith(".gif")){
					homePage.type = homePage.type | 4L;
					homePage.src = message.getBigImgUrl() + ".jpg";
				}
				else if(mediaUrl.length() > 4 && mediaUrl.substring(0, mediaUrl.length() - 4).endsWith(".gif")){
					homePage.type = homePage.type | 4L;
				}
			}
		}
		return homePage;
	}
}
