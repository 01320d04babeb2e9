/*
 * Serializable record of a media file's local, cache and remote locations, server id, video flag
 * and integer state, built either from explicit values with state 0 or from a CacheFile.
 */
package com.teltano.loochadroid.ui.widget;

import com.teltano.loochadroid.cachebean.CacheFile;

import java.io.Serializable;

public class CachedFileInfo implements Serializable {

    public String localPath;
    public String cachePath;
    public String serverId;
    public String remoteUrl;
    public boolean isVideo = false;
    public int state;

    public CachedFileInfo(String serverId, String remoteUrl, String localPath, boolean isVideo) {
        this.serverId = serverId;
        this.remoteUrl = remoteUrl;
        this.cachePath = localPath;
        this.state = 0;
        this.isVideo = isVideo;
    }

    public CachedFileInfo(CacheFile cacheFile, boolean downLoadFile) {
        // A CacheFile of type 5 sets isVideo. A server id that is present and not "-1" gives state
        // 2, with the remote URL taken from the main URI for images or the sub-URI for videos.
        // Otherwise state is 1 or 3, chosen by downLoadFile, and serverId and remoteUrl stay null.
        isVideo = (cacheFile.getType() == 5);
        localPath = cacheFile.localPath;
        cachePath = cacheFile.localPath;
        if (cacheFile.serverId != null && !cacheFile.serverId.equals("-1")) {
            serverId = cacheFile.serverId;
            remoteUrl = !isVideo
                    ? cacheFile.getUri() : cacheFile.getSubUri();
            state = 2;
        } else {
            state = downLoadFile ? 1 : 3;
        }
    }
}
