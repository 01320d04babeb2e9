/*
 * Caps how many media files a gallery view may hold and keeps the view's full flag in step with
 * that cap. Every pick callback inherited from the media presenter is overridden so that an
 * addition first passes a limit check and is then forwarded to the superclass listeners and
 * appended to the view's file list. maxPickCount sizes the picker request through getPickCount,
 * while selectLimit decides what is accepted and when the view is marked full. The two are set
 * independently. On state save, the view's file list is written into the bundle.
 */
package com.teltano.mvp.presenter.content;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.mvp.presenter.FacePresenter;
import com.teltano.mvp.view.GalleryView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集
 */
public class GalleryPresenter extends MediaPresenter<Context,GalleryView> implements FacePresenter<Context,GalleryView> {
    @SuppressWarnings("unused")
    private static final String TAG = GalleryPresenter.class.getSimpleName();
    /**
     * Upper bound used only to size the picker request; the default is 9.
     */
    private int maxPickCount = 9;
    /**
     * Acceptance cap for the view's list; it is effectively unbounded until setSelectLimit is
     * called.
     */
    private int selectLimit = Integer.MAX_VALUE;

    public GalleryPresenter() {
    }

    @Override
    public void initUIData() {
        super.initUIData();
        if(getContext() instanceof Activity){
            Activity activity = (Activity)(getContext());
            if(activity != null && activity.getIntent() != null){
            }
        }
    }

    @Override
    public int getPickCount() {
        // Remaining slots, for example 9 - 4 shown = 5. The result reaches launchPicker through
        // showPicker, where 0 shows the out-of-limit toast, 1 opens the snap-option picker and a
        // larger value opens the count-limited picker.
        return maxPickCount - getView().getFiles().size();
    }

    public void setMaxPickCount(int maxPickCount) {
        this.maxPickCount = maxPickCount;
    }

    public void setSelectLimit(int limit) {
        this.selectLimit = limit;
    }

    @Override
    public void refreshView() {
        showPickChooser();
    }

    @Override
    public void cancelAction() {
        // Recomputes the full flag from the current count only; the list itself is not changed.
        if(getView().getFiles().size() < selectLimit){
            getView().setFull(false);
        }else{
            getView().setFull(true);
        }
    }

    @Override
    public void notifySinglePicked(CacheFile file,boolean isSnapChatSelect) {
        // The superclass listener hears about the file only when there is room, so listeners and
        // view stay consistent.
        if(getView().getFiles().size() < selectLimit){
            super.notifySinglePicked(file,isSnapChatSelect);
            List<CacheFile> files = new ArrayList<CacheFile>();
            files.add(file);
            getView().addFiles(files);
            // For example, with a limit of 3 and 2 files held, adding one gives 3 >= 3, so the
            // view is marked full.
            if(getView().getFiles().size() >= selectLimit){
                getView().setFull(true);
            }
        }else{
            getView().setFull(true);
            ApplicationUtil.showToast(getContext().getString(R.string.max_select_count,selectLimit),0,1);
        }
    }

    @Override
    public void notifyMultiPicked(List<CacheFile> files,boolean isSnapChatSelect) {
        int currentSize = getView().getFiles().size();
        // The whole batch is accepted only if it fits. Equality below marks the view full, so a
        // batch that exactly fills the cap still sets the flag.
        if(currentSize + files.size() <= selectLimit){
            super.notifyMultiPicked(files,isSnapChatSelect);
            getView().addFiles(files);
            if(currentSize + files.size() == selectLimit){
                getView().setFull(true);
            }
        }else{
            // Trims the batch to the free slots. With a limit of 5, 3 held and 4 picked, size is
            // 2, so only the first two are kept and the view is marked full. When size is 0 or
            // less, nothing is added and only the toast appears.
            int size = selectLimit - currentSize;
            if(size > 0){
                files = files.subList(0,size);
                super.notifyMultiPicked(files,isSnapChatSelect);
                getView().addFiles(files);
                getView().setFull(true);
            }
            // The toast shows in both overflow cases, including after a partial add.
            ApplicationUtil.showToast(getContext().getString(R.string.max_select_count,selectLimit),0,1);
        }
    }

    @Override
    public void handleFileSelected(CacheFile file) {
        // The superclass may hold the file behind the mobile-data dialog, but the view gets the
        // file straight away either way.
        if(getView().getFiles().size() < selectLimit){
            super.handleFileSelected(file);
            List<CacheFile> files = new ArrayList<CacheFile>();
            files.add(file);
            getView().addFiles(files);
            if(getView().getFiles().size() >= selectLimit){
                getView().setFull(true);
            }
        }else{
            ApplicationUtil.showToast(getContext().getString(R.string.max_select_count,selectLimit),0,1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        List<CacheFile> files = getView().getFiles();
        // Saved only when the list is an ArrayList, since putSerializable needs a Serializable;
        // any other list type is skipped silently.
        if(files instanceof ArrayList<?>){
            outState.putSerializable("gallery_files",(ArrayList) files);
        }
    }
}
