package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.model.CacheFile;
import com.teltano.loochadroid.model.server.MContent;

/**
 * The college screens' CacheFile (model.CacheFile: the course photo, SendHelper's pictures) as a
 * send's content: its file goes up as the app's own CacheFile does (CacheFileUploader), and the
 * content is the uploaded file's item (type 7).
 */
public class CacheFileConverter extends ContentConverter<CacheFile> {

    private final CacheFileUploader uploader = new CacheFileUploader();

    @Override
    public Class getEntityClass() {
        return CacheFile.class;
    }

    @Override
    public MContent buildContent(CacheFile entity) {
        MContent content = new MContent();
        content.setType(String.valueOf(7));
        content.setItem(entity.getServerId());
        content.setObject_data(entity.getSyncFile());
        return content;
    }

    @Override
    public MContent toContent(CacheFile entity, boolean visitor) throws Exception {
        return uploader.toContent(com.teltano.loochadroid.cachebean.CacheFile.createLocalCacheFile(
                entity.getLocalPath(), entity.getType(), null), visitor);
    }
}
