/*
 * Maps one cached video download between database columns, cursor rows and fastjson.
 * fillContentValues writes the fields under underscore-prefixed column names, and fromCursor reads
 * the same columns back. stream_info_o is stored as UTF-8 JSON bytes and comes back as the
 * stream_info string, which readStreamInfoO parses on demand. other_info_o is stored as a JSON
 * string and read back only as the raw other_info text. tvid and vid together form the key.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.teltano.loochadroid.model.server.campus.VideoStream;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.video.entity.VideoOtherInfo;

import java.io.UnsupportedEncodingException;

public class CacheVideo implements CacheElement<Object> {
    public String tvid;
    public String name;
    public String vid;
    public String vname;
    public String episode_type;
    public Integer episode;
    public Long size;
    public Long completed_size;
    public String quality;
    public Integer state;
    public String cover;
    public String origin_url;
    public String cache_dir;
    public String source;
    public String rate;
    public String media_type;
    public Integer part_count;
    public Integer current_part;
    /**
     * fastjson leaves the parsed stream out when serializing this object; it reaches the database
     * only through fillContentValues.
     */
    @JSONField(serialize = false)
    public VideoStream stream_info_o;
    public VideoOtherInfo other_info_o;
    public Long create_time;
    public Long update_time;
    public Boolean deleted;
    public Boolean isUrlInvalid;
    public Boolean isPauseByHuman;

    /**
     * Joins the two ids with an underscore, e.g. tvid "12" and vid "3" give "12_3"; a null id
     * shows up as the text "null".
     */
    public String getKey() {
        return tvid + "_" + vid;
    }

    /**
     * Stored in the _new_concat_path column.
     */
    public String play_path;

    /**
     * Raw JSON text from the _other_info column, filled only by fromCursor; other_info_o is not
     * rebuilt from it in this class.
     */
    public String other_info;

    @JSONField(serialize = false)
    public String stream_info;//only used to transform to object,not used to insert db

    @Override
    public ContentValues fillContentValues(ContentValues cv, Object obj) {
        // A null cv gets a fresh ContentValues, so a caller can pass null or an existing instance
        // to add these columns to.
        if (cv == null) {
            cv = new ContentValues();
        }
        MessageContent.putContentValuesNotNull(cv, "_tv_id", tvid);
        MessageContent.putContentValuesNotNull(cv, "_tv_name", name);
        MessageContent.putContentValuesNotNull(cv, "_v_id", vid);
        MessageContent.putContentValuesNotNull(cv, "_v_name", vname);
        MessageContent.putContentValuesNotNull(cv, "_episode", episode);
        MessageContent.putContentValuesNotNull(cv, "_episode_type", episode_type);
        MessageContent.putContentValuesNotNull(cv, "_size", size);
        MessageContent.putContentValuesNotNull(cv, "_completed_size", completed_size);
        MessageContent.putContentValuesNotNull(cv, "_state", state);
        MessageContent.putContentValuesNotNull(cv, "_cover", cover);
        MessageContent.putContentValuesNotNull(cv, "_origin_url", origin_url);
        // cache_dir goes into the _cache_path column, whose name differs from the field's.
        MessageContent.putContentValuesNotNull(cv, "_cache_path", cache_dir);
        MessageContent.putContentValuesNotNull(cv, "_quality", quality);
        MessageContent.putContentValuesNotNull(cv, "_source", source);

        MessageContent.putContentValuesNotNull(cv, "_media_type", media_type);
        MessageContent.putContentValuesNotNull(cv, "_part_count", part_count);
        MessageContent.putContentValuesNotNull(cv, "_current_part", current_part);
        MessageContent.putContentValuesNotNull(cv, "_new_concat_path", play_path);
        // The stream is stored as JSON encoded to UTF-8 bytes, which fromCursor reads back with
        // getBlob.
        if (stream_info_o != null) {
            MessageContent.putContentValuesNotNull(cv, "_stream_info", JsonUtil.getJsonByte(stream_info_o, "UTF-8"));
        }

        // other_info_o is stored as JSON text, unlike the byte form used for the stream.
        if (other_info_o != null) {
            MessageContent.putContentValuesNotNull(cv, "_other_info", JSON.toJSONString(other_info_o));
        }
        MessageContent.putContentValuesNotNull(cv, "_create_time", create_time);
        MessageContent.putContentValuesNotNull(cv, "_update_time", update_time);
        MessageContent.putContentValuesNotNull(cv, "_deleted", deleted);
        MessageContent.putContentValuesNotNull(cv, "_is_url_invalid", isUrlInvalid);
        MessageContent.putContentValuesNotNull(cv, "_is_pause_by_human", isPauseByHuman);
        return cv;
    }

    @Override
    public boolean parserElement(Object att) {
        return false;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        // A null cursor is ignored. Each column is read only when the cursor's projection has it,
        // so a query that selects a subset leaves the other fields as they were.
        if (cursor != null) {
            int index = cursor.getColumnIndex("_tv_id");
            if (index != -1) {
                tvid = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_tv_name");
            if (index != -1) {
                name = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_v_id");
            if (index != -1) {
                vid = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_v_name");
            if (index != -1) {
                vname = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_episode");
            if (index != -1) {
                episode = cursor.getInt(index);
            }
            index = cursor.getColumnIndex("_episode_type");
            if (index != -1) {
                episode_type = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_size");
            if (index != -1) {
                size = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("_completed_size");
            if (index != -1) {
                completed_size = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("_state");
            if (index != -1) {
                state = cursor.getInt(index);
            }
            index = cursor.getColumnIndex("_cover");
            if (index != -1) {
                cover = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_origin_url");
            if (index != -1) {
                origin_url = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_cache_path");
            if (index != -1) {
                cache_dir = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_quality");
            if (index != -1) {
                quality = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_source");
            if (index != -1) {
                source = cursor.getString(index);
            }

            index = cursor.getColumnIndex("_media_type");
            if (index != -1) {
                media_type = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_part_count");
            if (index != -1) {
                part_count = cursor.getInt(index);
            }
            index = cursor.getColumnIndex("_current_part");
            if (index != -1) {
                current_part = cursor.getInt(index);
            }

            index = cursor.getColumnIndex("_new_concat_path");
            if (index != -1) {
                play_path = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_create_time");
            if (index != -1) {
                create_time = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("_deleted");
            if (index != -1) {
                // The three flags are read as text and turned into Booleans by ConvertUtil, not
                // read as numbers.
                deleted = ConvertUtil.stringToBoolean(cursor.getString(index));
            }
            index = cursor.getColumnIndex("_is_url_invalid");
            if (index != -1) {
                isUrlInvalid = ConvertUtil.stringToBoolean(cursor.getString(index));
            }
            index = cursor.getColumnIndex("_is_pause_by_human");
            if (index != -1) {
                isPauseByHuman = ConvertUtil.stringToBoolean(cursor.getString(index));
            }
            index = cursor.getColumnIndex("_update_time");
            if (index != -1) {
                update_time = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("_stream_info");
            if (index != -1) {
                // The stream stays a JSON string here and is parsed later by readStreamInfoO; a
                // null blob leaves stream_info unchanged.
                byte[] bytes = cursor.getBlob(index);
                try {
                    if (bytes != null)
                        stream_info = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            index = cursor.getColumnIndex("_other_info");
            if (index != -1) {
                other_info = cursor.getString(index);
            }
        }
    }

    /**
     * Parses stream_info once and caches the result in stream_info_o, so later calls return the
     * same object; with nothing cached and an empty or null stream_info it returns null.
     */
    public VideoStream readStreamInfoO() {
        if (stream_info_o == null) {
            if (!TextUtils.isEmpty(stream_info)) {
                stream_info_o = JsonUtil.getObject(stream_info, VideoStream.class);
            }
        }
        return stream_info_o;
    }
}
