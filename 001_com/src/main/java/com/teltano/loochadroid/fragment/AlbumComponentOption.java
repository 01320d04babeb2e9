/*
 * Configures the album picker's camera and album list: the camera option is set up once with
 * filters off, long-press capture and a preview fragment, and the list option is given the album
 * title last stored under a shared key, which AlbumListFragment writes, and is told to use that
 * fragment class.
 */
package com.teltano.loochadroid.fragment;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.ApplicationUtil;

import org.lasque.tusdk.geev2.impl.components.TuAlbumMultipleComponentOption;
import org.lasque.tusdk.geev2.impl.components.album.TuAlbumMultipleListOption;
import org.lasque.tusdk.geev2.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.geev2.impl.components.camera.TuCameraPreviewFragment;

public class AlbumComponentOption extends TuAlbumMultipleComponentOption {

    public AlbumComponentOption(){ }
    private TuAlbumMultipleListOption albumListOption;
    private TuCameraOption cameraOption;
    @Override
    public TuCameraOption cameraOption() {
        // Built and configured only on the first call; later calls return the cached instance
        // unchanged.
        if (cameraOption==null){
            cameraOption = new TuCameraOption();
            cameraOption.setEnableFilters(false);
            cameraOption.setShowFilterDefault(false);
            cameraOption.setEnableFilterConfig(false);
            cameraOption.setDisplayAlbumPoster(true);
            cameraOption.setAutoReleaseAfterCaptured(true);
            cameraOption.setEnableLongTouchCapture(true);
            cameraOption.setEnableFiltersHistory(false);
            cameraOption.setEnableOnlineFilter(false);
            cameraOption.setDisplayFiltersSubtitles(false);
            cameraOption.setSaveToTemp(true);
            cameraOption.setEnablePreview(true);
            cameraOption.setPreviewFragmentClazz(TuCameraPreviewFragment.class);
        }

        return cameraOption;
    }

	@Override
	public TuAlbumMultipleListOption albumListOption() {
		if(albumListOption==null){
			// Starts from the base class's list option and adjusts it, only on the first call.
			albumListOption=super.albumListOption();
			String albumName= ApplicationUtil.getLoochaString(LoochaApplication.getInstance(),"tusdk_last_select_album");
			// An empty or null stored name leaves the base option's skip-album setting as it was.
			if(!TextUtils.isEmpty(albumName)){
				albumListOption.setSkipAlbumName(albumName);
			}
			// Makes the list use AlbumListFragment, which saves each selected album's title back
			// under the same key.
			albumListOption.setComponentClazz(AlbumListFragment.class);
		}

		return albumListOption;
	}
}
