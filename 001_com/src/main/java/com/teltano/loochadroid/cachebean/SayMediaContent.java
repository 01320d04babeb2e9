/*
 * Flattens one SayMedia item into fixed cache columns and back. parserElement copies the item's
 * video, photos and audio into per-slot string fields and keeps the item itself. fillContentValues
 * runs that parse, then writes the fields plus the item, as UTF-8 JSON, into a ContentValues.
 * fromCursor reads the same column names back and leaves the JSON undecoded in contentBytes until
 * getMediaContent turns it into a SayMedia again. The photo and audio branch only fills slots that
 * are still empty, so the fields act as state shared across calls on the same instance.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.campus.SayMedia;
import com.teltano.loochadroid.model.server.campus.SayPhoto;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;

/**
 * 说说媒体文件接收类
 */
public class SayMediaContent implements CacheElement<SayMedia>, Serializable {
    /**
     * Nine photo slots, filled in order by parserElement; slot 1 is the only one that also gets a
     * size and, for video items, the video-derived URL.
     */
    public String photo_1_url;
    public String photo_2_url;
    public String photo_3_url;
    public String photo_4_url;

    public String photo_5_url;
    public String photo_6_url;
    public String photo_7_url;
    public String photo_8_url;
    public String photo_9_url;

    /**
     * Width and height of slot 1 only, taken from the first photo or from a video item's source
     * size.
     */
    public String photo_1_w;
    public String photo_1_h;

    public String audio_1_url;
    public String audio_1_duration;
    public String video_1_url;
    public String video_1_duration;

    /**
     * Source size of a video item; set only on the video branch and copied into photo_1_w and
     * photo_1_h as well.
     */
    public String srcW;
    public String srcH;

    public String name;

    /**
     * The SayMedia type as given; the value 5 selects the video branch of parserElement.
     */
    public Integer mediaType;

    /**
     * Raw _media_buf blob read by fromCursor, held until getMediaContent decodes it.
     */
    private byte[] contentBytes;
    /**
     * The last parsed or decoded SayMedia; written to _media_buf as JSON when non-null.
     */
    private SayMedia contents;

    /**
     * A null contentValues is replaced by a fresh instance, and that instance is the one returned,
     * filled with columns that fromCursor reads back under the same names.
     */
    @Override
    public ContentValues fillContentValues(ContentValues contentValues, SayMedia sayMedia) {
        if (contentValues == null) {
            contentValues = new ContentValues();
        }
        // For a null sayMedia the parse changes nothing, so only values already held in the fields
        // are written and contents keeps its previous value.
        parserElement(sayMedia);
        MessageContent.putContentValuesNotNull(contentValues, "_photo_1_url", photo_1_url);
        MessageContent.putContentValuesNotNull(contentValues, "_photo_2_url", photo_2_url);
        MessageContent.putContentValuesNotNull(contentValues, "_photo_3_url", photo_3_url);
        MessageContent.putContentValuesNotNull(contentValues, "_photo_4_url", photo_4_url);

        MessageContent.putContentValuesNotNull(contentValues, "_photo_1_w", photo_1_w);
        MessageContent.putContentValuesNotNull(contentValues, "_photo_1_h", photo_1_h);

        MessageContent.putContentValuesNotNull(contentValues, "_audio_1_url", audio_1_url);
        MessageContent.putContentValuesNotNull(contentValues, "_audio_1_duration", audio_1_duration);
        MessageContent.putContentValuesNotNull(contentValues, "_video_1_url", video_1_url);
        MessageContent.putContentValuesNotNull(contentValues, "_video_1_duration", video_1_duration);

        MessageContent.putContentValuesNotNull(contentValues, "_src_h", srcH);
        MessageContent.putContentValuesNotNull(contentValues, "_src_w", srcW);
        MessageContent.putContentValuesNotNull(contentValues, "_play_name", name);
        MessageContent.putContentValuesNotNull(contentValues, "_media_type", mediaType);

        MessageContent.putContentValuesNotNull(contentValues, "_photo_5_url", photo_5_url);
        MessageContent.putContentValuesNotNull(contentValues, "_photo_6_url", photo_6_url);
        MessageContent.putContentValuesNotNull(contentValues, "_photo_7_url", photo_7_url);
        MessageContent.putContentValuesNotNull(contentValues, "_photo_8_url", photo_8_url);
        MessageContent.putContentValuesNotNull(contentValues, "_photo_9_url", photo_9_url);

        // The whole item is kept as UTF-8 JSON so getMediaContent can rebuild it; data without a
        // column of its own, such as the item's photo list, is kept only in this blob.
        if (contents != null) {
            byte[] buffers = JsonUtil.getJsonByte(contents, "UTF-8");
            MessageContent.putContentValuesNotNull(contentValues, "_media_buf", buffers);
        }
        return contentValues;
    }

    /**
     * Returns false only for a null item. A null type leaves every slot field alone but still
     * stores the item as contents and returns true.
     */
    @Override
    public boolean parserElement(SayMedia item) {
        if (item == null) {
            return false;
        } else {
            if (item.type != null) {
                mediaType = item.type;
                // Type 5 is handled as video: the video fields and source size come from the item,
                // and photo slot 1 becomes the video URL plus ConvertUtil.getVideoSuffixUrl() with
                // the same size, so slot 1 is filled for video items as well.
                if (item.type == 5) {
                    video_1_url = item.url;
                    video_1_duration = item.duration;

                    srcH = item.srcH;
                    srcW = item.srcW;

                    photo_1_url = item.url + ConvertUtil.getVideoSuffixUrl();
                    photo_1_w = item.srcW;
                    photo_1_h = item.srcH;
                } else {
                    // Each photo goes into the first slot that TextUtils.isEmpty reports as free,
                    // so null and empty both count as free and slots set by an earlier parse are
                    // skipped. Example: 11 photos on a fresh instance fill slots 1 to 9, the 10th
                    // reaches the break and the 11th is never looked at.
                    if (item.photos != null) {
                        for (SayPhoto say : item.photos) {
                            // Only slot 1 records width and height.
                            if (TextUtils.isEmpty(photo_1_url)) {
                                photo_1_url = say.src;
                                photo_1_w = say.srcW;
                                photo_1_h = say.srcH;
                            } else if (TextUtils.isEmpty(photo_2_url)) {
                                photo_2_url = say.src;
                            } else if (TextUtils.isEmpty(photo_3_url)) {
                                photo_3_url = say.src;
                            } else if (TextUtils.isEmpty(photo_4_url)) {
                                photo_4_url = say.src;
                            } else if (TextUtils.isEmpty(photo_5_url)) {
                                photo_5_url = say.src;
                            } else if (TextUtils.isEmpty(photo_6_url)) {
                                photo_6_url = say.src;
                            } else if (TextUtils.isEmpty(photo_7_url)) {
                                photo_7_url = say.src;
                            } else if (TextUtils.isEmpty(photo_8_url)) {
                                photo_8_url = say.src;
                            } else if (TextUtils.isEmpty(photo_9_url)) {
                                photo_9_url = say.src;
                            } else {
                                break;
                            }
                        }
                    }
                    // For every non-video type the item's url, duration and name go into the audio
                    // fields, but only when no earlier parse has already set audio_1_url.
                    if (TextUtils.isEmpty(audio_1_url)) {
                        audio_1_url = item.url;
                        audio_1_duration = item.duration;
                        name = item.name;
                    }
                }
            }
            contents = item;
            return true;
        }
    }

    /**
     * Does nothing for a null cursor. Each column is read only when getColumnIndex finds it, so a
     * cursor carrying a subset of the columns leaves the remaining fields as they were.
     */
    @Override
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            int photo_1_urlColumnIndex = cursor.getColumnIndex("_photo_1_url");
            if (photo_1_urlColumnIndex != -1) {
                photo_1_url = cursor.getString(photo_1_urlColumnIndex);
            }

            int photo_2_urlColumnIndex = cursor.getColumnIndex("_photo_2_url");
            if (photo_2_urlColumnIndex != -1) {
                photo_2_url = cursor.getString(photo_2_urlColumnIndex);
            }

            int photo_3_urlColumnIndex = cursor.getColumnIndex("_photo_3_url");
            if (photo_3_urlColumnIndex != -1) {
                photo_3_url = cursor.getString(photo_3_urlColumnIndex);
            }

            int photo_4_urlColumnIndex = cursor.getColumnIndex("_photo_4_url");
            if (photo_4_urlColumnIndex != -1) {
                photo_4_url = cursor.getString(photo_4_urlColumnIndex);
            }

            int photo_5_urlColumnIndex = cursor.getColumnIndex("_photo_5_url");
            if (photo_5_urlColumnIndex != -1) {
                photo_5_url = cursor.getString(photo_5_urlColumnIndex);
            }

            int photo_6_urlColumnIndex = cursor.getColumnIndex("_photo_6_url");
            if (photo_6_urlColumnIndex != -1) {
                photo_6_url = cursor.getString(photo_6_urlColumnIndex);
            }

            int photo_7_urlColumnIndex = cursor.getColumnIndex("_photo_7_url");
            if (photo_7_urlColumnIndex != -1) {
                photo_7_url = cursor.getString(photo_7_urlColumnIndex);
            }

            int photo_8_urlColumnIndex = cursor.getColumnIndex("_photo_8_url");
            if (photo_8_urlColumnIndex != -1) {
                photo_8_url = cursor.getString(photo_8_urlColumnIndex);
            }

            int photo_9_urlColumnIndex = cursor.getColumnIndex("_photo_9_url");
            if (photo_9_urlColumnIndex != -1) {
                photo_9_url = cursor.getString(photo_9_urlColumnIndex);
            }

            int photo_1_wColumnIndex = cursor.getColumnIndex("_photo_1_w");
            if (photo_1_wColumnIndex != -1) {
                photo_1_w = cursor.getString(photo_1_wColumnIndex);
            }

            int photo_1_hColumnIndex = cursor.getColumnIndex("_photo_1_h");
            if (photo_1_hColumnIndex != -1) {
                photo_1_h = cursor.getString(photo_1_hColumnIndex);
            }

            int video_1_urlColumnIndex = cursor.getColumnIndex("_video_1_url");
            if (video_1_urlColumnIndex != -1) {
                video_1_url = cursor.getString(video_1_urlColumnIndex);
            }

            int video_1_durationColumnIndex = cursor.getColumnIndex("_video_1_duration");
            if (video_1_durationColumnIndex != -1) {
                video_1_duration = cursor.getString(video_1_durationColumnIndex);
            }

            int audio_1_urlColumnIndex = cursor.getColumnIndex("_audio_1_url");
            if (audio_1_urlColumnIndex != -1) {
                audio_1_url = cursor.getString(audio_1_urlColumnIndex);
            }

            int audio_1_durationColumnIndex = cursor.getColumnIndex("_audio_1_duration");
            if (audio_1_durationColumnIndex != -1) {
                audio_1_duration = cursor.getString(audio_1_durationColumnIndex);
            }

            // The blob is kept raw here; decoding waits until getMediaContent is called.
            int contentBytesColumnIndex = cursor.getColumnIndex("_media_buf");
            if (contentBytesColumnIndex != -1) {
                contentBytes = cursor.getBlob(contentBytesColumnIndex);
            }

            int srcHColumnIndex = cursor.getColumnIndex("_src_h");
            if (srcHColumnIndex != -1) {
                srcH = cursor.getString(srcHColumnIndex);
            }

            int srcWColumnIndex = cursor.getColumnIndex("_src_w");
            if (srcWColumnIndex != -1) {
                srcW = cursor.getString(srcWColumnIndex);
            }
            int nameColumnIndex = cursor.getColumnIndex("_play_name");
            if (nameColumnIndex != -1) {
                name = cursor.getString(nameColumnIndex);
            }
            int mediaTypeColumnIndex = cursor.getColumnIndex("_media_type");
            if (mediaTypeColumnIndex != -1) {
                mediaType = cursor.getInt(mediaTypeColumnIndex);
            }
        }
    }

    /**
     * Decodes pending bytes from fromCursor once: the finally clears contentBytes whether decoding
     * succeeds or throws, so later calls return the cached contents. On a decode error the
     * previous contents is returned, which may be null.
     */
    public SayMedia getMediaContent() {
        if (contentBytes != null) {
            try {
                contents = JsonUtil.getByteObject(contentBytes, SayMedia.class, "UTF-8");
                return contents;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                contentBytes = null;
            }
        }
        return contents;
    }

}
