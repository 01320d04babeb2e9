/*
 * Moves one message attachment between a server MAttach, database columns and the object used to
 * send or show it. parserElement copies values from an MAttach, fillContentValues runs it and then
 * writes the fields as _attach_ columns, and fromCursor reads those columns back. getContentObject
 * turns the stored fields into a CacheFile wrapping a SyncFile for file-like types, or into the
 * text of m for type 1. Options are stored as one string joined with "&#" and split on it again
 * when read.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.MAttach;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MessageAttach<T extends MAttach> implements CacheElement<T> {
    public Long type;
    public String id;
    public String m;
    public String src;
    public String width;
    public String height;
    public String duration;
    public String link;
    public String redirect;
    public String title;
    public String name;
    public String school;
    public ArrayList<String> options;
    /**
     * Filled by parserElement from the attachment's id list, but not written to or read from any
     * column.
     */
    public Long[] ids;

    @Override
    public ContentValues fillContentValues(ContentValues cv, T att) {
        if (cv == null) {
            cv = new ContentValues();
        }
        // Fields are refreshed from att first; a null att leaves them as they were, so the current
        // values are written.
        parserElement(att);
        MessageContent.putContentValuesNotNull(cv, "_attach_type", type);
        MessageContent.putContentValuesNotNull(cv, "_attach_id", id);
        MessageContent.putContentValuesNotNull(cv, "_attach_m", m);
        MessageContent.putContentValuesNotNull(cv, "_attach_src", src);
        MessageContent.putContentValuesNotNull(cv, "_attach_width", width);
        MessageContent.putContentValuesNotNull(cv, "_attach_height", height);
        MessageContent.putContentValuesNotNull(cv, "_attach_duration", duration);
        MessageContent.putContentValuesNotNull(cv, "_attach_link", link);
        MessageContent.putContentValuesNotNull(cv, "_attach_redirect", redirect);
        MessageContent.putContentValuesNotNull(cv, "_attach_title", title);
        MessageContent.putContentValuesNotNull(cv, "_attach_name", name);
        // e.g. ["a", "b"] is stored as "a&#b".
        if (options != null)
            MessageContent.putContentValuesNotNull(cv, "_attach_options", TextUtils.join("&#", options));
        MessageContent.putContentValuesNotNull(cv, "_attach_school", school);
        return cv;
    }

    @Override
    public boolean parserElement(T att) {
        // Returns true whenever att is non-null.
        boolean result = false;
        if (att != null) {
            // type is copied even when null, while every other field keeps its old value when
            // att's is null, so a partial MAttach merges into existing data.
            type = att.type;
            if (att.id != null)
                id = att.id;
            if (att.m != null)
                m = att.m;
            // A non-null src wins; localUri is used only when src is null.
            if (att.src != null) {
                src = att.src;
            } else if (att.localUri != null) {
                src = att.localUri;
            }

            if (att.width != null)
                width = att.width;
            if (att.height != null)
                height = att.height;
            if (att.duration != null)
                duration = att.duration;
            if (att.link != null)
                link = att.link;
            if (att.redirect != null)
                redirect = att.redirect;
            if (att.title != null)
                title = att.title;
            if (att.name != null)
                name = att.name;
            if (att.options != null) {
                options = att.options;
            }
            if (att.school != null)
                school = att.school;
            if (att.ids != null) {
                // The list is copied into a new array, so later changes to att.ids do not reach
                // it.
                ids = new Long[att.ids.size()];
                for (int i = 0; i < att.ids.size(); i++) {
                    ids[i] = att.ids.get(i);
                }
            }
            result = true;
        }
        return result;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        // A null cursor is ignored and each absent column leaves its field unchanged; ids is not
        // read back.
        if (cursor != null) {
            int index = cursor.getColumnIndex("_attach_type");
            if (index != -1) {
                type = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("_attach_id");
            if (index != -1) {
                id = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_attach_m");
            if (index != -1) {
                m = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_attach_src");
            if (index != -1) {
                src = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_attach_width");
            if (index != -1) {
                width = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_attach_height");
            if (index != -1) {
                height = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_attach_duration");
            if (index != -1) {
                duration = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_attach_link");
            if (index != -1) {
                link = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_attach_redirect");
            if (index != -1) {
                redirect = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_attach_title");
            if (index != -1) {
                title = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_attach_name");
            if (index != -1) {
                name = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_attach_options");
            if (index != -1) {
                String options_temp = cursor.getString(index);
                // An empty or null stored string leaves options as it was instead of making an
                // empty list; "a&#b" gives ["a", "b"].
                if (!TextUtils.isEmpty(options_temp)) {
                    options = new ArrayList<String>(Arrays.asList(options_temp.split("&#")));
                }
            }
            index = cursor.getColumnIndex("_attach_school");
            if (index != -1) {
                school = cursor.getString(index);
            }
        }
    }

    /**
     * type must be non-null, since each comparison below unboxes it; any type not listed below
     * gives null.
     */
    public Object getContentObject() {
        Object messageSendItem = null;
        // picture-like attachments (4 is the gif type)
        if (type == 2L || type == 4L || type == 16384L || type == 3L) {
            SyncFile syncFile = new SyncFile();
            // Type 16384 becomes SyncFile type 1000 and the other three become 3.
            syncFile.type = String.valueOf(type == 16384L ? 1000 : 3);
            syncFile.local_uri = src;
            // uri and local_uri both point at src.
            syncFile.uri = syncFile.local_uri;
            if (!TextUtils.isEmpty(syncFile.uri)) {
                // sub_uri prefers link; otherwise it is the uri itself for files FileUtils treats
                // as media, and uri plus ".jpg" for the rest, e.g. "/x/a.dat" gives "/x/a.dat.jpg"
                // when not media.
                if (!TextUtils.isEmpty(link)) {
                    syncFile.sub_uri = link;
                } else {
                    if (!FileUtils.isMediaFile(syncFile.uri)) {
                        syncFile.sub_uri = syncFile.uri + ".jpg";
                    } else {
                        syncFile.sub_uri = syncFile.uri;
                    }
                }
            }
            syncFile.name = name;
            syncFile.file_id = id;
            FileMetaData metaData = new FileMetaData();
            metaData.gifFlag = type == 4L;
            // Width and height, parsed from their stored strings by ConvertUtil, fill both the
            // source and the thumbnail sizes.
            metaData.srcWidth = ConvertUtil.stringToInt(width);
            metaData.srcHeight = ConvertUtil.stringToInt(height);
            metaData.thumbnailWidth = ConvertUtil.stringToInt(width);
            metaData.thumbnailHeight = ConvertUtil.stringToInt(height);
            syncFile.meta_data = metaData.toJson();
            // local_date gets the file's last-modified time only when the local file exists.
            if (!TextUtils.isEmpty(syncFile.uri)) {
                final File cacheFile = new File(syncFile.uri);
                if (cacheFile.exists()) {
                    syncFile.local_date = String.valueOf(cacheFile.lastModified());
                }
            }
            messageSendItem = new CacheFile(syncFile.uri, syncFile);
        } else if (type == 256L || type == 16L) {
            // attachments with a play duration
            SyncFile syncFile = new SyncFile();
            // Type 256 becomes SyncFile type 6 and type 16 becomes 4; this branch does not consult
            // link for sub_uri.
            syncFile.type = String.valueOf(type == 256L ? 6 : 4);
            syncFile.local_uri = src;
            syncFile.uri = syncFile.local_uri;
            if (!TextUtils.isEmpty(syncFile.uri)) {
                if (!FileUtils.isMediaFile(syncFile.uri)) {
                    syncFile.sub_uri = syncFile.uri + ".jpg";
                } else {
                    syncFile.sub_uri = syncFile.uri;
                }
            }
            syncFile.name = name;
            syncFile.file_id = id;
            FileMetaData metaData = new FileMetaData();
            // Only the duration goes into the metadata, parsed as an int here.
            metaData.duration = ConvertUtil.stringToInt(duration);
            syncFile.meta_data = metaData.toJson();
            if (!TextUtils.isEmpty(syncFile.uri)) {
                final File cacheFile = new File(syncFile.uri);
                if (cacheFile.exists()) {
                    syncFile.local_date = String.valueOf(cacheFile.lastModified());
                }
            }
            messageSendItem = new CacheFile(syncFile.uri, syncFile);
        } else if (type == 8L) {
            SyncFile syncFile = new SyncFile();
            // Type 8 becomes SyncFile type 5 and follows the same link-first sub_uri rule as the
            // picture branch.
            syncFile.type = String.valueOf(5);
            syncFile.local_uri = src;
            syncFile.uri = syncFile.local_uri;
            if (!TextUtils.isEmpty(syncFile.uri)) {
                if (!TextUtils.isEmpty(link)) {
                    syncFile.sub_uri = link;
                } else if (!FileUtils.isMediaFile(syncFile.uri)) {
                    syncFile.sub_uri = syncFile.uri + ".jpg";
                } else {
                    syncFile.sub_uri = syncFile.uri;
                }
            }
            syncFile.name = name;
            syncFile.file_id = id;
            FileMetaData metaData = new FileMetaData();
            // Duration is parsed as a long in this branch, unlike the int parse used for types 256
            // and 16.
            metaData.duration = ConvertUtil.stringToLong(duration);
            syncFile.meta_data = metaData.toJson();
            if (!TextUtils.isEmpty(syncFile.uri)) {
                final File cacheFile = new File(syncFile.uri);
                if (cacheFile.exists()) {
                    syncFile.local_date = String.valueOf(cacheFile.lastModified());
                }
            }
            messageSendItem = new CacheFile(syncFile.uri, syncFile);
        } else if (type == 1L) {
            // Type 1 carries plain text in m, returned as is.
            String content = this.m;
            messageSendItem = content;
        }
        return messageSendItem;
    }
}
