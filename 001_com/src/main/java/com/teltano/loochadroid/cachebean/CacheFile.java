/*
 * Holds one cached file as flat columns (name, size, type, path, server id, location, transfer
 * state) beside a SyncFile object that carries the server-side fields and a JSON meta_data string.
 * Data comes in three ways: from a local path (the constructors and createLocalCacheFile), from a
 * server SyncFile through parserElement, or from a database row through fromCursor.
 * fillContentValues goes the other way: it first merges the given SyncFile, then writes the
 * columns plus the SyncFile as UTF-8 JSON in "_data". parserElement derives locate and transState
 * from serverId, so those two fields follow whatever id the last merge left.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.HashUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.File;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * ignoreUnknown lets Jackson read JSON that has fields this class lacks without throwing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CacheFile implements CacheElement<SyncFile> {

    public static final int UNKNOWN_LOCAL_ID = -1;
    /**
     * parserElement and hasUpload compare serverId against this exact string, so any other value,
     * even an empty one, counts as a server id.
     */
    public static final String UNDEFINED_SERVER_ID = "-1";  //服务器文件id，上传之前为-1
    public static final long INITIAL_MODIFY_TIME = -1;

    /**
     * locate values; parserElement sets SERVER whenever serverId differs from UNDEFINED_SERVER_ID.
     */
    public static final int LOCAL = 0; //本地
    public static final int SERVER = 1; //服务器

    /**
     * 1, 2 and 4 are distinct powers of two, but parserElement only ever assigns NOTING or UPLOAD.
     */
    public static final int TRANS_STATE_NOTING = 0; //无状态
    public static final int TRANS_STATE_DOWNLOAD_FROM = 1;
    public static final int TRANS_STATE_DOWNLOAD_TO = 2;
    public static final int TRANS_STATE_UPLOAD = 4; //上传状态

    public String fileName;
    /**
     * Byte count kept as a decimal string, e.g. "2048" from File.length(); a path with no file on
     * disk gives "0".
     */
    public String fileSize;
    /**
     * Stored as the string form of the int type; getType does not read this field but parses
     * syncFile.type.
     */
    public String fileType;
    public String localPath;
    public String messageId;
    /**
     * 文件ID
     */
	public String serverId = UNDEFINED_SERVER_ID;

    /**
     * 0为本地文件;1为服务器文件
     */
    public int locate = LOCAL;
    /**
     * 传输状态
     */
    public int transState = TRANS_STATE_NOTING;
    /**
     * 数据库中_id
     */
    public long databaseId = -1;
    /**
     * Neither copy() nor any other method here changes or carries over this field, and databaseId
     * is not carried over either.
     */
    public int index = UNKNOWN_LOCAL_ID;

    /**
     * Can be null after the no-arg constructor; the uri getters guard against that, but getType
     * and isDirectory do not.
     */
    public SyncFile syncFile;

    public CacheFile() {
    }

    /**
     * File.length() and lastModified() return 0 for a missing path, so the object can still be
     * built for a file that does not exist.
     */
    public CacheFile(String filePath, int type) {
        File file = new File(filePath);
        this.localPath = filePath;
        this.fileName = file.getName();
        this.fileType = String.valueOf(type);
        this.fileSize = String.valueOf(file.length());
        syncFile = createSyncFile(file, type);
    }

    /**
     * The type argument is not used; the type comes from FileUtils.getFileType when syncFile is
     * null, or from syncFile.type otherwise.
     */
    public CacheFile(String filePath, SyncFile syncFile, int type) {
        this(filePath, syncFile);
    }

    /**
     * When syncFile is given, every field comes from parserElement, so localPath stays null unless
     * syncFile.local_uri is set.
     */
    public CacheFile(String filePath, SyncFile syncFile) {
        if (syncFile == null) {
            File file = new File(filePath);
            int type = FileUtils.getFileType(filePath);
            this.localPath = filePath;
            this.fileName = file.getName();
            this.fileType = String.valueOf(type);
            this.fileSize = String.valueOf(file.length());
            this.syncFile = createSyncFile(file, type);
        } else {
            parserElement(syncFile);
        }
    }

    /**
     * Copies the flat fields and duplicates the SyncFile through its own copy(), so the result is
     * equal by equals() but has databaseId -1 and the default index.
     */
    public CacheFile copy() {
        CacheFile out = new CacheFile();
        out.localPath = localPath;
        out.fileName = fileName;
        out.fileSize = fileSize;
        out.fileType = fileType;
        out.serverId = serverId;
        out.locate = locate;
        out.transState = transState;
        if (this.syncFile != null) {
            out.syncFile = syncFile.copy();
        }
        return out;
    }

    /**
     * If no SyncFile exists, one is created with type 3. uri and sub_uri are only refreshed when
     * the file exists; otherwise they keep their old values.
     */
    public void updateSyncFile(String filePath) {
        File file = new File(filePath);
        if (syncFile == null) {
            syncFile = createSyncFile(file, 3);
        }
        syncFile.name = file.getName();
        if (file.exists()) {
            syncFile.uri = file.getPath();
            syncFile.sub_uri = file.getPath();
        }

        // inJustDecodeBounds makes decodeFile fill outWidth/outHeight without allocating pixels;
        // source and thumbnail sizes are both set to those bounds.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        FileMetaData metaData = new FileMetaData();
        metaData.fileSize = file.length();
        metaData.srcWidth = options.outWidth;
        metaData.srcHeight = options.outHeight;
        metaData.thumbnailWidth = options.outWidth;
        metaData.thumbnailHeight = options.outHeight;
        syncFile.meta_data = JsonUtil.getJsonString(metaData);
    }

    /**
     * Parses syncFile.type, falling back to -1 when the text is not a number; requires syncFile to
     * be non-null.
     */
    public int getType() {
        return ConvertUtil.stringToInt(syncFile.type, -1);
    }

    @Override
    public String toString() {
        return localPath;
    }

    /**
     * True only when the parsed type is exactly 1.
     */
    public boolean isDirectory() {
        return getType() == 1;
    }

    /**
     * Equal when serverId, localPath and fileSize all match; TextUtils.equals treats two nulls as
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CacheFile) {
            CacheFile other = (CacheFile) obj;
	    return TextUtils.equals(serverId, other.serverId) && TextUtils.equals(localPath, other.localPath)
	    	&& TextUtils.equals(fileSize, other.fileSize);
        }
        return false;
    }

    /**
     * Hashes only localPath and fileSize, a subset of the fields equals compares, so equal objects
     * always share a hash.
     */
    @Override
    public int hashCode() {
        int hash = 23;
        hash = HashUtil.appendHash(hash, localPath);
        hash = HashUtil.appendHash(hash, fileSize);
        return hash;
    }

    /**
     * A null or empty path is ignored and the old one is kept. Otherwise local_uri, sub_uri and
     * uri on the SyncFile all point to the same path.
     */
    public void setLocalPath(String localPath) {
        if (TextUtils.isEmpty(localPath)) return;
        this.localPath = localPath;
        if (this.syncFile != null) {
            syncFile.local_uri = localPath;
            syncFile.sub_uri = localPath;
            syncFile.uri = localPath;
        }
    }

    /**
     * Returns "" only when there is no SyncFile; if the SyncFile exists but its uri is unset, the
     * result is null.
     */
    public String getUri() {
        return syncFile != null ? syncFile.uri : "";
    }

    public String getLocalUrl() {
        return syncFile != null ? syncFile.local_uri : "";
    }

    public String getSubUri() {
        return syncFile != null ? syncFile.sub_uri : "";
    }

	/**
	 * parserElement runs first, so a non-null argument replaces this.syncFile and its fields
	 * before the columns are written; a null argument writes the current state.
	 */
	@Override
	public ContentValues fillContentValues(ContentValues cvs, SyncFile syncFile) {
		if (cvs == null){
            cvs = new ContentValues();
        }
        parserElement(syncFile);
        MessageContent.putContentValuesNotNull(cvs, "_server_id", serverId);
        MessageContent.putContentValuesNotNull(cvs, "_file_name", fileName);
        MessageContent.putContentValuesNotNull(cvs, "_file_type", fileType);
        MessageContent.putContentValuesNotNull(cvs, "_local_path", localPath);
        MessageContent.putContentValuesNotNull(cvs, "_trans_state", transState);
        MessageContent.putContentValuesNotNull(cvs, "_locate", locate);
        MessageContent.putContentValuesNotNull(cvs, "_file_size", fileSize);
        if(this.syncFile != null) {
            MessageContent.putContentValuesNotNull(cvs, "_data", JsonUtil.getJsonByte(this.syncFile,"UTF-8"));
        }
        return cvs;
	}

    /**
     * Keeps the argument by reference and changes it: a null parent_id becomes "-1". Only its
     * non-null fields overwrite this object. locate and transState are then derived from serverId:
     * a fresh object with file_id null keeps "-1", giving LOCAL/NOTING, while file_id "87" gives
     * SERVER/UPLOAD. For a null argument it returns false and changes nothing.
     */
    @Override
    public boolean parserElement(SyncFile syncFile) {

        if (syncFile != null) {
            this.syncFile = syncFile;
            if(this.syncFile.parent_id == null) {
                this.syncFile.parent_id = "-1";
            }
            if (syncFile.file_id != null) {
                serverId = this.syncFile.file_id;
            }
            if (syncFile.type != null) {
                fileType = this.syncFile.type;
            }
            if (syncFile.name != null) {
                fileName = this.syncFile.name;
            }
            if (syncFile.local_uri != null) {
                this.localPath = this.syncFile.local_uri;
            }
            if (TextUtils.equals(serverId, UNDEFINED_SERVER_ID)) {
                this.locate = LOCAL;
                this.transState = TRANS_STATE_NOTING;
            } else {
                this.locate = SERVER;
                this.transState = TRANS_STATE_UPLOAD;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads each column only when the cursor's projection contains it, so a partial query leaves
     * the other fields untouched.
     */
    @Override
    public void fromCursor(Cursor cur) {
        if (cur != null) {

            int idIndex = cur.getColumnIndex("_id");
            if (idIndex != -1) {
                databaseId = cur.getInt(idIndex);
            }

            int serviceIdIndex = cur.getColumnIndex("_server_id");
            if (serviceIdIndex != -1) {
                serverId = cur.getString(serviceIdIndex);
            }

            int fileNameIndex = cur.getColumnIndex("_file_name");
            if (fileNameIndex != -1) {
                fileName = cur.getString(fileNameIndex);
            }
            int fileSizeIndex = cur.getColumnIndex("_file_size");

            int fileTypeIndex = cur.getColumnIndex("_file_type");
            if (fileTypeIndex != -1) {
                fileType = (cur.getString(fileTypeIndex));
            }

            int localPathIndex = cur.getColumnIndex("_local_path");
            if (localPathIndex != -1) {
                localPath = cur.getString(localPathIndex);
            }

            int transStateIndex = cur.getColumnIndex("_trans_state");
            if (transStateIndex != -1) {
                transState = cur.getInt(transStateIndex);
            }
            int locateIndex = cur.getColumnIndex("_locate");
            if (locateIndex != -1) {
                locate = cur.getInt(locateIndex);
            }
            if (fileSizeIndex != -1) {
                fileSize = cur.getString(fileSizeIndex);
            }
            // The blob is parsed as UTF-8 JSON. The fallback builds the object from localPath and
            // fileType, so those columns must be read before this step.
            int dataIndex = cur.getColumnIndex("_data");
            if (dataIndex != -1) {
                byte[] data = cur.getBlob(dataIndex);
                try {
                    syncFile = JsonUtil.getByteObject(data, SyncFile.class,"UTF-8");
                } catch (Exception e) {
                    syncFile = createSyncFile(new File(localPath), ConvertUtil.stringToInt(fileType));
                }
            }
        }
    }

    /**
     * Needs both a real server id and locate SERVER; a row that has a server id but a stored
     * locate of LOCAL reports false.
     */
    public boolean hasUpload() {
        return !TextUtils.equals(serverId, UNDEFINED_SERVER_ID) && locate == SERVER;
    }

    /**
     * parent_id is "-1", and local_date is lastModified in milliseconds as text ("0" for a missing
     * file). uri is set only when the file exists, and sub_uri only for type 3. meta_data holds
     * the JSON of an empty FileMetaData.
     */
    public static SyncFile createSyncFile(File file, int type) {
        SyncFile out = new SyncFile();
        out.parent_id = UNDEFINED_SERVER_ID;
        out.local_uri = file.getPath();
        out.local_date = String.valueOf(file.lastModified());
        if (file.exists()) {
            out.uri = file.getPath();
            if (type == 3) out.sub_uri = file.getPath();
        }
        out.meta_data = JsonUtil.getJsonString(new FileMetaData());
        out.name = file.getName();
        out.type = String.valueOf(type);
        return out;
    }

    public static CacheFile createLocalCacheFile(Uri uri) {
        String filePath = null;
        int type = 3;
        int srcWidth = -1;
        int srcHeight = -1;
        if (uri != null) {
            Context context = LoochaApplication.getInstance();
            String scheme = uri.getScheme();
            if ("content".equals(scheme)) {
                ContentResolver cr = context.getContentResolver();
                String mimeType = cr.getType(uri);
                type = mimeType != null && mimeType.startsWith("video/") ? 5 : 3;
                Cursor cursor = null;
                try {
                    cursor = cr.query(uri, null, null, null, null);
                    // Only the first row is read; the finally block closes the cursor even if
                    // reading a column throws.
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(cursor.getColumnIndex("_data"));
                        srcWidth = cursor.getInt(cursor.getColumnIndex("width"));
                        srcHeight = cursor.getInt(cursor.getColumnIndex("height"));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if ("file".equals(scheme)) {
                filePath = uri.getPath();
                type = FileUtils.getFileType(filePath);
            }

            CacheFile cacheFile = null;
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    cacheFile = new CacheFile(filePath, type);
                    // Type 3 gets its meta from updateSyncFile's bounds decode; other types reuse
                    // the sizes from the content row when available.
                    if (type == 3) {
                        cacheFile.updateSyncFile(filePath);
                    } else {
                        SyncFile syncFile = cacheFile.syncFile;
                        syncFile.name = file.getName();
                        syncFile.local_uri = filePath;
                        syncFile.local_date = String.valueOf(file.lastModified());
                        if (file.exists()) {
                            syncFile.uri = file.getPath();
                            if (type == 3) syncFile.sub_uri = file.getPath();
                        }

                        try {
                            if (srcWidth < 0 || srcHeight < 0) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(filePath, options);
                                srcWidth = options.outWidth;
                                srcHeight = options.outHeight;
                            }
                            FileMetaData metaData = new FileMetaData();
                            metaData.fileSize = file.length();
                            metaData.thumbnailWidth = srcWidth;
                            metaData.thumbnailHeight = srcHeight;
                            metaData.srcWidth = srcWidth;
                            metaData.srcHeight = srcHeight;
                            syncFile.meta_data = JsonUtil.getJsonString(metaData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return cacheFile;
        } else {
            return null;
        }
    }

    /**
     * A non-null obj is serialized into meta_data as given. When obj is null, type 3 gets decoded
     * bounds plus the size, and every other type gets the size only.
     */
    public static CacheFile createLocalCacheFile(String filePath, int type, Object obj) {
        File file = new File(filePath);
        CacheFile cacheFile = new CacheFile(filePath, type);
        SyncFile syncFile = cacheFile.syncFile;
        syncFile.name = file.getName();
        syncFile.local_date = String.valueOf(file.lastModified());
        if (obj == null) {
            if (type == 3) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                FileMetaData metaData = new FileMetaData();
                metaData.fileSize = file.length();
                metaData.srcWidth = options.outWidth;
                metaData.srcHeight = options.outHeight;
                metaData.thumbnailWidth = options.outWidth;
                metaData.thumbnailHeight = options.outHeight;
                obj = metaData;
            } else if (type == 4 || type == 6) {
                FileMetaData metaData = new FileMetaData();
                metaData.fileSize = file.length();
                obj = metaData;
            }

            // Reached for any type other than 3, 4 or 6, which end up with the same size-only meta
            // as types 4 and 6.
            if (obj == null) {
                FileMetaData metaData = new FileMetaData();
                metaData.fileSize = file.length();
                obj = metaData;
            }
        }
        syncFile.meta_data = JsonUtil.getJsonString(obj);
        return cacheFile;
    }
}
