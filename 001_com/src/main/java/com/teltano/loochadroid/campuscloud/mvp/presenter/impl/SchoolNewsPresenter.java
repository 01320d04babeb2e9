/*
 * Runs a keyword search for school news and hands the returned documents to the view.
 * searchKeywords puts the word in a bundle and restarts the keyword loader. The loader calls
 * SchoolNewsService.searchSchoolNews in the background, then passes the wrapper to
 * handleNewsResult. handleNewsResult destroys the loader and shows the entity's docs. The
 * list-presenter network hooks do no work, so results reach the view only through this loader
 * path.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.SchoolNewsService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ISchoolNewsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SchoolNewsView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.SchoolNews;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;

public class SchoolNewsPresenter extends ListDataPresenter<SchoolNewsView> implements ISchoolNewsPresenter<SchoolNewsView> {

    @Override
    public void searchKeywords(String word) {
        Bundle b = new Bundle();
        b.putString("searchWord", word);
        // Restarting under the same loader id replaces any search still running.
        restartLoader(R.id.id_group_keywords, b, new SchoolNewsLoader(getContext(), this));
    }

    static class SchoolNewsLoader extends HTTPDataLoader<Object, SchoolNews> {

        public SchoolNewsLoader(Context context, SchoolNewsPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public SchoolNews doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return querySchoolNews();
        }

        public SchoolNews querySchoolNews() throws ConnectException, HttpException, HttpRequestStatusException {
            // The key must match the one written by searchKeywords.
            String searchWord = getBundleArgs().getString("searchWord");
            SchoolNewsService processor = (SchoolNewsService) ProcessorFactory.getProcessor(SchoolNewsService.class);
            SchoolNews reply = processor.searchSchoolNews(searchWord);
            return reply;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<SchoolNews>> loader, EntityWrapper<SchoolNews> data) {
            super.onLoadFinished(loader, data);
            ((SchoolNewsPresenter) getPresenter()).handleNewsResult(loader, data);
        }
    }

    /**
     * If either the wrapper or its entity is null, the view is not updated. The false flag is
     * always passed to showNews.
     */
    private void handleNewsResult(Loader<EntityWrapper<SchoolNews>> loader, EntityWrapper<SchoolNews> data) {
        destroyLoader(loader.getId());
        if (data != null) {
            SchoolNews entity = data.getEntity();
            if (entity != null) {
                ((SchoolNewsView) getView()).showNews(entity.docs, false);
            }
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return null;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {

    }
}
