/*
 * Describes a recommended user for two adapter item interfaces and builds the styled texts each
 * list row shows from school, department, signature and common-friend count. The texts are cached
 * in two shared fields: msp backs both getMessage and getMsg, and des backs both getDescription
 * and getUserName. Whichever method of a pair runs first therefore decides what the other returns.
 * Resources come from the application instance, so these getters need it to exist. from selects
 * the department text when it equals TYPE_FRIEND_FRIEND and the school text otherwise.
 */
package com.teltano.loochadroid.model.server.campus;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.view.PlainPresenter;
import com.teltano.loochadroid.campuscloud.ui.adapter.SearchFriendCommonAdapter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.adapter.UserCommAdapter;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendStudent extends UserEntity implements SearchFriendCommonAdapter.FriendItem, UserCommAdapter.UserItem {
    public static final long serialVersionUID = -4070841886826762070L;

    /**
     * Codes 1 to 6 that from is compared against; this class tests only TYPE_FRIEND_FRIEND.
     */
    public static final int TYPE_ADDRESS_BOOK = 1;
    public static final int TYPE_FRIEND_FRIEND = 2;
    public static final int TYPE_SCHOOL_HOME = 3;
    public static final int TYPE_SAME_DEPARTMENT = 4;
    public static final int TYPE_SAME_CITY = 5;
    public static final int TYPE_RANDOM = 6;
    /**
     * 头像或者头衔
     */
    public String type;
    /**
     * Text shown before the common-friends label in getDescription. When it is non-empty,
     * getMessage leaves the school text without a color span.
     */
    public String count;
    public boolean located;
    @Deprecated
    private CacheUser user;
    @Deprecated
    public int from;//来源

    @Deprecated
    private SpannableStringBuilder msp;
    @Deprecated
    private SpannableStringBuilder des;

    public String depart_name;
    public String school_name;
    public String gender;
    public String signature;
    public String province;

    /**
     * 显示在学生角标上显示的信息：学校+（院系）
     */
    @Override
    public SpannableStringBuilder getMessage() {
        // A cached msp, possibly set by getMsg, is returned as it is.
        if (msp != null)
            return msp;
        Resources resources = LoochaApplication.getInstance().getResources();
        if (from == TYPE_FRIEND_FRIEND) {
            // A missing department shows a placeholder in the unmarked color, with the span
            // covering the whole text.
            if (TextUtils.isEmpty(depart_name)) {
                String unwriteStr = resources.getString(R.string.str_unwrite_depart_name);
                msp = new SpannableStringBuilder(unwriteStr);
                msp.setSpan(new ForegroundColorSpan(resources.getColor(R.color.search_friend_text_unmarked)), 0, unwriteStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                return msp;
            }
            msp = new SpannableStringBuilder(depart_name);
            msp.setSpan(new ForegroundColorSpan(resources.getColor(R.color.search_friend_text_marked)), 0, depart_name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            if (TextUtils.isEmpty(school_name)) {
                //需求：当我们学生身份的学校信息未填写时，显示“学校未补充”
                String unwriteStr = resources.getString(R.string.str_unwrite_school);
                msp = new SpannableStringBuilder(unwriteStr);
                msp.setSpan(new ForegroundColorSpan(resources.getColor(R.color.search_friend_text_unmarked)), 0, unwriteStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                return msp;
            }
            // School and department are joined as school(department), so school "A" and department
            // "B" give "A(B)".
            String content = school_name;
            if (!TextUtils.isEmpty(depart_name)) {
                content += ("(" + depart_name + ")");
            }
            msp = new SpannableStringBuilder(content);
            if (TextUtils.isEmpty(count)) {
                msp.setSpan(new ForegroundColorSpan(resources.getColor(R.color.search_friend_text_marked)), 0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return msp;
    }

    /**
     * 显示最下面的字，签名或者共同好友个数
     */
    @Override
    public SpannableStringBuilder getDescription() {
        // With neither a signature nor a count, a default-signature text is rebuilt and stored on
        // every call, replacing any cached des.
        if (TextUtils.isEmpty(signature) && TextUtils.isEmpty(count)) {
            Resources resources = LoochaApplication.getInstance().getResources();
            des = new SpannableStringBuilder(resources.getString(R.string.str_space_signature_default));
            return des;
        }
        if (des == null) {
            // A signature takes precedence over the count. The count form colors only its digits,
            // so count "3" colors just the first character before the label.
            if (!TextUtils.isEmpty(signature)) {
                des = new SpannableStringBuilder(signature);
            } else {
                Resources resources = LoochaApplication.getInstance().getResources();
                des = new SpannableStringBuilder(count + resources.getString(R.string.str_common_friends));
                des.setSpan(new ForegroundColorSpan(resources.getColor(R.color.search_friend_text_marked)), 0, count.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return des;
    }

    @Override
    public boolean isShowHeartDistance() {
        // The heart distance shows only when located is true, while location is never shown.
        return located;
    }

    @Override
    public boolean isShowLocaiton() {
        return false;
    }

    /**
     * No coordinates are provided; both getX and getY return null.
     */
    public String getX() {
        return null;
    }

    public String getY() {
        return null;
    }

    @Override
    public SpannableStringBuilder getUserName() {
        // A des already filled by getDescription is returned instead of the name.
        if (des != null)
            return des;
        //获取图标
        int drawableId = 0;
        try {
            // Gender 1 picks the blue boy icon, 2 picks the red girl icon, and anything else
            // leaves drawableId at 0.
            if (1 == Integer.valueOf(getGender()))
                drawableId = R.drawable.ic_boy_blue;
            else if (2 == Integer.valueOf(getGender()))
                drawableId = R.drawable.ic_girl_red;
        } catch (Exception e) {
        }
        Resources resources = LoochaApplication.getInstance().getResources();
        String str = getCacheUser().getDisplayName();
        // The trailing "*" is a placeholder that the PlainPresenter span draws over. For the name
        // "Li", the text is "Li *", with black over 0–2 and the icon span over 3–4.
        String usernameStr = str + " *";
        des = new SpannableStringBuilder(usernameStr);
        des.setSpan(new ForegroundColorSpan(resources.getColor(com.teltano.loochadroid.R.color.black)), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        des.setSpan(new PlainPresenter(LoochaApplication.getInstance(), drawableId), usernameStr.length() - 1, usernameStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return des;
    }

    @Override
    public SpannableStringBuilder getMsg() {
        if (msp != null)
            return msp;
        Resources resources = LoochaApplication.getInstance().getResources();
        if (from == RecommendStudent.TYPE_FRIEND_FRIEND) {
            if (TextUtils.isEmpty(depart_name)) {
                // An empty department, or an empty school in the other branch, returns null
                // without caching, so the next call checks again.
                return null;
            }
            // The text is cut by truncateByWidth at width 14 with the one-char-with-dots string,
            // then colored with the search-tag hint color.
            String temp = CommonTextUtils.truncateByWidth(depart_name, 14, resources.getString(com.teltano.loochadroid.R.string.one_char_with_three_dot), false);
            msp = new SpannableStringBuilder(temp);
            msp.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_search_tags_hint)), 0, temp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            if (TextUtils.isEmpty(school_name)) {
                return null;
            }
            String temp = CommonTextUtils.truncateByWidth(school_name, 14, resources.getString(com.teltano.loochadroid.R.string.one_char_with_three_dot), false);
            msp = new SpannableStringBuilder(temp);
            msp.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_search_tags_hint)), 0, temp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return msp;
    }

    @Override
    public int getGender() {
        return ConvertUtil.stringToInt(gender);
    }

    @Override
    public CacheUser getCacheUser() {
        // Created on the first call and reused afterwards.
        if (user == null)
            user = new CacheUser(this);
        return user;
    }

    public String getCount() {
        return count;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getType() {
        return type;
    }
}
