package com.teltano.loochadroid.comment;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.sync.UploadTask;
import com.teltano.loochadroid.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns local files into the JSON content of a post: each file is uploaded (CacheFileUploader,
 * through UploadTask.convertContents) and the list of its MContent entries is written as JSON.
 */
public class ListStringUtil {

    /** The paths' files (their type guessed from the path), uploaded, as content entries. */
    public static List<MContent> listToString(List<String> paths, boolean visitor) throws Exception {
        List<Object> files = new ArrayList<Object>();
        for (String path : paths) {
            files.add(new CacheFile(path, (com.teltano.loochadroid.model.server.SyncFile) null));
        }
        return UploadTask.convertContents(files, visitor);
    }

    /** Throws when an upload fails, so nothing half-uploaded is sent. */
    public static String buildContent(List<CacheFile> files, boolean visitor) throws Exception {
        List<MContent> contents = UploadTask.convertContents(new ArrayList<Object>(files), visitor);
        return JsonUtil.getJsonString(contents != null ? contents : new ArrayList<MContent>());
    }
}
