package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.presenter.BannerAddPresenter;
import com.teltano.loochadroid.circle.view.BannerAddView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.CacheFileUploader;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

/**
 * Sends the picked picture as a new banner of the school named by the intent's
 * "school_server_id": the picture is uploaded, then posted as the banner's space message.
 */
public class BannerSendPresenterImpl extends BasePresenter2<BannerAddView> implements BannerAddPresenter<BannerAddView> {

    String schoolServerId;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (null != intent) {
            schoolServerId = intent.getStringExtra("school_server_id");
        }
    }

    @Override
    public void submitCacheFile(CacheFile file) {
        Bundle args = new Bundle();
        args.putSerializable("CacheFile", file);
        args.putString("school_server_id", schoolServerId);
        restartLoader(R.id.id_send, args, new BannerSendLoader(getContext(), this));
    }

    /**
     * Status 84206 shows only a permission message; success notifies bannerUri, which makes the
     * banner lists reload, and closes the screen.
     */
    private void handleSendResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
        destroyLoader(loader.getId());
        if (TextUtils.equals(result.getStatusCode(), String.valueOf(84206))) {
            SystemUtil.scheduleToast(getContext().getString(R.string.str_no_station_manager_permission), Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {
            SystemUtil.showShortToast(getContext().getString(R.string.str_operate_success));
            LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.bannerUri, null);
            getContext().finish();
        } else if (!result.handleAlert) {
            SystemUtil.showShortToast(getContext().getString(R.string.str_operate_fail));
        }
    }

    /**
     * 发布海报
     */
    static class BannerSendLoader extends HTTPDataLoader {

        public BannerSendLoader(Context context, BannerSendPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            CacheFile file = (CacheFile) args.getSerializable("CacheFile");
            String schoolServerId = args.getString("school_server_id");
            file.parserElement(CacheFileUploader.uploadSyncFile(file, false));
            // the school's advert message whose picture the banner shows
            SpaceMessage message = new SpaceMessage();
            message.space_type = String.valueOf(SpaceMessageBase.SPACE_TYPE_ADVERT);
            message.owner = schoolServerId;
            message.content = new Content();
            message.content.content.add(new CacheFileUploader().buildContent(file));
            ProcessorFactory.getProcessor(CircleServerApi.class).sendSpaceMessage(message, schoolServerId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            ((BannerSendPresenterImpl) getPresenter()).handleSendResult(loader, entityWrapper);
        }
    }
}
