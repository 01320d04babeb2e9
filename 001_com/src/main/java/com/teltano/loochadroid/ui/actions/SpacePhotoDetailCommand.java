/*
 * Opens the gallery on the media contents of the space message passed as "cache_element", starting
 * at index 0 with null as the last argument.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.utils.GalleryLauncher;

public class SpacePhotoDetailCommand implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object data) {
        if(intent.hasExtra("cache_element")){
            CacheSpaceMessage cacheSpaceMessage = (CacheSpaceMessage)intent.getSerializableExtra("cache_element");
            SpaceContent spaceContent = cacheSpaceMessage.getMessage_content();
            GalleryLauncher.openContents(context, spaceContent.mMContents, 0, null);
        }
    }
}
