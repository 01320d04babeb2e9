/*
 * Turns a cached CacheSpeakMessage into a NewHomePage feed item, picking a branch by message type
 * in a fixed order: 9, 10, 8, adverts, then everything else. Every branch fills the id, size and
 * time fields, a fresh UserInfo entity and an mtype code. Types 9, 10 and 8 copy their data from
 * the first element of list. The fallback branch builds the type bitmask from
 * mediaContent.mediaType and then adjusts it, and src, for gif photos.
 */
package com.teltano.loochadroid.util;

import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.model.server.campus.NewHomePage;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CacheMessageConverter {
    /**
     * Branches 9, 10 and 8 read list.get(0), so an empty list throws there. isAdvert is consulted
     * only when the type is none of 9, 10 or 8.
     */
    public static NewHomePage toHomePage(CacheSpeakMessage cacheSpeakMessage) {
        NewHomePage newHomePage = new NewHomePage();
        if (cacheSpeakMessage.getType() == 9) {
            newHomePage.id = cacheSpeakMessage.id;
            newHomePage.width = "1000";
            newHomePage.height = "1000";
            // For type 9 the time is parsed from the first entry's birthday string, src comes from
            // its distance field and pc from its sex field.
            newHomePage.time = ConvertUtil.stringToLong(cacheSpeakMessage.list.get(0).birthday);
            newHomePage.src = cacheSpeakMessage.list.get(0).distance;
            newHomePage.pc = String.valueOf(cacheSpeakMessage.list.get(0).sex);
            newHomePage.entity = new UserInfo();
            newHomePage.entity.id = cacheSpeakMessage.list.get(0).id;
            newHomePage.entity.name = cacheSpeakMessage.list.get(0).name;
            // A non-empty cover wins over avatar. For example, cover "" with avatar "a.png" gives
            // "a.png".
            newHomePage.entity.avatar = TextUtils.isEmpty(cacheSpeakMessage.list.get(0).cover) ? cacheSpeakMessage.list.get(0).avatar : cacheSpeakMessage.list.get(0).cover;
            newHomePage.entity.schoolName = cacheSpeakMessage.list.get(0).school_name;
            newHomePage.mtype = -1027L;
        } else if (cacheSpeakMessage.getType() == 10) {
            newHomePage.id = cacheSpeakMessage.id;
            newHomePage.width = "1000";
            newHomePage.height = "1000";
            newHomePage.time = cacheSpeakMessage.time;
            newHomePage.entity = new UserInfo();
            newHomePage.src = cacheSpeakMessage.list.get(0).cover;
            newHomePage.entity.id = cacheSpeakMessage.list.get(0).id;
            newHomePage.entity.name = cacheSpeakMessage.list.get(0).name;
            newHomePage.entity.avatar = cacheSpeakMessage.list.get(0).avatar;
            newHomePage.entity.schoolName = cacheSpeakMessage.list.get(0).school_name;
            newHomePage.mtype = 90003101;
            newHomePage.ownerId = String.valueOf(cacheSpeakMessage.list.get(0).id);
        } else if (cacheSpeakMessage.getType() == 8) {
            newHomePage.id = cacheSpeakMessage.id;
            newHomePage.width = "1000";
            newHomePage.height = "800";
            newHomePage.time = cacheSpeakMessage.time;
            newHomePage.entity = new UserInfo();
            newHomePage.entity.id = cacheSpeakMessage.list.get(0).id;
            newHomePage.entity.name = cacheSpeakMessage.list.get(0).name;
            newHomePage.entity.avatar = cacheSpeakMessage.list.get(0).avatar;
            newHomePage.entity.schoolName = cacheSpeakMessage.list.get(0).school_name;
            newHomePage.mtype = 120006401L;
            newHomePage.m = cacheSpeakMessage.list.get(0).title;
            newHomePage.src = cacheSpeakMessage.list.get(0).cover;
            // For type 8, ownerId carries the first entry's roomId rather than a user id, and
            // adType carries its userNum.
            newHomePage.ownerId = String.valueOf(cacheSpeakMessage.list.get(0).roomId);
            newHomePage.adType = cacheSpeakMessage.list.get(0).userNum;
            newHomePage.type = 3L;
            newHomePage.pc = String.valueOf(cacheSpeakMessage.likeCount);
            newHomePage.cc = String.valueOf(cacheSpeakMessage.commendCount);
            newHomePage.vc = String.valueOf(cacheSpeakMessage.viewCount);
            newHomePage.newflag = "0";
            newHomePage.value = "1";
            newHomePage.picCount = "1";
        } else if (cacheSpeakMessage.isAdvert()) {
            newHomePage.type = 0;
            newHomePage.id = cacheSpeakMessage.id;
            newHomePage.src = cacheSpeakMessage.getBigImgUrl();
            newHomePage.adType = cacheSpeakMessage.getSpaceOwnerId();
            newHomePage.redirect = cacheSpeakMessage.redirect;
            newHomePage.width = "100";
            newHomePage.height = "100";
            newHomePage.time = cacheSpeakMessage.time;
            newHomePage.title = TextUtils.isEmpty(cacheSpeakMessage.getMessage()) ? cacheSpeakMessage.getTitle() : cacheSpeakMessage.getMessage();
            newHomePage.entity = new UserInfo();
            // A userId that ConvertUtil.stringToLong turns into 0, with 0 given as its default, is
            // replaced by "-1". Any other value is kept as the original string.
            newHomePage.entity.id = ConvertUtil.stringToLong(cacheSpeakMessage.userId, 0L) == 0 ? "-1" : cacheSpeakMessage.userId;
            newHomePage.entity.name = cacheSpeakMessage.getName();
            newHomePage.entity.avatar = cacheSpeakMessage.getAvatar();
            newHomePage.entity.schoolName = cacheSpeakMessage.getDesc();
            newHomePage.ownerId = cacheSpeakMessage.msgId;
            newHomePage.mtype = 100003102;
        } else {
            // Unlike the typed branches, the fallback uses msgId as the item id. Its width and
            // height come from the message's own size strings.
            newHomePage.id = cacheSpeakMessage.msgId;
            newHomePage.src = cacheSpeakMessage.getBigImgUrl();
            newHomePage.width = cacheSpeakMessage.getSrcWStr();
            newHomePage.height = cacheSpeakMessage.getSrcHStr();
            newHomePage.time = cacheSpeakMessage.time;
            newHomePage.value = cacheSpeakMessage.getClassifyId();
            newHomePage.video = cacheSpeakMessage.getTag();
            newHomePage.entity = new UserInfo();
            newHomePage.entity.id = cacheSpeakMessage.userId;
            newHomePage.entity.name = cacheSpeakMessage.getName();
            newHomePage.entity.avatar = cacheSpeakMessage.getAvatar();
            newHomePage.entity.schoolName = cacheSpeakMessage.getDesc();
            newHomePage.ownerId = cacheSpeakMessage.getSpaceOwnerId();
            newHomePage.pc = String.valueOf(cacheSpeakMessage.likeCount);
            newHomePage.cc = String.valueOf(cacheSpeakMessage.commendCount);
            newHomePage.vc = String.valueOf(cacheSpeakMessage.viewCount);
            newHomePage.m = cacheSpeakMessage.getMessage();
            newHomePage.picCount = String.valueOf(cacheSpeakMessage.getPhotoCount());
            // The code from here on dereferences mediaContent, so the fallback needs it non-null.
            newHomePage.mtype = cacheSpeakMessage.getMType().intValue();
            // mediaType 5 gives 8, 4 gives 16, 6 gives 256 and anything else gives 2. These are
            // single bits, so the gif bit 4 can be OR-ed in below.
            if (cacheSpeakMessage.mediaContent.mediaType == 5) {
                newHomePage.type = 8L;
            } else if (cacheSpeakMessage.mediaContent.mediaType == 4) {
                newHomePage.type = 16L;
            } else if (cacheSpeakMessage.mediaContent.mediaType == 6) {
                newHomePage.type = 256L;
            } else {
                newHomePage.type = 2L;
            }

            if (!TextUtils.isEmpty(cacheSpeakMessage.mediaContent.photo_1_url)) {
                String srcPath = cacheSpeakMessage.mediaContent.photo_1_url;
                if (srcPath.endsWith(".gif")) {
                    //如果有gif图片，就加4(2+4=6)，就是图片+动图类型
                    newHomePage.type |= 4L;
                    // A photo URL ending in ".gif" adds bit 4 and appends ".jpg" to the big image
                    // URL. For example, "p.gif" with mediaType 1 gives type 2|4 = 6 and src
                    // getBigImgUrl()+".jpg".
                    newHomePage.src=cacheSpeakMessage.getBigImgUrl()+".jpg";
                } else if (srcPath.length() > 4 && srcPath.substring(0, srcPath.length() - 4).endsWith(".gif")) {
                    newHomePage.type |= 4L;
                }
                else if(newHomePage.type!=8L&&!cacheSpeakMessage.getBigImgUrl().endsWith(".jpg.jpg")) {
                    newHomePage.src = cacheSpeakMessage.getBigImgUrl() + ".jpg";
                }
            }
        }
        return newHomePage;
    }
}
