/*
 * Models one message attachment whose type field carries one of the ATTACH codes. copy makes a
 * shallow duplicate, and removeNoNeedSendField drops link for image-like and video bits.
 * getContentObject turns image, GIF, ATTACH_SNAPCHAT_IMG, voice, audio and video attachments into
 * a SyncFile with JSON metadata, or returns the text m for a plain message.
 */
package com.teltano.loochadroid.model.server;

import android.text.TextUtils;

import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MAttach implements Serializable {
    /**
     * Tested bit by bit in removeNoNeedSendField but by exact value in getContentObject; a
     * combined value such as ATTACH_IMG | ATTACH_LINK (34) loses its link and yields no content
     * object.
     */
    public long type;
    public String m;
    public String link;
    public String redirect;
    public String title;
    public String width;
    public String height;
    public String id;
    public String src;
    public String video;
    public String duration;
    public String name;
    public ArrayList<String> options;
    public List<Long> ids;
    public String school;
    //todo 这里要删除的
    @Deprecated
    public String localUri;

    /**
     * In two's complement, -1 and -2 both have the ATTACH_IMG bit set, so removeNoNeedSendField
     * clears link for these codes too.
     */
    public static final long ATTACH_BOUNS_MESSAGE = -1;                              //奖学金消息
    public static final long ATTACH_MESSAGE_DELETE = -2;                     //消息删除
    public static final long ATTACH_MSG = 1;
    public static final long ATTACH_IMG = 1 << 1;
    public static final long ATTACH_GIF = 1 << 2;
    public static final long ATTACH_VIDEO = 1 << 3;
    public static final long ATTACH_AUDIO = 1 << 4;
    public static final long ATTACH_LINK = 1 << 5;
    public static final long ATTACH_REDIRECT = 1 << 6;
    public static final long ATTACH_TITLE = 1 << 7;
    public static final long ATTACH_TRICKS = 1 << 9;
    public static final long ATTACH_CONCATS = 1 << 10;
    public static final long ATTACH_VOICE = 1 << 8;
    public static final long ATTACH_DYNAMIC_EMOJI = 1 << 11;
    public static final long ATTACH_FUZZY_AVATER_REQ = 1 << 12;
    public static final long ATTACH_FUZZY_AVATER_RES = 1 << 13;
    public static final long ATTACH_SNAPCHAT_IMG = 1 << 14;                          //阅后即焚图片
    public static final long ATTACH_MICRO_VIDEO = 1 << 15;                           //微视频
    public static final long ATTACH_BONUS = 1 << 16;                                 //红包消息
    public static final long ATTACH_COMMUNITY_TASK = 1 << 17;                        //校外任务消息
    public static final long ATTACH_CUSTOM_EMOJI = 1 << 19;                          //自定义表情消息

    public MAttach(){}

    /**
     * Shallow copy: ids and options are shared with the original, so changing either list changes
     * both objects.
     */
    public MAttach copy(){
        MAttach attach = new MAttach();
        attach.type = type;
        attach.id = id;
        attach.m = m;
        attach.src = src;
        attach.width = width;
        attach.height = height;
        attach.duration = duration;
        attach.video = video;
        attach.ids = ids;
        attach.link = link;
        attach.redirect = redirect;
        attach.title = title;
        attach.name = name;
        attach.options = options;
        attach.school = school;
        attach.localUri = localUri;
        return attach;
    }

    /**
     * The mask test means mixed values also match; ATTACH_IMG | ATTACH_MSG, which is 3, loses its
     * link as well.
     */
    public void removeNoNeedSendField(){
        if((type & ATTACH_IMG) != 0 || (type & ATTACH_GIF) != 0 || (type & ATTACH_VIDEO) != 0 ||
                (type & ATTACH_SNAPCHAT_IMG) != 0) link = null;
    }
    public Object getContentObject(){
        Object result = null;

        // Type 3 is ATTACH_MSG | ATTACH_IMG and takes the image path. ATTACH_SNAPCHAT_IMG gets
        // SyncFile type 1000 and the other image kinds get 3.
        if(type == ATTACH_IMG || type == ATTACH_GIF || type == ATTACH_SNAPCHAT_IMG || type == 3){
            SyncFile file = new SyncFile();
            file.type = String.valueOf(type == ATTACH_SNAPCHAT_IMG ? 1000 : 3);
            // localUri is used when set; otherwise src serves as both the local and the remote
            // path.
            file.local_uri = TextUtils.isEmpty(localUri) ? src : localUri;
            file.uri = src;
            // sub_uri is link if present, else src, with ".jpg" appended when
            // FileUtils.isMediaFile returns false. For example, such a src "a/b" gives "a/b.jpg".
            // An empty src leaves sub_uri unset.
            if(!TextUtils.isEmpty(src)){
                if(!TextUtils.isEmpty(link)){
                    file.sub_uri = link;
                } else {
                    if(!FileUtils.isMediaFile(src)){
                        file.sub_uri = src + ".jpg";
                    } else {
                        file.sub_uri = src;
                    }
                }
            }
            file.name = name;
            file.file_id = id;
            FileMetaData metaData = new FileMetaData();
            // gifFlag is true only for an exact ATTACH_GIF type. Width and height fill both the
            // source and the thumbnail sizes.
            metaData.gifFlag = type == ATTACH_GIF;
            metaData.srcWidth = ConvertUtil.stringToInt(width);
            metaData.srcHeight =ConvertUtil.stringToInt(height);
            metaData.thumbnailWidth = ConvertUtil.stringToInt(width);
            metaData.thumbnailHeight = ConvertUtil.stringToInt(height);
            file.meta_data = metaData.toJson();
            result = file;
        } else if(type == ATTACH_VOICE || type == ATTACH_AUDIO){
            SyncFile file = new SyncFile();
            // Voice maps to SyncFile type 6 and audio to 4. Unlike the image branch, sub_uri here
            // ignores link.
            file.type = String.valueOf(type == ATTACH_VOICE ? 6 : 4);
            file.local_uri = TextUtils.isEmpty(localUri) ? src : localUri;
            file.uri = src;
            if(!TextUtils.isEmpty(src)){
                if(!FileUtils.isMediaFile(src)){
                    file.sub_uri = src + ".jpg";
                } else {
                    file.sub_uri = src;
                }
            }
            file.name = name;
            file.file_id = id;
            FileMetaData metaData = new FileMetaData();
            // Duration is parsed as an int here but with stringToLong in the video branch.
            metaData.duration = ConvertUtil.stringToInt(duration);
            file.meta_data = metaData.toJson();
            result = file;
        } else if(type == ATTACH_VIDEO){
            SyncFile file = new SyncFile();
            file.type =  String.valueOf(5);
            file.local_uri = TextUtils.isEmpty(localUri) ? src : localUri;
            file.uri = src;
            if(!TextUtils.isEmpty(src)){
                if(!TextUtils.isEmpty(link)){
                    file.sub_uri = link;
                } else {
                    if(!FileUtils.isMediaFile(src)){
                        file.sub_uri = src + ".jpg";
                    } else {
                        file.sub_uri = src;
                    }
                }
            }
            file.name = name;
            file.file_id = id;
            FileMetaData metaData = new FileMetaData();
            metaData.duration = ConvertUtil.stringToLong(duration);
            file.meta_data = metaData.toJson();
            result = file;
        } else if(type == ATTACH_MSG){
            result = m;
        }
        return  result;
    }





}
