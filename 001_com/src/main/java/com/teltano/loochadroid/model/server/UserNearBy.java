/*
 * Models a nearby user from the server, extending UserEntity with location, school and greeting
 * fields, and renders those fields as colored text for two list adapters. Each text method builds
 * a SpannableStringBuilder on its first call and keeps it in its own cache field. The from field
 * and the data must therefore be set before the first call, because later changes are not
 * reflected. Distance comes either from the server's distance string or from getSpaceBetween,
 * which measures from x and y and remembers the last target. Whether location is shown depends on
 * from and a stored hide-location preference.
 */
package com.teltano.loochadroid.model.server;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.NearByPresenterImpl;
import com.teltano.loochadroid.campuscloud.ui.adapter.SearchFriendCommonAdapter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.adapter.UserCommAdapter;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.SystemUtil;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserNearBy extends UserEntity implements SearchFriendCommonAdapter.FriendItem, UserCommAdapter.UserCommDisplayable {
    private static final long serialVersionUID = 1L;
    /**
     * Meters as text, parsed with ConvertUtil.stringToDouble; null or empty means unknown and
     * selects the placeholder or null branches below.
     */
    public String distance/* 距离user(m) */;
    public String time/* 时间 */;
    public String mId;
    public String x/* 经度 */;
    public String y/* 纬度 */;
    public String school_name;//学校名称
    public String depart_name;//系部
    public String signature;//个性签名
    public String audio;//语音签名
    public String praise_count;//点赞数
    public int sex;//性别

    public String birthday;//生日
    public int type;//招呼的类型  1：群招呼  2：单个招呼
    /**
     * Cache for getMessage.
     */
    @Deprecated
    private SpannableStringBuilder msp;
    /**
     * Cache for getDescription.
     */
    @Deprecated
    private SpannableStringBuilder des;
    /** Cache for getMsg. */
    private SpannableStringBuilder msgCache;
    /** Cache for getUserName. */
    private SpannableStringBuilder nameCache;
    /**
     * Created lazily by getCacheUser from this object and reused afterwards.
     */
    @Deprecated
    private CacheUser user;

    private LatLng tag;//标记，用于实现根据坐标点计算距离的算法
    private double spaceBetweenTag = -1;//缓存的距离，-1 表示尚未计算


    /**
     * Values of the type field: group greeting and single greeting.
     */
    public final static int TYPE_ACCOST_MULTI = 1;
    public final static int TYPE_ACCOST_SINGLE = 2;

    /**
     * Values for the from field below; FROM_DEFAULT equals its initial -1.
     */
    public final static int FROM_DEFAULT = -1;
    public final static int FROM_ADD_FRIEND = 10;
    public final static int NEAR_BY_PERSON = 0;
    public final static int NEW_PERSON = 1;

    /**
     * Returns the distance in meters from target to this user's point, built as LatLng(y, x) with
     * latitude first. It is recomputed only when no target is cached, the target's coordinates
     * differ exactly, or the cache still holds -1; otherwise the stored value is returned. The int
     * cast truncates to whole meters, e.g. 152.8 becomes 152.0.
     */
    public double getSpaceBetween(LatLng target) {
        if (tag == null || tag.latitude != target.latitude || tag.longitude != target.longitude || spaceBetweenTag == -1) {
            spaceBetweenTag = (int) DistanceUtil.getDistance(target, new LatLng(ConvertUtil.stringToDouble(y), ConvertUtil.stringToDouble(x)));
            // Keeps the target reference, so a later call with equal coordinates reuses the cached
            // distance.
            tag = target;
        }
        return spaceBetweenTag;
    }

    //附近的人，记录调用该类的对象
    public int from = -1;

    @Override
    public SpannableStringBuilder getMessage() {
        // The cached text is returned as is, even if school, department, from or distance changed
        // after it was built.
        if (msp != null) return msp;
        final Resources res = LoochaApplication.getInstance().getResources();
        String schoolName = null;
        // A null or empty school name shows the placeholder string in the unmarked color.
        if (TextUtils.isEmpty(school_name)) {
            schoolName = res.getString(R.string.str_unwrite_school);
            msp = new SpannableStringBuilder(schoolName);
            msp.setSpan(new ForegroundColorSpan(res.getColor(R.color.search_friend_text_unmarked)), 0, schoolName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            schoolName = school_name;
            if (!TextUtils.isEmpty(depart_name)) {
                // For school "A" and department "B" the text becomes "A(B)"; an empty department
                // leaves just "A".
                schoolName += "(" + depart_name + ")";
            }
            msp = new SpannableStringBuilder(schoolName);
            // The marked color is applied only on the add-friend screen or when the distance is
            // unknown; otherwise the text carries no color span.
            if (from == FROM_ADD_FRIEND || TextUtils.isEmpty(distance)) {
                msp.setSpan(new ForegroundColorSpan(res.getColor(R.color.search_friend_text_marked)), 0, schoolName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return msp;
    }

    @Override
    public SpannableStringBuilder getDescription() {
        // Checked before the cache so that turning on the hide-location preference also hides an
        // already built description; the preference is read on every call.
        if (from == FROM_ADD_FRIEND && SystemUtil.getBooleanPreference(LoochaApplication.getInstance(), CampusSettings.KEY_HIDE_LOCATION)) {
            return null;
        }
        if (des != null) return des;
        String content;
        // An unknown distance gives the placeholder text without color.
        if (TextUtils.isEmpty(distance)) {
            content = LoochaApplication.getInstance().getString(R.string.str_unwrite_location);
            des = new SpannableStringBuilder(content);
        } else {
            double disatance_ = ConvertUtil.stringToDouble(distance);
            content = SearchFriendCommonAdapter.formatDistance(disatance_);
            des = new SpannableStringBuilder(content);
            // Colored in every case except the add-friend screen.
            if (from != FROM_ADD_FRIEND) {
                des.setSpan(new ForegroundColorSpan(LoochaApplication.getInstance().getResources().getColor(R.color.search_friend_text_marked)),
                        0, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return des;
    }

    @Override
    public int getGender() {
        return sex;
    }

    @Override
    public boolean isShowHeartDistance() {
        // Passes latitude (y) and then longitude (x), the same order getSpaceBetween uses.
        return NearByPresenterImpl.isShowHeartDistance(ConvertUtil.stringToDouble(y), ConvertUtil.stringToDouble(x));
    }

    @Override
    public boolean isShowLocaiton() {
        // The inverse of the condition that makes getDescription return null: false only on the
        // add-friend screen with the hide-location preference on.
        return from != FROM_ADD_FRIEND || !SystemUtil.getBooleanPreference(LoochaApplication.getInstance(), CampusSettings.KEY_HIDE_LOCATION);
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    // ===========================================================
    // 通用好友显示接口
    // ===========================================================
    @Override
    public CacheUser getCacheUser() {
        // Built once from this object and reused on every later call.
        if (user == null) {
            user = new CacheUser(this);
        }
        return user;
    }

    @Override
    public SpannableStringBuilder getMsg() {
        // An empty distance returns null without caching, so a later call checks distance again;
        // once built, the value is kept even if distance changes.
        if (msgCache != null) return msgCache;
        if (TextUtils.isEmpty(distance)) {
            return null;
        }
        final Resources res = LoochaApplication.getInstance().getResources();
        String dis = SearchFriendCommonAdapter.formatDistance(ConvertUtil.stringToDouble(distance));
        msgCache = new SpannableStringBuilder(dis);
        msgCache.setSpan(new ForegroundColorSpan(res.getColor(com.teltano.loochadroid.R.color.color_main_percent)), 0, dis.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return msgCache;
    }

    @Override
    public SpannableStringBuilder getUserName() {
        // Cached like the other texts: the display name from getCacheUser, colored black.
        if (nameCache != null) return nameCache;
        final Resources res = LoochaApplication.getInstance().getResources();
        String content = getCacheUser().getDisplayName();
        nameCache = new SpannableStringBuilder(content);
        nameCache.setSpan(new ForegroundColorSpan(res.getColor(com.teltano.loochadroid.R.color.black)), 0, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return nameCache;
    }

    public String getAudio() {
        return audio;
    }

    public String getSchool_name() {
        return school_name;
    }

    public int getType() {
        return type;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Row id of the user in the local nearby table. */
    @JsonIgnore
    public int userNearById;

    public int getUserNearById() {
        return userNearById;
    }

    public void setUserNearById(int userNearById) {
        this.userNearById = userNearById;
    }

    /**
     * Does not clear des or msgCache, so distance text that is already built stays as it was.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }
}
