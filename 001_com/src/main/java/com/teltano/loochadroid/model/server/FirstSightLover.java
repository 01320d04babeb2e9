/*
 * Jackson model of one recommended user, with constants for its numeric state and flag fields.
 * After deserialization, parserAllPhotoUrls walks photos to build allUrls and to record the cover
 * and video positions. getIndex, getVideoIndex and containsVideo then report those positions, and
 * setCoverPhoto can later move the cover. Until parserAllPhotoUrls runs, the derived fields keep
 * their defaults.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FirstSightLover extends BaseServerEntity {
    public static final int FLAG_NEWER = 1;
	public static final int FLAG_NOT_NEWER = 0;

    public static final int FLAG_WATCH_ENABLE = 1;
    public static final int FLAG_WATCH_DISABLE = 0;

	public static final int STATE_NEW = 0;
	public static final int STATE_LOVE = 1;
	public static final int STATE_HATE = 2;
	public static final int STATE_BOTH_LOVE = 3;

    //该用户主动喜欢对方，对方没有主动喜欢
    public static final int STATE_PASS = 1;
    public static final int STATE_NOT_PASS = 2;

    public static final int STATE_RECOMMEND_HOMETOWN = 1;
    public static final int STATE_RECOMMEND_SAME_SCHOOL = 4;
    public static final int STATE_RECOMMEND_NEW_USER = 2;

	public String userId;
	public String name;
	public String gender;
	public String birthday;
	public String schoolName;
    public Integer state;
    public Integer recommend;
    public Integer newFlag;
    public Integer flag;
	public String online;
    public Integer viewFlag;
	public String avatar;
	public long cityId;
	public long distance;
    public long groupId;
	public ArrayList<LoverPhoto> photos;
	public String noticeId;
	public long lastLogin;

    public LoverPhoto mCoverImg;
    /** The photos' urls in order, filled by parserAllPhotoUrls. */
    public List<String> allUrls = new ArrayList<String>();
    /**
     * Index of the cover in photos and allUrls. It stays 0 when no photo has pos 1.
     */
    public int mCoverIndex = 0;
    /**
     * Index of the last video found, 0 if none, so check containsVideo to tell "no video" from a
     * video at 0.
     */
    public int videoIndex = 0;
    boolean containsVideo = false;
    public void parserAllPhotoUrls() {
        // With null or empty photos, allUrls and the cover and video fields keep their earlier
        // values.
        if (photos == null || photos.isEmpty()) {
            return;
        }
        int size = photos.size();
        // Cleared first so that repeated calls do not append duplicate URLs.
        allUrls.clear();
        for (int i = 0; i < size; i ++) {
            LoverPhoto image = photos.get(i);
            allUrls.add(image.src);
            // Only the first photo with pos 1 becomes the cover, and only while no cover is set. A
            // cover chosen by setCoverPhoto or an earlier run is kept. For example, pos values
            // 0,1,1 give cover index 1.
            if (image.pos == 1 && mCoverImg == null) {
                mCoverImg = image;
                mCoverIndex = i;
            }
            // Later videos overwrite videoIndex, so with videos at 2 and 5 it ends as 5.
            // containsVideo is only ever set to true here.
            if (image.isVideo()) {
                containsVideo = true;
                videoIndex = i;
            }
        }
    }

    /**
     * 改变照片封面
     * @param position
     */
    public void setCoverPhoto(int position){
        // The position must be valid for photos, or get throws IndexOutOfBoundsException. allUrls
        // is not changed.
        mCoverImg = photos.get(position);
        mCoverIndex = position;
    }

    /**
     * 是否可以观看该对象所有视频
     * @return
     */
    public boolean enableWatchVideo(){
        // A null viewFlag counts as disabled. Only 1, the FLAG_WATCH_ENABLE value, returns true,
        // and the null check comes before unboxing.
        if (viewFlag != null && viewFlag == 1) {
            return true;
        }
        return false;
    }

    /**
     * 推荐的用户状态  1 家乡 2 新用户  4 同校
     * @return
     */
    public int getRecommend(){
        return ConvertUtil.returnInt(recommend);
    }

    public boolean containsVideo() {
        return containsVideo;
    }

    public int getIndex() {
        return mCoverIndex;
    }

    public int getVideoIndex() {
        return videoIndex;
    }
}
