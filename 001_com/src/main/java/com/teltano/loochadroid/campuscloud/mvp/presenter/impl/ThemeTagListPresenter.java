/*
 * Lists themes that carry one tag, twenty per page, and opens a theme's detail screen when one is
 * chosen. initUIData reads the tag and the message id from the launching intent. The list base
 * class then calls doNetDataLoadingTask for each page and passes the reply to
 * onNetDataLoadFinished. applyTheme builds the detail intent from the chosen theme.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ThemeListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ThemeTagListPresenter extends ListDataPresenter<ThemeListView> implements ThemePresenter<ThemeListView> {

    String tagName;
    String messageId;

    @Override
    public void initUIData() {
        super.initUIData();
        // The launching intent is used without a null check; a missing extra leaves its field
        // null.
        Intent intent = getContext().getIntent();
        if (intent.hasExtra("tag"))
            tagName = intent.getStringExtra("tag");
        if (intent.hasExtra("message_id"))
            messageId = intent.getStringExtra("message_id");
    }

    @Override
    public void applyTheme(CacheTheme theme) {
        Intent intent = new Intent(getContext(), ActCommonDetail.class);
        intent.putExtra("cache_element", theme.getCacheThemeDetail());
        intent.putExtra("_from", 4);
        // A tag id of 23 adds tag=false. The classify id sets type_detail: "1" gives 1, "23" gives
        // 2, and any other value adds no type_detail extra.
        if (TextUtils.equals(String.valueOf(theme.getTagId()), "23"))
            intent.putExtra("tag", false);
        if(TextUtils.equals(theme.classifyId,"1")){
            intent.putExtra("type_detail", 1);
        }
        else if(TextUtils.equals(theme.classifyId,"23")){
            intent.putExtra("type_detail", 2);
        }
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // The service takes a list of tags, so the single tag is wrapped in a one-element list.
        // The current page index is forwarded, and the page size is fixed at 20.
        List<String> list = new ArrayList<>(1);
        list.add(tagName);
        return ProcessorFactory.getProcessor(ThemeService.class).listThemes(messageId, list, getPageIndex(), 20);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        super.onNetDataLoadFinished(wrapper);
        // A reply whose status is not "0", or whose entity is null, leaves the view unchanged.
        // Rows replace the list on page "0" and are appended on any other page. The no-data view
        // appears only when page "1" comes back empty.
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            List list = (List) wrapper.getEntity();
            if (wrapper.getEntity() != null) {
                getView().showCursor(list, !TextUtils.equals(getPageIndex(), "0"));
                if (TextUtils.equals("1", getPageIndex())) {
                    if (list.size() <= 0) {
                        getView().showNoData(null);
                    }
                }
            }
        }
    }

}
