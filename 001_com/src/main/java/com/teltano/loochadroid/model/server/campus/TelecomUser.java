/*
 * Holds one user's entry in an activity as parsed from server JSON, with unknown fields ignored,
 * alongside the nested UserEntity profile. Most counters arrive and are kept as strings.
 * getUploadCount, plusUploadCount and minusUploadCount parse them with ConvertUtil and write
 * updated values back as decimal strings. Identity is activity_user_id: getId exposes it to
 * ServerEntity and equals compares it first, falling back to the nested entity when both ids are
 * null.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.HashUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomUser implements ServerEntity<String> {
    public static final int JUDGE_FLAG_CAN_NOT_JUDGE = 0;
    public static final int JUDGE_FLAG_NOT_JUDGE = 1;
    public static final int JUDGE_FLAG_HAS_JUDGE = 2;
    public UserEntity entity;
    public String activity_vote_flag;
    public String gender;
    public String depart_name;
    public String school_name;
    public String area_name;
    public String count1;
    public String count2;
    public String show_name;
    public String declaration;
    public String attribute;

    public String activity_user_id;
    public String activity_id;
    public long enroll_time;

    public String round;
    public String activity_round;

    public String activity_type;

    public String level;

    public String follow_flag;
    public String follow_count;

    public String vote_count;
    public String image_count;
    public String leave_count;
    public String video_count;
    public String gift_count;
    public String music_count;
    public String music_share_count;
    public String music_message_id;
    public String music_name;

    public String judgeFlag;
    public String judgedCount;

    public String rank;

    /**
     * Boxed so an absent JSON value is representable; callers read it through isOriginal(), which
     * treats only a converted value of 1 as true.
     */
    public Integer isOriginal;

    /**
     * Always reports "false", so these entries are never marked disabled through ServerEntity.
     */
    @Override
    public String getDisabled() {
        return String.valueOf(false);
    }

    /**
     * Identity for ServerEntity is activity_user_id, not anything inside entity; it can be null, a
     * case equals handles separately.
     */
    @Override
    public String getId() {
        return activity_user_id;
    }


    public boolean isOriginal() {
        return ConvertUtil.returnInt(isOriginal) == 1;
    }

    /**
     * Boxed like isOriginal; getCredits converts it through ConvertUtil.returnInt rather than
     * unboxing directly.
     */
    public Integer credits;

    public int getCredits() {
        return ConvertUtil.returnInt(credits);
    }

    @Override
    public int hashCode() {
        HashUtil.appendHash(23, activity_user_id);
        HashUtil.appendHash(23, entity);
        return 23;
    }

    /**
     * With a non-null id, equality is string equality of the ids alone. With a null id, the other
     * object must also have a null id, and then the nested entity objects decide, with two null
     * entities counting as equal. A null id against a non-null one, or any object that is not a
     * TelecomUser, gives false.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof TelecomUser) {
            if (this.getId() == null) {
                if (((TelecomUser) object).getId() == null) {
                    if (this.entity != null) {
                        return this.entity.equals(((TelecomUser) object).entity);
                    } else {
                        return ((TelecomUser) object).entity == null;
                    }
                }
            } else {
                return this.getId().equals(((TelecomUser) object).getId());
            }
        }
        return false;
    }

    /**
     * Type 2 counts only music_count. Any other type adds each of the music, image and video
     * counts whose ActivityProcessor predicate matches, so a type matching both image and video,
     * with image_count "3" and video_count "2", yields 5.
     */
    public int getUploadCount(int activityType) {
        int result = 0;
        if (activityType == 2) {
            result = ConvertUtil.stringToInt(music_count);
        } else {
            if (ActivityProcessor.isMusicType(activityType)) {
                result += ConvertUtil.stringToInt(music_count);
            }
            if (ActivityProcessor.isImageType(activityType)) {
                result = result + ConvertUtil.stringToInt(image_count);
            }
            if (ActivityProcessor.isVideoType(activityType)) {
                result = result + ConvertUtil.stringToInt(video_count);
            }
        }
        return result;
    }

    /**
     * Unlike getUploadCount, only the first matching category in the order music, image, video is
     * changed; e.g. music_count "4" becomes "5". A type matching none leaves every count
     * untouched.
     */
    public void plusUploadCount(int activityType) {
        if (ActivityProcessor.isMusicType(activityType)) {
            music_count = String.valueOf(ConvertUtil.stringToInt(music_count) + 1);
        } else if (ActivityProcessor.isImageType(activityType)) {
            image_count = String.valueOf(ConvertUtil.stringToInt(image_count) + 1);
        } else if (ActivityProcessor.isVideoType(activityType)) {
            video_count = String.valueOf(ConvertUtil.stringToInt(video_count) + 1);
        }
    }

    /**
     * Mirrors plusUploadCount with the same music, image, video precedence, subtracting one from
     * the first matching count.
     */
    public void minusUploadCount(int activityType) {
        if (ActivityProcessor.isMusicType(activityType)) {
            music_count = String.valueOf(ConvertUtil.stringToInt(music_count) - 1);
        } else if (ActivityProcessor.isImageType(activityType)) {
            image_count = String.valueOf(ConvertUtil.stringToInt(image_count) - 1);
        } else if (ActivityProcessor.isVideoType(activityType)) {
            video_count = String.valueOf(ConvertUtil.stringToInt(video_count) - 1);
        }
    }

    public String getActivity_user_id() {
        return activity_user_id;
    }

    public String getActivity_vote_flag() {
        return activity_vote_flag;
    }

    public String getDeclaration() {
        return declaration;
    }

    public String getDepart_name() {
        return depart_name;
    }

    public UserEntity getEntity() {
        return entity;
    }

    public String getFollow_count() {
        return follow_count;
    }

    public String getFollow_flag() {
        return follow_flag;
    }

    public String getGender() {
        return gender;
    }

    public String getMusic_message_id() {
        return music_message_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setDeclaration(String declaration) {
        this.declaration = declaration;
    }

    public void setFollow_count(String follow_count) {
        this.follow_count = follow_count;
    }

    public void setFollow_flag(String follow_flag) {
        this.follow_flag = follow_flag;
    }

    public void setVote_count(String vote_count) {
        this.vote_count = vote_count;
    }
}
