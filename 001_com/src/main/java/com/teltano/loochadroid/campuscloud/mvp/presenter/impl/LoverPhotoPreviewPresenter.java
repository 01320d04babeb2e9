/*
 * Drives a full-screen photo preview that opens from a thumbnail's on-screen position. initUIData
 * reads the start rectangle, target size, thumbnail and photo lists from the launching intent. It
 * then starts the expand animation, sets view mode 1, loads the URL list and jumps to the starting
 * page. selectPhoto replays the animation from the same start rectangle. It uses a chosen photo's
 * own size and source and switches to view mode 2.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;

import com.teltano.loochadroid.campuscloud.mvp.presenter.PhotoPreviewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FallInLoveDetailView;
import com.teltano.loochadroid.model.server.LoverPhoto;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.List;

/**
 * 图片预览展示页
 *
 */
public class LoverPhotoPreviewPresenter extends BasePresenter2<FallInLoveDetailView> implements PhotoPreviewPresenter<FallInLoveDetailView> {

    /**
     * Photo URLs shown by the view's pager; read once from the intent.
     */
    private List<String> photoUrlList;
    /**
     * Start position of the expand animation, from the x and y extras; it is reused for every
     * selectPhoto call.
     */
    private int posX;
    private int posY;
    private int originWidth;
    private int originHeight;
    /**
     * Target size from the width and height extras, which arrive as strings and are converted with
     * ConvertUtil.
     */
    private int width;
    private int height;
    private String thumb;
    /**
     * Height from the head_height extra, passed unchanged to every expand animation.
     */
    private int headHeight;
    /**
     * Photo entries with source size and source path; selectPhoto indexes into it by position.
     */
    private List<LoverPhoto> cacheFileList;
    private int picIndex;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            posX = intent.getIntExtra("x", 0);
            posY = intent.getIntExtra("y", 0);
            originWidth = intent.getIntExtra("origin_width", 0);
            originHeight = intent.getIntExtra("origin_height", 0);
            headHeight = intent.getIntExtra("head_height", 0);
            width = ConvertUtil.stringToInt(intent.getStringExtra("width"));
            height = ConvertUtil.stringToInt(intent.getStringExtra("height"));
            thumb = intent.getStringExtra("thumb");
            picIndex = intent.getIntExtra("pic_index", 0);
            photoUrlList = (List<String>) intent.getSerializableExtra("photoUrlList");
            cacheFileList = (List<LoverPhoto>) intent.getSerializableExtra("cacheFileList");
        } else {
            getContext().finish();
        }
        // The width and height pair is passed twice, for both end size and final size, and the
        // thumbnail is the image shown during the first animation.
        getView().startExpandAnimation(posX, posY, originWidth, originHeight, 0, 0, width, height, width, height, thumb, headHeight);
        getView().setViewMode(1);
        getView().setImageUrls(photoUrlList);
        getView().setCurrentPage(picIndex);
    }

    @Override
    public void selectPhoto(int pos) {
        // pos must be a valid index into cacheFileList, the list passed in the intent, not into
        // photoUrlList.
        LoverPhoto loverPhoto = cacheFileList.get(pos);
        int srcWidth = ConvertUtil.stringToInt(loverPhoto.srcW);
        int srcHeight = ConvertUtil.stringToInt(loverPhoto.srcH);
        String src = loverPhoto.src;
        // The chosen photo's own source size replaces the intent's size as both end and final
        // size, and its src replaces the thumbnail.
        getView().startExpandAnimation(posX, posY, originWidth, originHeight, 0, 0, srcWidth, srcHeight, srcWidth, srcHeight, src, headHeight);
        getView().setViewMode(2);
    }

    @Override
    public String getThumb() {
        return thumb;
    }
}
