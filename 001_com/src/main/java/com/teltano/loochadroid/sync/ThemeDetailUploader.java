/*
 * Deletes a theme through MessageRequestTask. The request goes to themeDelete, and applyLocal
 * removes the theme by message_id from both ThemeService and SpaceMessageCachePresenter, then
 * calls broadcastChange.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

public class ThemeDetailUploader extends MessageRequestTask<CacheThemeDetail> {
    @Override
    public Class getEntityClass() {
        return CacheThemeDetail.class;
    }

    @Override
    protected UrlConstant getRequestUrl(CacheThemeDetail object) {
        // Every theme uses the same delete URL; the object is not read.
        return ApiUrlConstants.themeDelete;
    }

    @Override
    protected void applyLocal(CacheThemeDetail object) throws Exception {
        ProcessorFactory.getProcessor(ThemeService.class).deleteByIdAsync(object.getMessage_id());
        ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).deleteByIdAsync(object.getMessage_id());
        // The change is broadcast only after both local deletes have been issued.
        broadcastChange(object);
    }
}
