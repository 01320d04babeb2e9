package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.TuCaoPresenter;
import com.teltano.loochadroid.college.mvp.view.TuCaoView;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.sync.StatusEventListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts a tucao as a topic of the tag the screen was opened for ("tag", 1 by default): anonymous
 * or under the user's name, with a title in contribution mode ("anonymous_mode" 1), its text and
 * pictures; the upload goes on in the background and the screen closes.
 */
public class TuCaoPresenterImpl extends BasePresenter<Activity, TuCaoView> implements TuCaoPresenter<TuCaoView> {

    private long tagId = 1;
    private long mode = 0;
    private String imagePath;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            tagId = intent.getLongExtra("tag", 1);
            mode = intent.getLongExtra("anonymous_mode", 0);
        }
        getView().setAnonymousMode(mode);
    }

    @Override
    public void setGalleryPresenter(IPresenter presenter) {
        addSubPresenter(presenter);
    }

    @Override
    public void setEmotionPresenter(IPresenter presenter) {
        addSubPresenter(presenter);
    }

    @Override
    public void setImagePath(String path) {
        this.imagePath = path;
    }

    @Override
    public void send(boolean anonymous, String title, String text, List<CacheFile> files) {
        // checks in order: the title of a contribution, the text, the network; the first failure
        // shows a toast and nothing is sent
        if (mode == 1 && TextUtils.isEmpty(title == null ? null : title.trim())) {
            ToastHelper.showToastWithDuration(getContext(), R.string.str_input_title, Toast.LENGTH_SHORT, 1);
            return;
        }
        if (TextUtils.isEmpty(text == null ? null : text.trim())) {
            ToastHelper.showToastWithDuration(getContext(), R.string.str_please_enter_tucao_text, Toast.LENGTH_SHORT, 1);
            return;
        }
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            ToastHelper.showToast(getContext(), R.string.network_unavailable_cannot_write, Toast.LENGTH_SHORT);
            return;
        }
        // the body: the title entry (type 12), the pictures, the text
        List<Object> body = new ArrayList<Object>();
        if (!TextUtils.isEmpty(title)) {
            MContent titleContent = new MContent();
            titleContent.setMessage(title);
            titleContent.setType(String.valueOf(12));
            body.add(titleContent);
        }
        if (files != null) {
            body.addAll(files);
        }
        if (!TextUtils.isEmpty(imagePath)) {
            body.add(CacheFile.createLocalCacheFile(imagePath, 3, null));
        }
        body.add(text);
        CacheThemeDetail theme = new CacheThemeDetail();
        theme.tagId = tagId;
        theme.template = 1;
        theme.anonymous = anonymous;
        UploadManager.getInstance().sendMessage(theme, body, new StatusEventListener());
        getContext().finish();
    }
}
