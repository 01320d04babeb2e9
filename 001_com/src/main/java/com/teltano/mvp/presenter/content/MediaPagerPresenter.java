package com.teltano.mvp.presenter.content;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.c.NameAliasPair;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.http.download.DefaultDownloadListener;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.mvp.presenter.GoodsPresenter;
import com.teltano.mvp.view.MediaPagerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the photos and videos the intent hands in: "cacheFileList" (CacheFile) or
 * "photoUrlList" (urls), opened at "pic_index". "gallery_function" is the operation type, which
 * also picks the page's menu (view.showPage).
 */
public class MediaPagerPresenter extends BasePresenter2<MediaPagerView> implements GoodsPresenter<MediaPagerView> {

    protected int operationType;
    protected List<NameAliasPair> items = new ArrayList<NameAliasPair>();

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            operationType = intent.getIntExtra("gallery_function", 0);
            getView().showPage(operationType);
        }
        initData();
        int index = intent != null ? intent.getIntExtra("pic_index", 0) : 0;
        if (index > 0) {
            // removeItem moves the pager to the index.
            getView().removeItem(index);
        }
    }

    /** Loads the pages from the intent's files or urls. */
    public void initData() {
        Intent intent = getContext().getIntent();
        if (intent == null) {
            getContext().finish();
            return;
        }
        items.clear();
        List<CacheFile> files = (List<CacheFile>) intent.getSerializableExtra("cacheFileList");
        if (files != null) {
            for (CacheFile file : files) {
                // Type 5 is a video: its thumbnail is shown with a play button.
                items.add(createItem(file.getSubUri(), file.getUri(), file.messageId, file.getType() == 5));
            }
        }
        List<String> urls = (List<String>) intent.getSerializableExtra("photoUrlList");
        if (urls != null) {
            for (String url : urls) {
                items.add(createItem(url, url, url, false));
            }
        }
        getView().setItems(items, false);
    }

    /**
     * name is the thumbnail, alias the full media; label names the item; aliasDisabled marks a
     * video, which shows its thumbnail.
     */
    protected NameAliasPair createItem(String name, String alias, String label, boolean aliasDisabled) {
        NameAliasPair item = new NameAliasPair(name, alias);
        item.label = label;
        item.aliasDisabled = aliasDisabled;
        return item;
    }

    /** Saves the image at path (a url or resource id) to the system gallery. */
    @Override
    public void setTitle(final String path) {
        final String url = FileUtils.getDownloadUrl(path);
        DownloadManager3.getInstance().download(url, new DefaultDownloadListener<File>() {
            @Override
            public void onError3(String u, Exception e) {
                ToastHelper.showToast(getContext(), R.string.save_fail, Toast.LENGTH_SHORT);
            }

            @Override
            public boolean onLoaded(String u, File file) {
                boolean saved = false;
                try {
                    saved = file != null && MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                            file.getAbsolutePath(), file.getName(), null) != null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastHelper.showToast(getContext(), saved ? R.string.image_save_success : R.string.save_fail, Toast.LENGTH_SHORT);
                return true;
            }

            @Override
            public String getUrl() {
                return url;
            }
        });
    }

    /** Forwards the item at index through the share dialog. */
    @Override
    public void selectItem(int index) {
        if (index >= 0 && index < items.size()) {
            NameAliasPair item = items.get(index);
            Intent intent = new Intent(BroadcastActions.shareDialogAction);
            intent.putExtra("image_url", item.aliasDisabled ? item.getAlias() : item.getDisplayName());
            intent.putExtra("share_type", 289);
            getContext().sendBroadcast(intent);
        }
    }

    /** Only a page opened to remove (operation type 1) drops the item. */
    @Override
    public void removeMessage(int position) {
        if (operationType == 1 && position >= 0 && position < items.size()) {
            items.remove(position);
            getView().setPageSize(1, position);
        }
    }

    @Override
    public void editPhoto(int position) {
    }
}
