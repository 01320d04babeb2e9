/*
 * Adds circle-specific fields to a message attachment: an at-mention flag, count, price, a task
 * object and a summary text for the conversation list. Server data enters through parseAttach,
 * which copies price and count, sets atFlag when the current user's id is among the mentioned ids,
 * and builds the summary through setTypeLabel. buildContentValues writes these fields to database
 * columns, and fromCursor reads the same columns back. toCommunityAttach separately turns one
 * MContent entry into a CommunityMAttach by mapping content type codes to type bits. wrapText
 * reads prefix, which only buildPrefix sets, so buildPrefix is expected to run before parsing.
 */
package com.teltano.loochadroid.circle.cache;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.MessageAttach;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.CommunityMAttach;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.MAttach;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.util.List;

public class CircleMessageAttach extends MessageAttach {

    /**
     * True when the current user's id appears in the attach's ids; stored as 1 or 0 in _at_flag.
     */
    public boolean atFlag = false;
    public String attachCount;
    public String attachPrice;
    /**
     * Persisted as a UTF-8 JSON blob in _task_buf.
     */
    public CircleTask taskBuf;
    /**
     * Summary line for the conversation list, set by setTypeLabel and stored in
     * _conversation_text.
     */
    public String conversationText;
    /**
     * Set only by buildPrefix; wrapText puts it before each type label.
     */
    private String prefix;

    /**
     * Chooses the sent or received label and appends one space so wrapText can join it to the type
     * label.
     */
    public void buildPrefix(boolean isYours) {
        prefix = LoochaApplication.getInstance().getResources().getString(isYours
                        ? R.string.string_pms_conversation_send : R.string.string_pms_conversation_recieve) + " ";
    }

    @Override
    public ContentValues fillContentValues(ContentValues values, MAttach attach) {
        // The cast throws ClassCastException for any attach that is not a CommunityMAttach; the
        // same holds for the other overrides here.
        return buildContentValues(values, (CommunityMAttach) attach);
    }

    @Override
    public boolean parserElement(MAttach attach) {
        return parseAttach((CommunityMAttach) attach);
    }

    public ContentValues buildContentValues(ContentValues values, CommunityMAttach parse) {
        // Base fields are filled first, then the circle columns are added to the same
        // ContentValues.
        ContentValues contentValues = super.fillContentValues(values, parse);
        // atFlag is stored as an int, 1 for true and 0 for false, which fromCursor turns back into
        // a boolean.
        MessageContent.putContentValuesNotNull(contentValues, "_at_flag", atFlag ? 1 : 0);
        MessageContent.putContentValuesNotNull(contentValues, "_attach_count", attachCount);
        MessageContent.putContentValuesNotNull(contentValues, "_attach_price", attachPrice);
        MessageContent.putContentValuesNotNull(contentValues, "_conversation_text", conversationText);
        // The task column is written only when a task exists.
        if (taskBuf != null) {
            MessageContent.putContentValuesNotNull(contentValues, "_task_buf", JsonUtil.getJsonByte(taskBuf, "UTF-8"));
        }
        return contentValues;
    }

    public boolean parseAttach(CommunityMAttach attach) {
        // Circle fields are copied only when the base parser accepts the attach; otherwise the
        // result is false and nothing here changes.
        if (super.parserElement(attach)) {
            // Price and count are overwritten only by non-null values, so earlier values survive a
            // partial update.
            if (attach.price != null) {
                attachPrice = attach.price;
            }
            if (attach.count != null) {
                attachCount = attach.count;
            }
            if (attach.ids != null && attach.ids.size() > 0) {
                // Ids are compared as decimal strings with the logged-in id. The first match sets
                // the flag, and nothing here resets it to false.
                for (Long id : attach.ids) {
                    if (TextUtils.equals(String.valueOf(id), LoochaCookie.getLoochaUserId())) {
                        atFlag = true;
                        break;
                    }
                }
            }
            setTypeLabel(attach.type, attach);
            return true;
        }
        return false;
    }

    // Picks the conversation text from the highest-priority type bit that is set
    public void setTypeLabel(long type, MAttach attach) {
        // Bits are tested in priority order, so only the first matching label wins. For example,
        // type 0x801 (0x800 plus 1) gets the emoji label, not the raw text. The 0x20000 and 1
        // branches set the text without the bracketed prefix. A type of 32, which
        // toCommunityAttach produces for links, matches no branch and gets the generic community
        // label.
        Resources res = LoochaApplication.getInstance().getResources();
        if ((type & 0x20000L) > 0L) {
            conversationText = res.getString(R.string.put_community_task);
        } else if ((type & 0x10000L) > 0L) {
            wrapText(res.getString(R.string.string_pms_conversation_bonus));
        } else if ((type & 0x800L) > 0L) {
            wrapText(res.getString(R.string.string_pms_conversation_emoji));
        } else if ((type & 0x80000L) > 0L) {
            wrapText(res.getString(R.string.str_anim_emoji_tip));
        } else if ((type & 0x100L) > 0L) {
            wrapText(res.getString(R.string.string_pms_conversation_voice));
        } else if ((type & 0x10L) > 0L) {
            // 分享的音频
            wrapText(res.getString(R.string.string_pms_conversation_music));
        } else if ((type & 8L) > 0L) {
            // 分享的视频
            wrapText(res.getString(R.string.string_pms_conversation_video));
        } else if ((type & 4L) > 0L) {
            // 分享的图片
            wrapText(res.getString(R.string.string_pms_conversation_photo));
        } else if ((type & 2L) > 0L) {
            // Bit 2 uses the same photo label as bit 4.
            wrapText(res.getString(R.string.string_pms_conversation_photo));
        } else if ((type & 1L) > 0L) {
            // 普通文字
            conversationText = attach.m;
        } else {
            wrapText(res.getString(R.string.community_message));
        }
    }

    // True when none of the known attach type bits is set
    public static boolean isUnknownType(long type){
        // Bits 0x20, 0x40 and 0x80 are not tested. For example, isUnknownType(32) is true while
        // isUnknownType(33) is false.
        return (type & 0x20000L) <= 0L && (type & 0x10000L) <= 0L && (type & 0x100L) <= 0L && (type & 0x800L) <= 0L
                && (type & 0x10L) <= 0L && (type & 8L) <= 0L && (type & 4L) <= 0L && (type & 2L) <= 0L && (type & 1L) <= 0L
                && (type & 0x80000L) <= 0L;
    }

    /**
     * Stores and returns "[" + prefix + text + "]"; for example, prefix "P " and text "T" give "[P
     * T]". Callers here ignore the return value.
     */
    private String wrapText(String text) {
        conversationText = "[" + prefix + text + "]";
        return conversationText;
    }

    /**
     * Converts only contents.get(index), so index must be in range. A null or empty list returns
     * an attach with no fields set, and an unlisted type code also leaves type unset.
     */
    public static CommunityMAttach toCommunityAttach(List<MContent> contents, int index) {
        CommunityMAttach attach = new CommunityMAttach();
        if (contents != null && contents.size() > 0) {
            MContent content = contents.get(index);
            int type = ConvertUtil.stringToInt(content.getType());
            switch (type) {
                case 0:
                    // Code 0 maps to type 1 with the text in m, which is the bit setTypeLabel
                    // shows as raw text.
                    attach.type = 1L;
                    attach.m = content.getMessage();
                    break;
                case 45:
                    // Codes 45 and 76 both copy the emoji's name, id, size and src, and differ
                    // only in type (2048 versus 524288). A null base sets the type alone.
                    Emoji emoji = (Emoji) content.getBase();
                    attach.type = 2048L;
                    if (emoji != null) {
                        attach.name = emoji.name;
                        attach.id = emoji.id;
                        attach.width = emoji.width;
                        attach.height = emoji.height;
                        attach.src = emoji.src;
                    }
                    break;
                case 53:
                    // Codes 53, 12 and 59 set types 32, 128 and 64, which setTypeLabel does not
                    // test, so they get its generic label.
                    attach.type = 32L;
                    attach.link = content.getMessage();
                    break;
                case 12:
                    attach.type = 128L;
                    attach.title = content.getMessage();
                    break;
                case 76:
                    Emoji emoji1 = (Emoji) content.getBase();
                    attach.type = 524288L;
                    if (emoji1 != null) {
                        attach.name = emoji1.name;
                        attach.id = emoji1.id;
                        attach.width = emoji1.width;
                        attach.height = emoji1.height;
                        attach.src = emoji1.src;
                    }
                    break;
                case 59:
                    attach.type = 64L;
                    attach.redirect = content.getMessage();
                    break;
                case 7:
                    // Code 7 branches on the file's own type: 4 becomes 16 and 6 becomes 256, both
                    // with a duration; 5 becomes 8 with size, duration and sub_uri as link; 3
                    // becomes 2 with size and sub_uri. Any other file type leaves type unset.
                    SyncFile file = (SyncFile) content.getBase();
                    int sType = ConvertUtil.stringToInt(file.type);
                    switch (sType) {
                        case 4:
                            attach.type = 16L;
                            attach.name = file.name;
                            attach.src = file.uri;
                            attach.localUri = file.local_uri;
                            attach.id = file.file_id;
                            if(!TextUtils.isEmpty(file.meta_data)){
                                // meta_data is JSON; when it cannot be turned into an object, the
                                // duration and size fields stay unset.
                                FileMetaData metaData = JsonUtil.getObject(file.meta_data, FileMetaData.class);
                                if(metaData != null){
                                    attach.duration = String.valueOf(metaData.duration);
                                }
                            }
                            break;
                        case 6:
                            attach.type = 256L;
                            attach.name = file.name;
                            attach.src = file.uri;
                            attach.localUri = file.local_uri;
                            attach.id = file.file_id;
                            if(!TextUtils.isEmpty(file.meta_data)){
                                FileMetaData metaData = JsonUtil.getObject(file.meta_data, FileMetaData.class);
                                if(metaData != null){
                                    attach.duration = String.valueOf(metaData.duration);
                                }
                            }
                            break;
                        case 5:
                            attach.type = 8L;
                            attach.name = file.name;
                            attach.src = file.uri;
                            attach.localUri = file.local_uri;
                            attach.link = file.sub_uri;
                            attach.id = file.file_id;
                            if(!TextUtils.isEmpty(file.meta_data)){
                                FileMetaData metaData = JsonUtil.getObject(file.meta_data, FileMetaData.class);
                                if(metaData != null){
                                    // Sizes are the source dimensions, converted to strings.
                                    attach.width = String.valueOf(metaData.srcWidth);
                                    attach.height = String.valueOf(metaData.srcHeight);
                                    attach.duration = String.valueOf(metaData.duration);
                                }
                            }
                            break;
                        case 3:
                            attach.type = 2L;
                            attach.name = file.name;
                            attach.src = file.uri;
                            attach.localUri = file.local_uri;
                            attach.link = file.sub_uri;
                            attach.id = file.file_id;
                            if(!TextUtils.isEmpty(file.meta_data)){
                                FileMetaData metaData = JsonUtil.getObject(file.meta_data, FileMetaData.class);
                                if(metaData != null){
                                    attach.width = String.valueOf(metaData.srcWidth);
                                    attach.height = String.valueOf(metaData.srcHeight);
                                }
                            }
                            break;
                    }
                    break;
            }
        }
        return attach;
    }

    @Override
    public boolean parserElement(Object entity) {
        return parseAttach((CommunityMAttach) entity);
    }

    @Override
    public ContentValues fillContentValues(ContentValues values, Object entity) {
        return buildContentValues(values, (CommunityMAttach) entity);
    }

    @Override
    public void fromCursor(Cursor cursor) {
        // The base fields are read first; each circle column below is read only when
        // getColumnIndex finds it, so a projection without a column keeps the field's current
        // value.
        super.fromCursor(cursor);
        if (cursor != null) {
            int index_conversationtext = cursor.getColumnIndex("_conversation_text");
            if (index_conversationtext != -1) {
                conversationText = cursor.getString(index_conversationtext);
            }
            int task_buf_before_commit = cursor.getColumnIndex("_task_buf");
            if (task_buf_before_commit != -1) {
                // A blob that fails to parse is ignored, leaving taskBuf unchanged.
                try {
                    taskBuf = JsonUtil.getByteObject(cursor.getBlob(task_buf_before_commit), CircleTask.class, "UTF-8");
                } catch (Exception e) {
                }
            }
            int index_attach_count = cursor.getColumnIndex("_attach_count");
            if (index_attach_count != -1) {
                attachCount = cursor.getString(index_attach_count);
            }
            int index_attach_price = cursor.getColumnIndex("_attach_price");
            if (index_attach_price != -1) {
                attachPrice = cursor.getString(index_attach_price);
            }
            int index_atflag = cursor.getColumnIndex("_at_flag");
            if (index_atflag != -1) {
                // Only a stored 1 gives true; 0 or any other value gives false.
                atFlag = cursor.getInt(index_atflag) == 1 ? true : false;
            }
        }
    }
}
