/*
 * Edits a circle's description and saves the circle detail through CircleServerApi. initUIData
 * takes the Community from the "cacheComment" extra. updateDescription writes the new text into
 * that object and starts ModifyProfileLoader with it. The loader turns the Community into a
 * CommunityEntry's content values and calls saveCircleDetail. onProfileModified then shows a
 * success toast and closes the screen on status "0"; otherwise it only releases the loader.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.circle.presenter.CircleProfileContract;
import com.teltano.loochadroid.circle.view.CircleProfileView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Community;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class CircleProfilePresenter extends BasePresenter2<CircleProfileView> implements CircleProfileContract<CircleProfileView> {

    /**
     * Set only by initUIData. updateDescription writes into this same instance before the request,
     * so the new text stays on the object even if the save fails.
     */
    Community community;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (null != intent) {
            community = (Community) intent.getSerializableExtra("cacheComment");
        }
    }

    @Override
    public void updateDescription(String description) {
        // Needs initUIData to have found a Community in the intent, since the description is
        // written into that object directly.
        community.description = description;
        Bundle bundle = new Bundle();
        bundle.putSerializable("cacheComment", community);
        restartLoader(R.id.id_modify_profile, bundle, new ModifyProfileLoader(getContext(), this));
    }

    /**
     * A null wrapper or any status other than "0" shows nothing and leaves the screen open for
     * another attempt.
     */
    private void onProfileModified(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        if (wrapper != null && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0))) {
            SystemUtil.scheduleToast(getContext().getString(R.string.str_profile_modify_success), Toast.LENGTH_SHORT, 1);
            getContext().finish();
        }
    }

    static class ModifyProfileLoader extends HTTPDataLoader{

        public ModifyProfileLoader(Context context, CircleProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return executeModify();
        }

        public Void executeModify() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            Community community = (Community) bundle.getSerializable("cacheComment");
            // toContentValues gets null as its first argument and the Community as its source. The
            // filled entry is what saveCircleDetail receives.
            CommunityEntry commentContentValues = new CommunityEntry();
            commentContentValues.toContentValues(null, community);
            ProcessorFactory.getProcessor(CircleServerApi.class).saveCircleDetail(commentContentValues);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object obj) {
            onLoadFinished(loader, (EntityWrapper) obj);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            // super runs before the presenter callback. The cast assumes the constructor received
            // a CircleProfilePresenter.
            super.onLoadFinished(loader, wrapper);
            ((CircleProfilePresenter) getPresenter()).onProfileModified(loader, wrapper);
        }

    }
}
