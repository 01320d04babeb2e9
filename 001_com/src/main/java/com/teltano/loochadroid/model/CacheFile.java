/*
 * Represents one file or folder entry that is tracked both on the device and on a server. It pairs
 * local ids, the local path and folder flags with a SyncFile, which carries the name, the type
 * code, the metadata JSON and the dates. The static createLocalCacheFile overloads build entries
 * marked LOCAL: the boolean variant picks a type code, the int variants read size and modification
 * time from disk for anything that is not a folder, and the five-argument variant fills the
 * SyncFile. Transfer progress is a bit mask built from the TRANS_STATE flags, changed with add,
 * remove and clear and tested with checkTransState.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.HashUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.io.Serializable;

public class CacheFile implements Serializable {
    public static final long INITIAL_MODIFY_TIME = -1;
    public static final int CACHE_CREATE_FOLDER = -999999999;
    public static final int LOCAL = 0;
    public static final int SERVER = 1;
    public static final int PARENT_USER = 0;
    public static final String UNDEFINED_SERVER_ID = "-1";
    public static final int UNKNOWN_LOCAL_ID = -1;
    public static final int TRANS_STATE_NOTING = 0;
    /**
     * The transfer flags are separate bits so several can be set at once; for example
     * download-from plus upload gives 1 | 4 = 5.
     */
    public static final int TRANS_STATE_DOWNLOAD_FROM = 1 << 0;
    public static final int TRANS_STATE_DOWNLOAD_TO = 1 << 1;
    public static final int TRANS_STATE_UPLOAD = 1 << 2;

    private long databaseId = -1;// 本地 id
    private long localParentId = -1;// 本地父节点 id
    private String serverId = UNDEFINED_SERVER_ID;// 服务器上的 id
    private String serverParentId = UNDEFINED_SERVER_ID;// 服务器上的父节点 id
    private int locate = LOCAL;// 位置: 本地 ? 服务器
    private String messageId;
    private boolean photoFolder = false;
    private boolean videoFolder = false;
    private boolean audioFolder = false;
    private boolean createFolder = false;

    private int transState = TRANS_STATE_NOTING;

    private String localPath;// 本地路径

    private SyncFile syncFile;

    /**
     * Requires syncFile to be non-null, because it is copied through SyncFile.copy. databaseId,
     * messageId and createFolder are not assigned, so the new entry keeps their defaults of -1,
     * null and false.
     */
    public CacheFile copy() {
        CacheFile cacheFile = new CacheFile();

        cacheFile.localParentId = this.localParentId;
        cacheFile.localPath = this.localPath;
        cacheFile.serverId = this.serverId;
        cacheFile.serverParentId = this.serverParentId;
        cacheFile.locate = this.locate;
        cacheFile.photoFolder = this.photoFolder;
        cacheFile.videoFolder = this.videoFolder;
        cacheFile.audioFolder = this.audioFolder;
        cacheFile.transState = this.transState;
        cacheFile.syncFile = this.syncFile.copy();

        return cacheFile;
    }

    public CacheFile() {

    }

    /**
     * Starts a fresh SyncFile whose type is the int code written as a decimal string, so 1 becomes
     * "1". serverId and serverParentId stay "-1".
     */
    private CacheFile(String localPath, long localParentId, int type, int locate) {
        this.localPath = localPath;
        this.localParentId = localParentId;
        this.locate = locate;
        SyncFile syncFile = new SyncFile();
        syncFile.setType("" + type);
        this.syncFile = syncFile;
    }

    /**
     * Server ids are taken from the SyncFile only when StringUtils.isEmpty reports them non-empty;
     * otherwise they keep the "-1" default.
     */
    public CacheFile(String localPath, SyncFile syncFile, int locate) {
        this.localPath = localPath;
        this.syncFile = syncFile;
        this.locate = locate;
        if (!StringUtils.isEmpty(syncFile.getFile_id())) {
            this.serverId = syncFile.getFile_id();
        }
        if (!StringUtils.isEmpty(syncFile.getParent_id())) {
            this.serverParentId = syncFile.getParent_id();
        }
    }

    /**
     * The type code is 1 for a folder; otherwise it is whatever FileUtils.getFileType returns for
     * the path. Either way the call goes on to the three-argument overload, which reads size and
     * time from disk.
     */
    public static CacheFile createLocalCacheFile(String localPath, long localParentId, boolean isFolder) {
        int type;
        if (isFolder) {
            // type 1 marks a folder
            type = 1;
        } else {
            type = FileUtils.getFileType(localPath);
        }
        return createLocalCacheFile(localPath, localParentId, type);
    }

    /**
     * @param lastModified  最后修改时间（毫秒数表示）
     */
    public static CacheFile createLocalCacheFile(String localPath, long localParentId, int type, Object fileMetaData, String lastModified) {
        // The name is the text after the last '/': "/sdcard/a/b.jpg" gives "b.jpg", and a path
        // with no '/' gives the whole path, because lastIndexOf returns -1 and substring then
        // starts at 0.
        CacheFile cacheFile = new CacheFile(localPath, localParentId, type, LOCAL);
        SyncFile syncFile = cacheFile.getSyncFile();
        syncFile.setName(localPath.substring(localPath.lastIndexOf("/") + 1));
        // meta_data starts as an empty string, so folders and entries built without metadata store
        // "" rather than null.
        syncFile.setMeta_data("");
        // local_uri and localPath hold the same path.
        syncFile.setLocal_uri(cacheFile.getLocalPath());
        syncFile.setLocal_date(lastModified);
        if (fileMetaData != null) {
            String meta_data = null;
            // If JSON conversion throws, the stack trace is printed and meta_data is set to null,
            // replacing the empty-string default.
            try {
                meta_data = JsonUtil.getJsonString(fileMetaData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            syncFile.setMeta_data(meta_data);
        }
        return cacheFile;
    }

    /**
     * File.length and File.lastModified both return 0 for a missing file instead of throwing, so a
     * bad path gives size 0 and lastModified "0".
     */
    public static CacheFile createLocalCacheFile(String localPath, long localParentId, int type) {
        Object fileMetaData = null;
        String lastModified = null;
        // folders (type 1) carry no file metadata
        if (type != 1) {
            File file = new File(localPath);
            FileMetaData fileMetaData1 = new FileMetaData();
            fileMetaData1.setFileSize(file.length());
            fileMetaData = fileMetaData1;
            // The modification time is stored as milliseconds in decimal form, for example
            // "1500000000000".
            lastModified = String.valueOf(file.lastModified());
        }
        return createLocalCacheFile(localPath, localParentId, type, fileMetaData, lastModified);
    }

    /**
     * Works like the three-argument overload but also records the given width and height as
     * thumbnail dimensions. For a folder (type 1) both values are ignored and the metadata stays
     * null.
     */
    public static CacheFile createLocalCacheFile(String localPath, long localParentId, int type, int imageWidth, int imageHeight) {
        FileMetaData fileMetaData = null;
        String lastModified = null;
        // folders (type 1) carry no file metadata
        if (type != 1) {
            File file = new File(localPath);
            fileMetaData = new FileMetaData();
            fileMetaData.setFileSize(file.length());
            lastModified = String.valueOf(file.lastModified());
            fileMetaData.setThumbnailWidth(imageWidth);
            fileMetaData.setThumbnailHeight(imageHeight);
        }
        return createLocalCacheFile(localPath, localParentId, type, fileMetaData, lastModified);
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public SyncFile getSyncFile() {
        return syncFile;
    }

    public void setSyncFile(SyncFile syncFile) {
        this.syncFile = syncFile;
    }

    /**
     * Parses the SyncFile type string. Any exception, including a non-numeric or null type or a
     * missing SyncFile, yields -1.
     */
    public int getType() {
        int retValue = -1;
        try {
            retValue = Integer.parseInt(this.syncFile.getType());
        } catch (Exception e) {
        }
        return retValue;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public long getLocalParentId() {
        return localParentId;
    }

    public void setLocalParentId(long localParentId) {
        this.localParentId = localParentId;
    }

    public String getServerParentId() {
        return serverParentId;
    }

    public void setLocate(int locate) {
        this.locate = locate;
    }

    public int getLocate() {
        return locate;
    }

    public int getTransState() {
        return transState;
    }

    public void setServerParentId(String serverParentId) {
        this.serverParentId = serverParentId;
    }

    public void setTransState(int transState) {
        this.transState = transState;
    }

    @Override
    public String toString() {
        // Returns only the path, so entries with the same path print identically.
        return localPath;
    }

    /**
     * Unlike getType, the parse here is not guarded: a null or non-numeric type throws
     * NumberFormatException, and a null SyncFile throws NullPointerException.
     */
    public boolean isDirectory() {
        return Integer.parseInt(this.syncFile.getType()) == 1;
    }

    public boolean isPhotoFolder() {
        return photoFolder;
    }

    public boolean isCreateFolder() {
        return createFolder;
    }

    public void setCreateFolder(boolean createFolder) {
        this.createFolder = createFolder;
    }

    public void setPhotoFolder(boolean photoFolder) {
        this.photoFolder = photoFolder;
    }

    public boolean isVideoFolder() {
        return videoFolder;
    }

    public void setVideoFolder(boolean videoFolder) {
        this.videoFolder = videoFolder;
    }

    public boolean isAudioFolder() {
        return audioFolder;
    }

    public void setAudioFolder(boolean audioFolder) {
        this.audioFolder = audioFolder;
    }

    @Override
    public boolean equals(Object o) {
        // The cast is unchecked, so o must be a non-null CacheFile, and syncFile must be non-null.
        // locate, the parent ids, createFolder, messageId and transState do not take part in the
        // comparison.
        CacheFile cacheFile = (CacheFile) o;
        return audioFolder == cacheFile.audioFolder && databaseId == cacheFile.databaseId && photoFolder == cacheFile.photoFolder
                && (serverId == null ? cacheFile.serverId == null : serverId.equals(cacheFile.serverId))
                && videoFolder == cacheFile.videoFolder && StringUtils.equals(localPath, cacheFile.localPath)
                && syncFile.equals(cacheFile.syncFile);
    }

    @Override
    public int hashCode() {
        // Only databaseId and localPath are hashed. equals compares both of them, so entries that
        // are equal always produce the same hash.
        int hash = 23;
        hash = HashUtil.appendHash(hash, databaseId);
        hash = HashUtil.appendHash(hash, localPath);
        return hash;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Returns true only when every bit in state is set. With transState 5, checking 4 is true and
     * checking 6 is false. Checking TRANS_STATE_NOTING (0) always returns true.
     */
    public boolean checkTransState(int state) {
        if ((this.transState & state) == state) {
            return true;
        } else {
            return false;
        }
    }

    public void clearTransState() {
        this.transState = TRANS_STATE_NOTING;
    }

    public void addTransState(int state) {
        // Locking on this keeps concurrent add and remove calls from overwriting each other's
        // bits.
        synchronized (this) {
            this.transState |= state;
        }
    }

    public boolean removeTransState(int state) {
        synchronized (this) {
            // The check makes the XOR clear only bits that are already set: from 5, removing 4
            // leaves 1, while removing 2 returns false and leaves 5. Without the check, XOR would
            // switch on bits that were clear.
            if (checkTransState(state)) {
                this.transState = this.transState ^ state;
                return true;
            } else
                return false;
        }

    }

    public String getName() {
        // These name and URI accessors return "" when there is no SyncFile, instead of failing.
        return syncFile != null ? syncFile.getName() : "";
    }

    public String getUri() {
        return syncFile != null ? syncFile.getUri() : "";
    }

    public String getSubUri() {
        return syncFile != null ? syncFile.getSub_uri() : "";
    }
}
