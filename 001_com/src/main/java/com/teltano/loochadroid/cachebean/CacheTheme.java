/*
 * Caches one theme list entry. parserElement copies a server ThemeTop into nullable fields.
 * fillContentValues runs that parse and writes the fields into ContentValues under
 * underscore-prefixed column names, and fromCursor reads the same columns back. The typed getters
 * turn the boxed fields into primitives through ConvertUtil, and turn the string flags mine and
 * praised into booleans. getCacheThemeDetail and fromThemeDetail convert between this entry and a
 * CacheThemeDetail, and getDisplayName picks the name shown for the author.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.model.server.campus.ThemeTop;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CacheTheme implements CacheElement<ThemeTop> {
    private static final long serialVersionUID = 6794698291096149752L;
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_CITY = 1;
    public static final int TYPE_TOP = 2;
    private Integer id;
    /**
     * Starts at -1, which matches none of the TYPE_ constants. parserElement only replaces it with
     * a server type of zero or more, so a negative server type keeps the current value.
     */
    private Integer type = -1;
    public  String messageId;
    public  String title;
    public  String desc;
    private Long tagId;
    private Long time;
    private Integer click;
    public  String image;
    public  String userId;
    public  String name;
    public  String tagName;
    /**
     * mine and praised hold boolean flags as strings, since setPraised and fromThemeDetail store
     * String.valueOf of a boolean. They are read back through ConvertUtil.stringToBoolean.
     */
    private String mine;
    private Integer praise;
    private Integer share;
    private String praised;
    private Integer top;
    /**
     * Filled from the server's istop and hot fields, not from fields of the same name.
     */
    public Integer up;
    public Integer best;
    public  String classifyId;
    public  Integer comment_count;

    @Override
    public ContentValues fillContentValues(ContentValues values, ThemeTop t) {
        if (values == null) {
            values = new ContentValues();
        }
        // Parsing first is what moves t into the fields that the puts below read.
        parserElement(t);
        MessageContent.putContentValuesNotNull(values, "_type", type);
        MessageContent.putContentValuesNotNull(values, "_message_id", messageId);
        MessageContent.putContentValuesNotNull(values, "_title", title);
        MessageContent.putContentValuesNotNull(values, "_desc", desc);
        MessageContent.putContentValuesNotNull(values, "_tag_id", tagId);
        MessageContent.putContentValuesNotNull(values, "_time", time);
        MessageContent.putContentValuesNotNull(values, "_click", click);
        MessageContent.putContentValuesNotNull(values, "_image", image);
        MessageContent.putContentValuesNotNull(values, "_userid", userId);
        MessageContent.putContentValuesNotNull(values, "_name", name);
        MessageContent.putContentValuesNotNull(values, "_tag_name", tagName);
        MessageContent.putContentValuesNotNull(values, "_mine", mine);
        MessageContent.putContentValuesNotNull(values, "_praise", praise);
        MessageContent.putContentValuesNotNull(values, "_share", share);
        MessageContent.putContentValuesNotNull(values, "_praised", praised);
        MessageContent.putContentValuesNotNull(values, "_top", top);
        MessageContent.putContentValuesNotNull(values, "_up", up);
        MessageContent.putContentValuesNotNull(values, "_best", best);
        MessageContent.putContentValuesNotNull(values, "_comment_count", comment_count);
        return values;
    }

    @Override
    public boolean parserElement(ThemeTop t) {
        // For a null t nothing changes and false is returned. Text fields are only overwritten
        // when the server sends a non-null value, so a partial update keeps earlier text, while
        // the numeric fields are copied every time.
        if (t != null) {
            if (t.type >= 0) {
                type = t.type;
            }
            messageId = String.valueOf(t.messageId);
            if (t.title != null) {
                title = t.title;
            }
            if (t.desc != null) {
                desc = t.desc;
            }
            tagId = t.tagId;
            time = t.time;
            click = t.click;
            if (t.image != null) {
                image = t.image;
            }
            userId = String.valueOf(t.userId);
            // A userId of 0 marks an anonymous author. In that case the stored name becomes the
            // localized anonymous label even if the server sent a name, and isAnonymous later
            // tests for the string "0".
            if (t.userId != 0 && t.name != null) {
                name = t.name;
            } else {
                name = LoochaApplication.getInstance().getString(R.string.anonymous_user);
            }
            if (t.tagName != null) {
                tagName = t.tagName;
            }
            if (t.mine != null) {
                mine = t.mine;
            }
            praise = t.praise;
            share = t.share;
            if (t.praised != null) {
                praised = t.praised;
            }
            top = t.top;
            up = t.istop;
            best = t.hot;
            comment_count = t.comment;
            return true;
        }
        return false;
    }

    @Override
    public void fromCursor(Cursor c) {
        // Each column is read only when the cursor has it, so a projection with fewer columns
        // leaves the other fields as they were. A null cursor changes nothing.
        if (c != null) {
            int index = -1;
            index = c.getColumnIndex("_id");
            if (index != -1) {
                id = c.getInt(index);
            }
            index = c.getColumnIndex("_type");
            if (index != -1) {
                type = c.getInt(index);
            }
            index = c.getColumnIndex("_message_id");
            if (index != -1) {
                messageId = c.getString(index);
            }
            index = c.getColumnIndex("_title");
            if (index != -1) {
                title = c.getString(index);
            }
            index = c.getColumnIndex("_desc");
            if (index != -1) {
                desc = c.getString(index);
            }
            index = c.getColumnIndex("_tag_id");
            if (index != -1) {
                tagId = c.getLong(index);
            }
            index = c.getColumnIndex("_time");
            if (index != -1) {
                time = c.getLong(index);
            }
            index = c.getColumnIndex("_click");
            if (index != -1) {
                click = c.getInt(index);
            }
            index = c.getColumnIndex("_image");
            if (index != -1) {
                image = c.getString(index);
            }
            index = c.getColumnIndex("_userid");
            if (index != -1) {
                userId = c.getString(index);
            }
            index = c.getColumnIndex("_name");
            if (index != -1) {
                name = c.getString(index);
            }
            index = c.getColumnIndex("_tag_name");
            if (index != -1) {
                tagName = c.getString(index);
            }
            index = c.getColumnIndex("_mine");
            if (index != -1) {
                mine = c.getString(index);
            }
            index = c.getColumnIndex("_praise");
            if (index != -1) {
                praise = c.getInt(index);
            }
            index = c.getColumnIndex("_share");
            if (index != -1) {
                share = c.getInt(index);
            }
            index = c.getColumnIndex("_praised");
            if (index != -1) {
                praised = c.getString(index);
            }
            index = c.getColumnIndex("_top");
            if (index != -1) {
                top = c.getInt(index);
            }
            index = c.getColumnIndex("_up");
            if (index != -1) {
                up = c.getInt(index);
            }
            index = c.getColumnIndex("_best");
            if (index != -1) {
                best = c.getInt(index);
            }
            index = c.getColumnIndex("_comment_count");
            if (index != -1) {
                comment_count = c.getInt(index);
            }
        }
    }

    public int getId() {
        return ConvertUtil.returnInt(id);
    }

    public int getType() {
        return ConvertUtil.returnInt(type);
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTagId() {
        return ConvertUtil.returnLong(tagId);
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public long getTime() {
        return ConvertUtil.returnLong(time);
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Reads comment_count, which parserElement fills from the server's comment field.
     */
    public int getComment() {
        return ConvertUtil
                .returnInt(comment_count);
    }

    public int getClick() {
        return ConvertUtil.returnInt(click);
    }

    public void setClick(int click) {
        this.click = click;
    }

    public int getPraise() {
        return ConvertUtil.returnInt(praise);
    }

    public int getShare() {
        return ConvertUtil.returnInt(share);
    }

    /**
     * True when mine parses as true through ConvertUtil; fromThemeDetail sets it so for themes
     * built from a detail.
     */
    public boolean isMine() {
        return ConvertUtil.stringToBoolean(mine);
    }

    public boolean isPraised() {
        return ConvertUtil.stringToBoolean(praised);
    }

    public int getTopValue() {
        return ConvertUtil.returnInt(top);
    }
    
    /**
     * Builds a new detail carrying only the message id, tag id, publisher id and name, the title
     * (as message_title) and the image (as thumb_1_url). Every other detail field keeps its
     * default.
     */
    public CacheThemeDetail getCacheThemeDetail(){
    	CacheThemeDetail cacheThemeDetail = new CacheThemeDetail();
    	cacheThemeDetail.setMessage_id(messageId);
    	cacheThemeDetail.tagId = tagId;
    	CachePublisher cachePublisher = cacheThemeDetail.getPublisher();
    	cachePublisher.publisher_id = userId;
    	cachePublisher.publisher_name = name;

    	MessageContent messageContent = cacheThemeDetail.getMessage_content();
    	messageContent.message_title = title;
    	messageContent.thumb_1_url = image;
    	return cacheThemeDetail;
    }

    public boolean isAnonymous() {
        return String.valueOf(0).equals(userId);
    }

    /**
     * Anonymous authors get the localized anonymous label. Otherwise the friend nickname from
     * FriendProcessor wins, then the cached name, then an empty string when both are missing, so
     * this branch never returns null.
     */
    public String getDisplayName() {
        String displayName;
        if (isAnonymous()) {
            displayName = LoochaApplication.getInstance().getString(R.string.anonymous_user);
        } else {
            displayName = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendNickname(userId);
            if (TextUtils.isEmpty(displayName)) {
                displayName = name;
            }
            if (displayName == null) {
                displayName = "";
            }
        }
        return displayName;
    }

    /**
     * Time becomes the current clock and mine is set to "true". An anonymous detail gets userId
     * "0" plus the anonymous label, so isAnonymous agrees. The title is taken from text_message
     * and the image from thumb_for_theme; these are not the fields getCacheThemeDetail writes, so
     * the two conversions do not mirror each other.
     */
    public void fromThemeDetail(CacheThemeDetail cacheThemeDetail) {
        messageId = cacheThemeDetail.getMessage_id();
        tagId = cacheThemeDetail.tagId;
        time = System.currentTimeMillis();
        if (cacheThemeDetail.anonymous) {
            userId = "0";
            name = LoochaApplication.getInstance().getString(R.string.anonymous_user);
        } else {
            CachePublisher publisher = cacheThemeDetail.getPublisher();
            userId = publisher.publisher_id;
            name = publisher.publisher_name;
        }
        MessageContent mc = cacheThemeDetail.getMessage_content();
        title = mc.text_message;
        image = mc.thumb_for_theme;
        mine = String.valueOf(true);
    }

    public void setPraise(int recount) {
        praise = recount;
    }

    public void setPraised(boolean b) {
        praised = String.valueOf(b);
    }

    public void setShare(int share) {
        this.share = share;
    }
}
