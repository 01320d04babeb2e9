/*
 * Drives a group-announcement list screen. It reads the space owner id and an input limit from the
 * launching intent, then loads pages of announcements through the SpaceMessageCachePresenter
 * processor and hands them to the view. Publishing opens a text-entry activity with request code
 * 7. Its result starts a SendMessageLoader, which merges the typed text into a cached space
 * message, and onSendFinished passes the outcome to the view. spaceOwnerId is shared by loading,
 * publishing, group opening and cache creation, so initUIData has to run before any of them.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTextSend;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ISpaceAnnouncementPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceAnnouncementView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import com.teltano.mvp.presenter.IPresenter;

public class SpaceAnnouncementPresenter extends ListDataPresenter<SpaceAnnouncementView>
    implements ISpaceAnnouncementPresenter<SpaceAnnouncementView> {

    /**
     * Set only from the "space_owner_id" extra. When that extra is absent it stays null, and the
     * null is passed on to loading, publishing and group opening.
     */
    private String spaceOwnerId;

    /**
     * Stays -1 when the intent has no "input_limit" extra; the value is handed to the text-entry
     * screen unchanged.
     */
    private int inputLimit = -1;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent mIntent = getContext().getIntent();
        String other_user = "";
        boolean from_notice = false;
        // Each extra is read only if present, so any missing extra keeps the default set just
        // above.
        if (mIntent != null) {
            if (mIntent.hasExtra("space_owner_id")) {
                spaceOwnerId = mIntent.getStringExtra("space_owner_id");
            }
            if (mIntent.hasExtra("input_limit")) {
                inputLimit = mIntent.getIntExtra("input_limit", -1);
            }
            if (mIntent.hasExtra("userId")) {
                other_user = mIntent.getStringExtra("userId");
            }
            if (mIntent.hasExtra("from_notice")) {
                from_notice = mIntent.getBooleanExtra("from_notice", false);
            }
        }
        // Runs even when there is no intent, in which case the view receives "" and false.
        this.getView().showGroupRole(other_user, from_notice);
    }


    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        SpaceMessageCachePresenter announcementProcessor = ProcessorFactory.getInstance(SpaceMessageCachePresenter.class);
        // The page index and owner id are the only inputs to the request.
        return announcementProcessor.listSpaceMessages(getPageIndex(), spaceOwnerId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        List results = (List) entityWrapper.getEntity();
        if (results != null) {
            // The first page is recognised by the string "0". showAnnouncements gets false only
            // for that page and true for every later page.
            if ("0".equals(getPageIndex())) {
                // An empty first page calls showNoData and then still calls showAnnouncements with
                // the empty list.
                if (results.isEmpty()) {
                    getView().showNoData("");
                }
                getView().showAnnouncements(results, false);
            } else {
                getView().showAnnouncements(results, true);
            }
        } else {
            // A null result shows the no-data state only on the first page; on later pages it is
            // ignored.
            if ("0".equals(getPageIndex())) {
                getView().showNoData("");
            }
        }
    }

    @Override
    public void onViewClick(int viewId) {
        if (R.id.id_publish == viewId) {
            //页面访问量统计,进入群公告发布页面
            StatisticsAgentUtil.onEvent(getContext(), "E_15_15_1");

            Intent mIntent = new Intent(getContext(), ActTextSend.class);
            mIntent.putExtra("for_other", true);
            mIntent.putExtra("page_name", "P_15_19");
            mIntent.putExtra("space_owner_id", spaceOwnerId);
            // Space type 5 and message type 2002 match the values that createCacheMessage puts
            // into the cached message.
            mIntent.putExtra("space_type", String.valueOf(5));
            mIntent.putExtra("message_type", String.valueOf(2002));
            mIntent.putExtra("enterprise_id", "1");
            mIntent.putExtra("space_title", getContext().getResources().getString(R.string.group_announcement, getContext().getString(R.string.publish)));
            mIntent.putExtra("input_limit", inputLimit);
            // Request code 7 must match the check in onActivityResult, or the published text is
            // never sent.
            CampusActivityManager.launchIntentForResult(getContext(), mIntent, 7);
        } else if (R.id.id_group == viewId) {
            GroupOpener.openGroupById(getContext(), spaceOwnerId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, other request codes, a missing data intent and empty text (checked
        // below) all end without a send.
        if (requestCode == 7 && resultCode == getContext().RESULT_OK && data != null) {
            String sendTitle = data.getStringExtra("input_text");
            if (!TextUtils.isEmpty(sendTitle)) {
                Bundle bundle = new Bundle();
                bundle.putString("input_text", sendTitle);
                // The cached message is built here, on the presenter, so the loader receives the
                // owner id through the bundle.
                bundle.putSerializable("cacheContent", createCacheMessage());
                SendMessageLoader sendMessageLoader = new SendMessageLoader(getContext(), this);
                restartLoader(R.id.id_send, bundle, sendMessageLoader);
            }
        }
    }

    public CacheSpaceMessage createCacheMessage() {
        CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage(false);
        cacheSpaceMessage.setSpace_type(5);
        cacheSpaceMessage.setMessage_type(2002);
        cacheSpaceMessage.setOwner_id(spaceOwnerId);
        return cacheSpaceMessage;
    }


    /**
     * Static, so it holds no implicit presenter reference; it reaches the presenter only through
     * getPresenter().
     */
    static class SendMessageLoader extends HTTPDataLoader<CacheSpaceMessage, IPresenter> {

        public SendMessageLoader(Context context, SpaceAnnouncementPresenter spaceAnnouncementPresenter) {
            super(context, spaceAnnouncementPresenter);
        }

        @Override
        public CacheSpaceMessage doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendMessage();
        }

        public CacheSpaceMessage sendMessage() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String content = bundle.getString("input_text");
            // Both keys are the ones filled by onActivityResult; any other caller must provide
            // them too.
            CacheSpaceMessage cacheSpaceMessage = (CacheSpaceMessage) bundle.getSerializable("cacheContent");
            MContent showContent = new MContent();
            showContent.setMessage(content);
            // The text is wrapped as a single content item of type "0".
            showContent.setType((String.valueOf(0)));
            List<MContent> contents = new ArrayList<MContent>();
            contents.add(showContent);
            SpaceMessageCachePresenter announcementProcessor = ProcessorFactory.getInstance(SpaceMessageCachePresenter.class);
            return announcementProcessor.mergeSpaceMessage(cacheSpaceMessage,contents);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            // The presenter may already be gone; the cast assumes the presenter passed to the
            // constructor.
            if (getPresenter() != null) {
                ((SpaceAnnouncementPresenter) getPresenter()).onSendFinished(loader, data);
            }
        }
    }

    void onSendFinished(Loader<EntityWrapper<CacheSpaceMessage>> loader, EntityWrapper<CacheSpaceMessage> entityWrapper) {
        // The send loader is destroyed by its id first, whether or not the send returned an
        // entity.
        destroyLoader(loader.getId());

        // With a null entity the loading view is not dismissed here.
        if (entityWrapper.getEntity() != null) {
            getView().dismissDataLoadingView();
            getView().updateAnnouncement(entityWrapper.getEntity());
        }
    }
}
