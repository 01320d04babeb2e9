/*
 * Flattens a message's list of MContent items into summary fields (text, title, voice, music,
 * photo and video thumbnails, contacts, files, stationery and reply data) and moves those fields
 * into and out of a database row. parserElement walks the list and sends each item, by its numeric
 * type, to a parser that fills only the categories whose filter flag is on. It then keeps the
 * whole list in mMContents and expands goods tags in the text. fillContentValues runs that parse
 * first and then writes the enabled fields under underscore-prefixed column names, plus the list
 * serialized with ProtobufUtils. fromCursor reads back every column the cursor has, whatever the
 * flags say. Flags must be set before parsing, because they decide both what is extracted and what
 * is written.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.json.ProtobufUtils;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.http.download.resource.NetIconLoader;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The generic argument ties the CacheElement contract to a list of MContent, which is the input of
 * both fillContentValues and parserElement.
 */
public class MessageContent implements CacheElement<List<MContent>>, Serializable {

    private static final long serialVersionUID = -1145844871671833652L;

    /**
     * Filled only from type 20 items, and only while the reply flag is on.
     */
    public String repliedUserId;
    public String repliedUserName;

    public String message_title;
    public String text_message;
    public String voice_url;
    public String voice_duration;

    /**
     * Counts and sizes are boxed Integers, so they stay null until a parse or a cursor read sets
     * them; putContentValuesNotNull then skips the null ones when writing.
     */
    private Integer music_count;
    public String music_name;
    public String music_size;

    /**
     * Counts every photo seen, while only the first three photos fill the thumb_1 to thumb_3
     * slots.
     */
    private Integer photo_count;
    public String thumb_1_url;
    public String thumb_2_url;
    public String thumb_3_url;
    /**
     * Holds the sub_uri of the first photo or video seen, set whatever the filters are;
     * fillContentValues never writes it and parserElement never clears it.
     */
    public String thumb_for_theme;
    private Integer thumb_1_w;
    private Integer thumb_1_h;
    private Integer thumb_2_w;
    private Integer thumb_2_h;
    private Integer thumb_3_w;
    private Integer thumb_3_h;

    private Integer video_count;
    public String video_thumb_1_url;
    public String video_thumb_2_url;
    private Integer video_thumb_1_w;
    private Integer video_thumb_1_h;
    private Integer video_thumb_2_w;
    private Integer video_thumb_2_h;

    private Integer contact_count;
    public String contact_brief_info;

    private Integer file_count;
    public String file_name;
    public String file_size;

    public String stationery_name;
    public String stationery_font_size;
    public String stationery_text_color;

    /**
     * Holds -1 until unresolvedMContent records a type, which only happens while hasExtraType is
     * on.
     */
    protected Integer extra_mcontent_type = INVALIDATE_EXTRA_MCONTENT_TYPE;
    public static final int INVALIDATE_EXTRA_MCONTENT_TYPE = -1;

    /**
     * All category flags start false, so a default instance extracts and writes only text_message
     * and the serialized list.
     */
    @Deprecated
    private boolean titleFilterOn = false;
    @Deprecated
    private boolean voiceFilterOn = false;
    @Deprecated
    private boolean musicFilterOn = false;
    @Deprecated
    private boolean photoFilterOn = false;
    @Deprecated
    private boolean videoFilterOn = false;
    @Deprecated
    private boolean stationeryFilterOn = false;
    @Deprecated
    private boolean replyFilterOn = false;
    @Deprecated
    private boolean contactFilterOn = false;
    @Deprecated
    private boolean fileFilterOn = false;
    /**
     * Both default to true, but they only matter when the photo or video flag is on.
     */
    @Deprecated
    private boolean needThumbSizeInfo = true;
    @Deprecated
    private boolean hasExtraType = false;
    @Deprecated
    private boolean doubleThumb = true;

    /**
     * Chooses how _mcontents_buf is stored: raw protobuf bytes when true, a Base64 string when
     * false. Reading must use the same setting as writing, or the decode in fromCursor fails.
     */
    private boolean isBlobMContents = true;
    /**
     * The full item list from the last parse or cursor read; getContents, getMContentByType and
     * getContentList all read from it.
     */
    public MContents mMContents;

    public MessageContent() {

    }

    /**
     * Turns on only voice, music, photo and video; title, stationery, reply, contact, file and
     * extra type stay off.
     */
    public MessageContent(boolean filterOn) {
        this.setVoiceFilterOn(filterOn);
        this.setMusicFilterOn(filterOn);
        this.setPhotoFilterOn(filterOn);
        this.setVideoFilterOn(filterOn);
    }

    /**
     * Re-parses the other instance's stored list using this instance's flags, not the other's. If
     * the other has no mMContents, getContents returns null, the parse returns false and nothing
     * changes.
     */
    public void copy(MessageContent messageContent) {
        if (messageContent != null) {
            parserElement(messageContent.getContents());
        }
    }

    protected boolean isBlobMContents() {
        return isBlobMContents;
    }

    /**
     * Returns this so it can be chained with the filter setters before parsing.
     */
    public MessageContent setBlobMContents(boolean isBlobMContents) {
        this.isBlobMContents = isBlobMContents;
        return this;
    }

    /**
     * Parses contentList before writing, so written values come from that list. A null list makes
     * the parse a no-op, and then whatever fields are already held get written. A null cv is
     * replaced by a new ContentValues.
     */
    @Override
    public ContentValues fillContentValues(ContentValues cv, List<MContent> contentList) {
        if (cv == null)
            cv = new ContentValues();
        this.parserElement(contentList);
        if (isTitleFilterOn()) {
            putContentValuesNotNull(cv, "_message_title", this.message_title);
        }
        // Written under no flag; it is skipped only when null.
        putContentValuesNotNull(cv, "_text_message", this.text_message);
        if (isVoiceFilterOn()) {
            putContentValuesNotNull(cv, "_voice_url", this.voice_url);
            putContentValuesNotNull(cv, "_voice_duration", this.voice_duration);
        }
        if (isMusicFilterOn()) {
            putContentValuesNotNull(cv, "_music_count", this.music_count);
            putContentValuesNotNull(cv, "_music_name", this.music_name);
            putContentValuesNotNull(cv, "_music_size", this.music_size);
        }
        if (isPhotoFilterOn()) {
            putContentValuesNotNull(cv, "_photo_count", this.photo_count);
            putContentValuesNotNull(cv, "_thumb_1_url", this.thumb_1_url);
            // With keepDoubleThumb off, only slot 1 is written even though the parse still filled
            // slots 2 and 3.
            if (keepDoubleThumb()) {
                putContentValuesNotNull(cv, "_thumb_2_url", this.thumb_2_url);
                putContentValuesNotNull(cv, "_thumb_3_url", this.thumb_3_url);
            }
            if (isNeedThumbSizeInfo()) {
                putContentValuesNotNull(cv, "_thumb_1_w", this.thumb_1_w);
                putContentValuesNotNull(cv, "_thumb_1_h", this.thumb_1_h);
                if (keepDoubleThumb()) {
                    putContentValuesNotNull(cv, "_thumb_2_w", this.thumb_2_w);
                    putContentValuesNotNull(cv, "_thumb_2_h", this.thumb_2_h);
                    putContentValuesNotNull(cv, "_thumb_3_w", this.thumb_3_w);
                    putContentValuesNotNull(cv, "_thumb_3_h", this.thumb_3_h);
                }
            }
        }
        if (isVideoFilterOn()) {
            putContentValuesNotNull(cv, "_video_count", this.video_count);
            putContentValuesNotNull(cv, "_video_thumb_1_url", this.video_thumb_1_url);
            if (keepDoubleThumb()) {
                putContentValuesNotNull(cv, "_video_thumb_2_url", this.video_thumb_2_url);
            }
            if (isNeedThumbSizeInfo()) {
                putContentValuesNotNull(cv, "_video_thumb_1_w", this.video_thumb_1_w);
                putContentValuesNotNull(cv, "_video_thumb_1_h", this.video_thumb_1_h);
                if (keepDoubleThumb()) {
                    putContentValuesNotNull(cv, "_video_thumb_2_w", this.video_thumb_2_w);
                    putContentValuesNotNull(cv, "_video_thumb_2_h", this.video_thumb_2_h);
                }
            }
        }
        if (isStationeryFilterOn()) {
            putContentValuesNotNull(cv, "_stationery_name", this.stationery_name);
            putContentValuesNotNull(cv, "_stationery_font_size", this.stationery_font_size);
            putContentValuesNotNull(cv, "_stationery_text_color",
                    this.stationery_text_color);
        }
        if (isReplyFilterOn()) {
            putContentValuesNotNull(cv, "_replied_user_id", this.repliedUserId);
            putContentValuesNotNull(cv, "_replied_user_name", this.repliedUserName);
        }
        if (isContactFilterOn()) {
            // Put directly rather than through putContentValuesNotNull, so the key is present even
            // when the count is null; after a non-null parse with this flag on, the count is at
            // least 0.
            cv.put("_contact_count", this.contact_count);
            putContentValuesNotNull(cv, "_contact_brief_info",
                    this.contact_brief_info);
        }
        if (isFileFilterOn()) {
            // Same direct put as the contact count.
            cv.put("_file_count", this.file_count);
            putContentValuesNotNull(cv, "_file_name", this.file_name);
            putContentValuesNotNull(cv, "_file_size", this.file_size);
        }
        // The extra type column is written only under hasExtraType; otherwise the -1 default is
        // left out.
        if (isHasExtraType()) {
            cv.put("_extra_mcontent_type", this.extra_mcontent_type);
        }
        // The whole list is stored alongside the flat fields, so fromCursor can rebuild mMContents
        // as well as the summary.
        if (this.mMContents != null) {
            if (isBlobMContents()) {
                putContentValuesNotNull(cv, "_mcontents_buf", ProtobufUtils.toBytes(this.mMContents));
            } else {
                putContentValuesNotNull(cv, "_mcontents_buf", ProtobufUtils.toBase64(this.mMContents));
            }
        }
        return cv;
    }

    /**
     * Returns true once a non-null list is handled, even if some items failed to parse; it returns
     * false only for a null list.
     */
    @Override
    public boolean parserElement(List<MContent> contents) {
        // Only the counters of enabled categories are reset, so re-parsing does not add to old
        // counts. Text, title, thumbnail URLs, sizes and thumb_for_theme are not cleared; they
        // keep earlier values unless an item overwrites them.
        if (contents != null) {
            if (isMusicFilterOn()) {
                this.setMusic_count(0);
            }
            if (isPhotoFilterOn()) {
                this.setPhoto_count(0);
            }
            if (isVideoFilterOn()) {
                this.setVideo_count(0);
            }
            if (isFileFilterOn()) {
                this.setFile_count(0);
            }
            if (isContactFilterOn()) {
                this.setContact_count(0);
            }
            // Collects emoticon goods across all items; as a HashSet it keeps items that are equal
            // under GoodsItem's equals only once.
            Set<GoodsItem> goodsItems = new HashSet<>();
            for (MContent mContent : contents) {
                // An exception from one item is dropped and the loop moves on. Counters that item
                // already bumped stay bumped.
                try {
                    this.parserMContent(mContent, goodsItems);
                } catch (Exception e) {

                }
            }
            // The list is stored as given, including items that threw.
            this.setMContents(new MContents(contents));
            // Runs after the loop, so text set by a type 0 item anywhere in the list is expanded
            // with every collected goods item.
            this.useGoodsItems(goodsItems);
            return true;
        }
        return false;
    }

    /**
     * Items with an empty type string are skipped before conversion.
     */
    protected void parserMContent(MContent mContent, Set<GoodsItem> goodsItems) {
        if (TextUtils.isEmpty(mContent.getType())) {
            return;
        }
        int type = ConvertUtil.stringToInt(mContent.getType());
        switch (type) {
            case 0:
                // Each type 0 item overwrites the text, so the last one wins; a later type 73 item
                // can also replace it.
                this.setTextMessage(mContent.getMessage());
                break;
            case 2:
                if (isContactFilterOn()) {
                    // Only the count grows; the brief info is reset to an empty string on each
                    // contact.
                    this.setContact_count(this.getContact_count() + 1);
                    this.contact_brief_info = "";
                }
                break;
            case 7:
                // The base object is cast to SyncFile; a base of another class throws, and
                // parserElement's loop catches it.
                SyncFile sync_file = (SyncFile) mContent.getBase();
                this.parserSyncFile(sync_file);
                break;
            case 12:
                if (isTitleFilterOn()) {
                    this.message_title = mContent.getMessage();
                }
                break;
            case 20:
                if (isReplyFilterOn()) {
                    UserEntity repliedUserEntity = (UserEntity) mContent.getBase();
                    if (repliedUserEntity != null) {
                        this.repliedUserId = repliedUserEntity.id;
                        this.repliedUserName = repliedUserEntity.name;
                    }
                    // If the base had no user, or the user had an empty id, the id falls back to
                    // the item's getItem value.
                    if (TextUtils.isEmpty(repliedUserId)) {
                        this.repliedUserId = mContent.getItem();
                    }
                }
                break;
            case 28:
                this.parserTextShow(mContent);
                break;
            case 73:
                // Replaces the text with a localized app string, so the order of this item and any
                // type 0 item decides which text stays.
                this.text_message = LoochaApplication.getInstance().getString(R.string.share_live_room);
                break;
            case 24:
                this.parserSpecialProp((GoodsItem) mContent.getBase(), goodsItems);
                break;
            default:
                // Every type not handled above goes here, including SyncFile-free types such as 1.
                this.unresolvedMContent(type, mContent);
                break;
        }
    }

    /**
     * Rewrites text_message through NetIconLoader.expandGoodsTags using the emoticon goods
     * collected during the parse.
     */
    protected void useGoodsItems(Set<GoodsItem> goodsItems) {
        this.setTextMessage(NetIconLoader.expandGoodsTags(this.text_message, goodsItems));
    }

    protected void parserSyncFile(SyncFile sync_file) {
        // The file's own type string picks the handler; unknown file types are ignored.
        int file_type = ConvertUtil.stringToInt(sync_file.type);
        switch (file_type) {
            case 6:
                this.parserVoice(sync_file);
                break;
            case 3: {
                // The first photo or video fills thumb_for_theme even when its filter is off;
                // later ones never replace it.
                if (this.thumb_for_theme == null) {
                    this.thumb_for_theme = sync_file.sub_uri;
                }
                this.parserPhoto(sync_file);
            }
            break;
            case 4:
                this.parserAudio(sync_file);
                break;
            case 2:
                this.parserFile(sync_file);
                break;
            case 5: {
                if (this.thumb_for_theme == null) {
                    this.thumb_for_theme = sync_file.sub_uri;
                }
                this.parserVideo(sync_file);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Counts every file, but name and size come from the last file. If that file's metadata does
     * not parse, file_size keeps the previous file's value.
     */
    protected void parserFile(SyncFile sync_file) {
        if (isFileFilterOn()) {
            this.setFile_count(this.getFile_count() + 1);
            this.file_name = sync_file.name;
            FileMetaData metaData = JsonUtil.getObject(sync_file.meta_data,
                    FileMetaData.class);
            if (metaData != null) {
                this.file_size = String.valueOf(metaData.fileSize);
            }
        }
    }

    /**
     * Only the first audio file sets name and size. For example, three audio items leave
     * music_count at 3, with name and size taken from the first.
     */
    protected void parserAudio(SyncFile sync_file) {
        if (isMusicFilterOn()) {
            if (this.getMusic_count() <= 0) {
                this.music_name = sync_file.name;
                FileMetaData metaData = JsonUtil.getObject(sync_file.meta_data,
                        FileMetaData.class);
                if (metaData != null) {
                    this.music_size = String.valueOf(metaData.fileSize);
                }
            }
            this.setMusic_count(this.getMusic_count() + 1);
        }
    }

    /**
     * Slots are chosen by the running count. For example, five photos fill thumb_1 to thumb_3 from
     * the first three, and photo_count ends at 5.
     */
    protected void parserPhoto(SyncFile sync_file) {
        if (isPhotoFilterOn()) {
            if (this.getPhoto_count() == 0) {
                this.thumb_1_url = sync_file.sub_uri;
                // Metadata is parsed only when sizes are wanted and meta_data is non-empty;
                // without it the slot gets a URL but keeps its old sizes.
                if (isNeedThumbSizeInfo() && !TextUtils.isEmpty(sync_file.meta_data)) {
                    FileMetaData metaData = JsonUtil.getObject(sync_file.meta_data,
                            FileMetaData.class);
                    if (metaData != null) {
                        this.setThumb_1_w(metaData.thumbnailWidth);
                        this.setThumb_1_h(metaData.thumbnailHeight);
                    }
                }
            } else if (this.getPhoto_count() == 1) {
                this.thumb_2_url = sync_file.sub_uri;
                if (isNeedThumbSizeInfo() && !TextUtils.isEmpty(sync_file.meta_data)) {
                    FileMetaData metaData = JsonUtil.getObject(sync_file.meta_data,
                            FileMetaData.class);
                    if (metaData != null) {
                        this.setThumb_2_w(metaData.thumbnailWidth);
                        this.setThumb_2_h(metaData.thumbnailHeight);
                    }
                }
            } else if (this.getPhoto_count() == 2) {
                this.thumb_3_url = sync_file.sub_uri;
                if (isNeedThumbSizeInfo() && !TextUtils.isEmpty(sync_file.meta_data)) {
                    FileMetaData metaData = JsonUtil.getObject(sync_file.meta_data,
                            FileMetaData.class);
                    if (metaData != null) {
                        this.setThumb_3_w(metaData.thumbnailWidth);
                        this.setThumb_3_h(metaData.thumbnailHeight);
                    }
                }
            }
            // Incremented for every photo, including those past the third slot.
            this.setPhoto_count(this.getPhoto_count() + 1);
        }
    }

    /**
     * Same slot scheme as parserPhoto with two slots: a third video only raises video_count.
     */
    protected void parserVideo(SyncFile sync_file) {
        if (isVideoFilterOn()) {
            if (this.getVideo_count() == 0) {
                this.video_thumb_1_url = sync_file.sub_uri;
                if (isNeedThumbSizeInfo() && !TextUtils.isEmpty(sync_file.meta_data)) {
                    FileMetaData metaData = JsonUtil.getObject(sync_file.meta_data,
                            FileMetaData.class);
                    if (metaData != null) {
                        this.setVideo_thumb_1_w(metaData.thumbnailWidth);
                        this.setVideo_thumb_1_h(metaData.thumbnailHeight);
                    }
                }
            } else if (this.getVideo_count() == 1) {
                this.video_thumb_2_url = sync_file.sub_uri;
                if (isNeedThumbSizeInfo() && !TextUtils.isEmpty(sync_file.meta_data)) {
                    FileMetaData metaData = JsonUtil.getObject(sync_file.meta_data,
                            FileMetaData.class);
                    if (metaData != null) {
                        this.setVideo_thumb_2_w(metaData.thumbnailWidth);
                        this.setVideo_thumb_2_h(metaData.thumbnailHeight);
                    }
                }
            }
            this.setVideo_count(this.getVideo_count() + 1);
        }
    }

    /**
     * Uses uri rather than sub_uri and keeps no count, so the last voice item wins.
     */
    protected void parserVoice(SyncFile sync_file) {
        if (isVoiceFilterOn()) {
            this.voice_url = sync_file.uri;
            FileMetaData metaData = JsonUtil.getObject(sync_file.meta_data,
                    FileMetaData.class);
            if (metaData != null) {
                this.voice_duration = String.valueOf(metaData.duration);
            }
        }
    }

    protected void parserTextShow(MContent mContent) {
        // Each type 28 item overwrites all three stationery fields with values from its Stationery
        // base.
        if (isStationeryFilterOn()) {
            Stationery stationery = (Stationery) mContent.getBase();
            this.stationery_name = stationery.name;
            this.stationery_font_size = stationery.fontSize;
            this.stationery_text_color = stationery.textColor;
        }
    }

    /**
     * 表情道具收集到集合中, 稍后用于转换文本; 礼物则设置标题和缩略图
     */
    protected void parserSpecialProp(GoodsItem goodsItem, Set<GoodsItem> goodsItems) {
        // The type string is parsed as a long; a non-numeric value throws, which parserElement's
        // loop catches.
        long type = Long.valueOf(goodsItem.type);
        if (Commodity.isEmoPropsCommodtiy(type)) {
            goodsItems.add(goodsItem);
        } else if (Commodity.isGiftCommodtiy(type)) {
            // Gifts set the title and thumb_1_url whatever the filters are, and they do not touch
            // photo_count. A gift after a photo replaces that photo's URL but leaves its width and
            // height in place.
            this.message_title = goodsItem.name;
            if (null != goodsItem.animation_data) {
                // frameSrc is preferred; gifCover is used only when frameSrc is empty.
                if (!TextUtils.isEmpty(goodsItem.animation_data.frameSrc)) {
                    this.thumb_1_url = goodsItem.animation_data.frameSrc;
                } else {
                    this.thumb_1_url = goodsItem.animation_data.gifCover;
                }
            } else {
                this.thumb_1_url = goodsItem.src;
            }
        }
    }


    /**
     * Only records the type number while hasExtraType is on, so the last unhandled type in the
     * list wins.
     */
    protected void unresolvedMContent(int mContentType, MContent mContent) {
        if (this.isHasExtraType()) {
            setExtra_mcontent_type(mContentType);
        }
    }

    /**
     * Reads columns by name without checking any flags, so a query can select any subset of
     * columns.
     */
    @Override
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            // A column index of -1 means the cursor lacks that column, and the field keeps its
            // current value.
            int columnIndex = 0;
            if ((columnIndex = cursor.getColumnIndex("_message_title")) != -1) {
                this.message_title = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_text_message")) != -1) {
                // The stored text is already the goods-expanded form written by fillContentValues.
                this.setTextMessage(cursor.getString(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_voice_url")) != -1) {
                this.voice_url = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_voice_duration")) != -1) {
                this.voice_duration = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_music_count")) != -1) {
                this.setMusic_count(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_music_name")) != -1) {
                this.music_name = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_music_size")) != -1) {
                this.music_size = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_photo_count")) != -1) {
                this.setPhoto_count(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_thumb_1_url")) != -1) {
                this.thumb_1_url = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_thumb_2_url")) != -1) {
                this.thumb_2_url = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_thumb_3_url")) != -1) {
                this.thumb_3_url = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_thumb_1_w")) != -1) {
                this.setThumb_1_w(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_thumb_1_h")) != -1) {
                this.setThumb_1_h(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_thumb_2_w")) != -1) {
                this.setThumb_2_w(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_thumb_2_h")) != -1) {
                this.setThumb_2_h(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_thumb_3_w")) != -1) {
                this.setThumb_3_w(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_thumb_3_h")) != -1) {
                this.setThumb_3_h(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_video_count")) != -1) {
                this.setVideo_count(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_video_thumb_1_url")) != -1) {
                this.video_thumb_1_url = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_video_thumb_2_url")) != -1) {
                this.video_thumb_2_url = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_video_thumb_1_w")) != -1) {
                this.setVideo_thumb_1_w(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_video_thumb_1_h")) != -1) {
                this.setVideo_thumb_1_h(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_video_thumb_2_w")) != -1) {
                this.setVideo_thumb_2_w(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_video_thumb_2_h")) != -1) {
                this.setVideo_thumb_2_h(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_stationery_name")) != -1) {
                this.stationery_name = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_stationery_font_size")) != -1) {
                this.stationery_font_size = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_stationery_text_color")) != -1) {
                this.stationery_text_color = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_replied_user_id")) != -1) {
                this.repliedUserId = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_replied_user_name")) != -1) {
                this.repliedUserName = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_contact_count")) != -1) {
                this.setContact_count(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_contact_brief_info")) != -1) {
                this.contact_brief_info = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_file_count")) != -1) {
                this.setFile_count(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_file_name")) != -1) {
                this.file_name = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_file_size")) != -1) {
                this.file_size = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("_extra_mcontent_type")) != -1) {
                this.setExtra_mcontent_type(cursor.getInt(columnIndex));
            }
            if ((columnIndex = cursor.getColumnIndex("_mcontents_buf")) != -1) {
                // Decodes with the current isBlobMContents setting. If decoding fails, the error
                // is dropped and mMContents keeps its previous value.
                try {
                    this.setMContents(isBlobMContents() ?
                            ProtobufUtils.fromBytes(cursor.getBlob(columnIndex), MContents.class) :
                            ProtobufUtils.fromBase64(cursor.getString(columnIndex), MContents.class));
                } catch (Exception e) {

                }
            }
        }
    }

    public void setTextMessage(String text_message) {
        this.text_message = text_message;
    }

    /**
     * Counts and sizes are returned as int through ConvertUtil.returnInt instead of exposing the
     * boxed field.
     */
    public int getMusic_count() {
        return ConvertUtil.returnInt(this.music_count);
    }

    public void setMusic_count(int music_count) {
        this.music_count = music_count;
    }

    public int getContact_count() {
        return ConvertUtil.returnInt(this.contact_count);
    }

    public void setContact_count(int contact_count) {
        this.contact_count = contact_count;
    }

    public int getPhoto_count() {
        return ConvertUtil.returnInt(this.photo_count);
    }

    public void setPhoto_count(int photo_count) {
        this.photo_count = photo_count;
    }

    public int getThumb_1_w() {
        return ConvertUtil.returnInt(this.thumb_1_w);
    }

    public void setThumb_1_w(int thumb_1_w) {
        this.thumb_1_w = thumb_1_w;
    }

    public int getThumb_1_h() {
        return ConvertUtil.returnInt(this.thumb_1_h);
    }

    public void setThumb_1_h(int thumb_1_h) {
        this.thumb_1_h = thumb_1_h;
    }

    public int getThumb_3_w() {
        return ConvertUtil.returnInt(this.thumb_3_w);
    }

    public void setThumb_3_w(int thumb_3_w) {
        this.thumb_3_w = thumb_3_w;
    }

    public int getThumb_3_h() {
        return ConvertUtil.returnInt(this.thumb_3_h);
    }

    public void setThumb_3_h(int thumb_3_h) {
        this.thumb_3_h = thumb_3_h;
    }

    public int getThumb_2_w() {
        return ConvertUtil.returnInt(this.thumb_2_w);
    }

    public void setThumb_2_w(int thumb_2_w) {
        this.thumb_2_w = thumb_2_w;
    }

    public int getThumb_2_h() {
        return ConvertUtil.returnInt(this.thumb_2_h);
    }

    public void setThumb_2_h(int thumb_2_h) {
        this.thumb_2_h = thumb_2_h;
    }

    public int getVideo_count() {
        return ConvertUtil.returnInt(this.video_count);
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    public int getVideo_thumb_1_w() {
        return ConvertUtil.returnInt(this.video_thumb_1_w);
    }

    public void setVideo_thumb_1_w(int video_thumb_1_w) {
        this.video_thumb_1_w = video_thumb_1_w;
    }

    public int getVideo_thumb_1_h() {
        return ConvertUtil.returnInt(this.video_thumb_1_h);
    }

    public void setVideo_thumb_1_h(int video_thumb_1_h) {
        this.video_thumb_1_h = video_thumb_1_h;
    }

    public int getVideo_thumb_2_w() {
        return ConvertUtil.returnInt(this.video_thumb_2_w);
    }

    public void setVideo_thumb_2_w(int video_thumb_2_w) {
        this.video_thumb_2_w = video_thumb_2_w;
    }

    public int getVideo_thumb_2_h() {
        return ConvertUtil.returnInt(this.video_thumb_2_h);
    }

    public void setVideo_thumb_2_h(int video_thumb_2_h) {
        this.video_thumb_2_h = video_thumb_2_h;
    }

    public int getFile_count() {
        return ConvertUtil.returnInt(this.file_count);
    }

    public void setFile_count(int file_count) {
        this.file_count = file_count;
    }

    public int getExtra_mcontent_type() {
        // A null field reads as -1, the same value as "no extra type recorded".
        return extra_mcontent_type != null ? extra_mcontent_type : INVALIDATE_EXTRA_MCONTENT_TYPE;
    }

    public void setExtra_mcontent_type(int extra_mcontent_type) {
        this.extra_mcontent_type = extra_mcontent_type;
    }

    protected boolean isTitleFilterOn() {
        return titleFilterOn;
    }

    /**
     * Filter setters return this, so a caller can chain them, e.g. new
     * MessageContent(true).setTitleFilterOn(true), before the first parse.
     */
    public MessageContent setTitleFilterOn(boolean titleFilterOn) {
        this.titleFilterOn = titleFilterOn;
        return this;
    }

    protected boolean isVoiceFilterOn() {
        return voiceFilterOn;
    }

    public MessageContent setVoiceFilterOn(boolean voiceFilterOn) {
        this.voiceFilterOn = voiceFilterOn;
        return this;
    }

    protected boolean isMusicFilterOn() {
        return musicFilterOn;
    }

    public MessageContent setMusicFilterOn(boolean musicFilterOn) {
        this.musicFilterOn = musicFilterOn;
        return this;
    }

    protected boolean isContactFilterOn() {
        return contactFilterOn;
    }

    public MessageContent setContactFilterOn(boolean contactFilterOn) {
        this.contactFilterOn = contactFilterOn;
        return this;
    }

    protected boolean isPhotoFilterOn() {
        return photoFilterOn;
    }

    public MessageContent setPhotoFilterOn(boolean photoFilterOn) {
        this.photoFilterOn = photoFilterOn;
        return this;
    }

    protected boolean isVideoFilterOn() {
        return videoFilterOn;
    }

    public MessageContent setVideoFilterOn(boolean videoFilterOn) {
        this.videoFilterOn = videoFilterOn;
        return this;
    }

    protected boolean isReplyFilterOn() {
        return replyFilterOn;
    }

    /**
     * Affects only fillContentValues; parsing still fills slots 2 and 3.
     */
    public MessageContent setKeepDoubleThumb(boolean doubleThumb) {
        this.doubleThumb = doubleThumb;
        return this;
    }

    protected boolean keepDoubleThumb() {
        return this.doubleThumb;
    }

    public MessageContent setReplyFilterOn(boolean replyFilterOn) {
        this.replyFilterOn = replyFilterOn;
        return this;
    }

    protected boolean isFileFilterOn() {
        return fileFilterOn;
    }

    public MessageContent setFileFilterOn(boolean fileFilterOn) {
        this.fileFilterOn = fileFilterOn;
        return this;
    }

    protected boolean isStationeryFilterOn() {
        return stationeryFilterOn;
    }

    public MessageContent setStationeryFilterOn(boolean stationeryFilterOn) {
        this.stationeryFilterOn = stationeryFilterOn;
        return this;
    }

    /**
     * Affects both sides: parsing skips metadata when off, and writing skips the width and height
     * columns.
     */
    public boolean isNeedThumbSizeInfo() {
        return needThumbSizeInfo;
    }

    public MessageContent setNeedThumbSizeInfo(boolean needThumbSizeInfo) {
        this.needThumbSizeInfo = needThumbSizeInfo;
        return this;
    }

    /**
     * Unlike the other flag setters, this one returns nothing and cannot be chained.
     */
    public void setHasExtraType(boolean hasExtraType) {
        this.hasExtraType = hasExtraType;
    }

    public boolean isHasExtraType() {
        return hasExtraType;
    }

    public void setMContents(MContents mMContents) {
        this.mMContents = mMContents;
    }

    /**
     * Returns the stored list itself, or null before any parse or cursor read has set mMContents.
     */
    public List<MContent> getContents() {
        return this.mMContents != null ? this.mMContents.contentList : null;
    }

    /**
     * Returns null when no list is held; otherwise the lookup is done by MContents.
     */
    public MContent getMContentByType(int type) {
        return mMContents != null ? mMContents.getMContentByType(type) : null;
    }

    /**
     * Nulls are skipped; byte arrays are stored as blobs and every other value as its toString
     * form, so an Integer 640 is stored as the string "640".
     */
    public static void putContentValuesNotNull(ContentValues cv, String key, Object value) {
        if (value != null) {
            if (value instanceof byte[]) {
                cv.put(key, (byte[]) value);
            } else {
                cv.put(key, value.toString());
            }
        }
    }

    /**
     * Builds a mixed list for display: the text first, then the items in their original order. For
     * example, [text "hi", photo file, title] becomes ["hi", CacheFile, title MContent].
     */
    public List<Object> getContentList() {
        List<Object> contents = new ArrayList<>();
        // The text here is text_message after goods expansion, not the raw type 0 message.
        if (!TextUtils.isEmpty(this.text_message)) {
            contents.add(this.text_message);
        }
        if (mMContents != null && mMContents.contentList != null) {
            for (MContent mContent : mMContents.contentList) {
                int type = ConvertUtil.stringToInt(mContent.getType());
                // File items are wrapped as a CacheFile built from the SyncFile and its local_uri.
                if (type == 7) {
                    SyncFile sf = (SyncFile) mContent.getBase();
                    contents.add(new CacheFile(sf.local_uri, sf));
                } else if (type != 0) {
                    contents.add(mContent);
                }
            }
        }
        return contents;
    }
}
