/*
 * Backs a user's cover header. The view supplies a CoverInfo through setCover, and bindView routes
 * clicks to the photo gallery, the user's space, gift sending, joining or opening the fan group,
 * or sharing. Gift sending and group joining each start an HTTP loader. That loader returns to
 * onCommodityLoaded or onAddGroupResult, which destroy it, dismiss the progress dialog, then
 * update the view or show a toast. Gift events from the default EventBus raise the cover's gift
 * count. coverInfo is shared, changing state: clicks do nothing before it is set, and a successful
 * join changes its fields before the view is redrawn.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNewGroupMsg;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CoverPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.CommodityCoverView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.GiftEvent;
import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.loochadroid.model.server.LoverPhoto;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.share.ShareCallback;
import com.tencent.tauth.Tencent;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManHeadPresenter extends BasePresenter2<CommodityCoverView> implements CoverPresenter2<CommodityCoverView> {

    /**
     * Null until setCover. addGiftCount and onAddGroupResult change it in place and then push it
     * back to the view.
     */
    private CoverInfo coverInfo;
    /**
     * Built from coverInfo the first time commodities load, then reused on later loads.
     */
    private CacheUser cacheUser;
    /**
     * Kept so that onActivityResult can pass results on to its QQ share object.
     */
    private ShareDialogNew shareDialog;

    @Override
    public void initUIData() {
        super.initUIData();
        // A failed registration is ignored; for example, EventBus throws if this subscriber is
        // already registered.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GiftEvent event) {
        // Only notification-count events of type SEND_GIFT count, and each such event adds exactly
        // one gift.
        if (TextUtils.equals(event.getAction(), BroadcastActions.notificationCountAction)) {
            if (BroadcastActions.GiftAction.SEND_GIFT == event.getCountType()) {
                addGiftCount(1);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown, so no gift event reaches a presenter that is
        // being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public CoverInfo getCover() {
        return coverInfo;
    }

    @Override
    public void bindView(View view) {
        // Until setCover has supplied a cover, every click is ignored, because each branch reads
        // coverInfo.
        if (coverInfo == null) return;
        switch (view.getId()) {
            case R.id.id_man_head_imgs:
                StatisticsAgentUtil.onEvent(getContext(), "E_19_2_1");
                showCoverImages(view);
                break;
            case R.id.id_man_head_person_avatar:
                StatisticsAgentUtil.onEvent(getContext(), "E_19_2_4");
                openUserSpace();
                break;
            case R.id.id_man_head_person_send_gift:
            case R.id.id_man_head_person_send_gift_bg:
                // Both gift views share this check; a user who is not logged in gets the login
                // page instead.
                if (LoochaCookie.isLoggedIn()) {
                    StatisticsAgentUtil.onEvent(getContext(), "E_19_2_5");
                    sendGift();
                } else {
                    CampusActivityManager.startLoginPage(getContext());
                }
                break;
            case R.id.id_man_head_group_icon:
                if (LoochaCookie.isLoggedIn()) {
                    // addGroup is 1 once the user has joined, which onAddGroupResult also sets. A
                    // joined user opens the group messages; anyone else starts a join request.
                    if (coverInfo.addGroup == 1) {
                        StatisticsAgentUtil.onEvent(getContext(), "E_19_2_3");
                        openGroupMsg();
                    } else {
                        StatisticsAgentUtil.onEvent(getContext(), "E_19_2_2");
                        addToGroup();
                    }
                } else {
                    CampusActivityManager.startLoginPage(getContext());
                }
                break;
            case R.id.id_cover_man_share:
                showShareDialog();
                break;
        }
    }

    private void openUserSpace() {
        Intent intent = new Intent(getContext(), ActUserSpace.class);
        intent.putExtra("userId", String.valueOf(coverInfo.userId));
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    private void showCoverImages(View view) {
        ArrayList<String> images = new ArrayList<>();
        // A null photo list still opens the gallery, just with an empty image list.
        List<LoverPhoto> zoneimgs = coverInfo.zoneimgs;
        if (zoneimgs != null) {
            for (LoverPhoto image : zoneimgs) {
                images.add(image.src);
            }
        }
        GalleryLauncher.startGallery(LoochaApplication.getInstance(), view, null, images, 0, 0, true);
    }

    private void sendGift() {
        // The current user's id and the cover owner's id are compared as strings, so a user cannot
        // send gifts to themselves.
        if (!TextUtils.equals(LoochaCookie.getLoochaUserId(), String.valueOf(coverInfo.userId))) {
            showInteractingProgressDialog("", true);
            // The Bundle is empty because the loader needs no arguments; it always asks for
            // commodities of type "0".
            restartLoader(R.id.id_send_gift, new Bundle(), new SendGiftLoader(getContext(), this));
        } else {
            ToastUtil.showToast(getContext(), R.string.str_not_send_gifts_to_self, 0, 1);
        }
    }

    void onCommodityLoaded(Loader<EntityWrapper<List<CacheCommodity>>> loader, EntityWrapper<List<CacheCommodity>> wrapper) {
        // The loader is destroyed first, so the next gift tap runs a new request instead of
        // getting this cached result.
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // Success needs both HTTP 200 and status "0". Anything else shows the network-error toast.
        if (wrapper.getHttpCode() == 200 && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0))) {
            // A successful response with no entity shows nothing and no toast.
            if (wrapper.getEntity() != null) {
                // Only the first two commodities are shown.
                CacheCommodity firstCommodity = null, secondCommodity = null;
                // Only the first two items are kept. For example, [A, B, C] gives A and B, while a
                // one-item list leaves the second one null.
                for (CacheCommodity cacheCommodity : wrapper.getEntity()) {
                    if (firstCommodity == null) firstCommodity = cacheCommodity;
                    else if (secondCommodity == null) secondCommodity = cacheCommodity;
                }
                // Built once from whichever cover is current at that moment.
                if (cacheUser == null) {
                    cacheUser = new CacheUser(String.valueOf(coverInfo.userId), coverInfo.name, coverInfo.avatar);
                }
                getView().showCommodityUser(firstCommodity, secondCommodity, cacheUser);
            }
        } else {
            ToastUtil.showToast(getContext(), R.string.network_error_try_later, 0);
        }
    }

    private void addToGroup() {
        showInteractingProgressDialog("", true);
        Bundle bundle = new Bundle();
        // The group id travels in the Bundle under "group_Id", which AddGroupLoader reads back.
        bundle.putString("group_Id", String.valueOf(coverInfo.groupId));
        restartLoader(R.id.id_add_group, bundle, new AddGroupLoader(getContext(), this));
    }

    /**
     * The entity is compared as a string result code. A null entity matches none of the codes and
     * falls to the generic failure toast.
     */
    void onAddGroupResult(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> wrapper) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // On "0" the member count goes up by one and the group is marked as joined. The membership
        // is stored in LoochaCookie under "group_set" as groupId|userId, for example "12|34", and
        // then the cover is redrawn.
        if ("0".equals(wrapper.getEntity())) {
            ToastUtil.showToast(getContext(), R.string.man_add_fans_group_success, 0, 1);
            coverInfo.members = coverInfo.members + 1;
            coverInfo.addGroup = 1;
            LoochaCookie.addGroupMember("group_set", coverInfo.groupId + "|" + coverInfo.userId, LoochaCookie.getLoochaUserId());
            getView().showCover(coverInfo);
        } else if (String.valueOf(-1).equals(wrapper.getEntity())) {
            ToastUtil.showToast(getContext(), R.string.network_error_try_later, 0);
        } else if (String.valueOf(2).equals(wrapper.getEntity())) {
            ToastUtil.showToast(getContext(), R.string.group_group_has_deleted, 0, 1);
        } else if (String.valueOf(4).equals(wrapper.getEntity())) {
            ToastUtil.showToast(getContext(), R.string.group_group_privacy_not_public, 0, 1);
        } else if (String.valueOf(107).equals(wrapper.getEntity())) {
            ToastUtil.showToast(getContext(), R.string.group_group_member_full, 0, 1);
        } else if ("104".equals(wrapper.getEntity())) {
            ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
            LoochaCookie.addGroupMember("group_set", coverInfo.groupId + "|" + coverInfo.userId, LoochaCookie.getLoochaUserId());
            coverInfo.addGroup = 1;
            getView().showCover(coverInfo);
        } else {
            ToastUtil.showToast(getContext(), R.string.operation_fail, 0, 1);
        }
    }

    private void openGroupMsg() {
        Intent intent = new Intent(getContext(), ActCampusNewGroupMsg.class);
        intent.putExtra("group_Id", String.valueOf(coverInfo.groupId));
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void setCover(CoverInfo coverInfo) {
        this.coverInfo = coverInfo;
    }

    /**
     * Does nothing when there is no cover. With a cover, a count of 5 plus 1 becomes 6, which is
     * passed to the view.
     */
    public void addGiftCount(int count) {
        if (coverInfo != null) {
            coverInfo.giftCount = coverInfo.giftCount + count;
            getView().setCommodityId(coverInfo.giftCount);
        }
    }

    private void showShareDialog() {
        shareDialog = ShareDialogFactory.createShareDialogNew(getContext(), 2012, null);
        shareDialog.setShareType(16);
        shareDialog.show();
        // The share data is set after show(), so the dialog is already visible when it gets its
        // link, text and thumbnail.
        shareDialog.setShareUrl(coverInfo.link);
        shareDialog.setShareData(null, getContext().getResources().getString(R.string.str_share_cover_tip), coverInfo.desc);
        // The receivers get the download URL built from the thumbnail, while setImageUrl gets the
        // raw thumbnail path.
        shareDialog.setReceivers(new String[]{FileUtils.getDownloadUrl(coverInfo.coverimg.thumb)});
        shareDialog.setImageUrl(coverInfo.coverimg.thumb);
        shareDialog.setShareListener(new ShareCallback() {
            @Override
            public void onShareResult(String platform, Object result) {
            }

            @Override
            public void onShareResult(String platform, int status) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the Tencent SDK only after a share dialog exists and has a QQ
        // share object.
        if (shareDialog != null && shareDialog.getQqShare() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog.getQqShare());
        }
    }

    /**
     * Fetches the type "0" commodity list in the background and passes the wrapped result to
     * onCommodityLoaded.
     */
    static class SendGiftLoader extends HTTPDataLoader<List<CacheCommodity>, ManHeadPresenter> {

        public SendGiftLoader(Context context, ManHeadPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public List<CacheCommodity> doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadCommodities();
        }

        public List<CacheCommodity> loadCommodities() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(CommodityProcessor.class).getCommoditiesByType("0");
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<List<CacheCommodity>>> loader, EntityWrapper<List<CacheCommodity>> wrapper) {
            getPresenter().onCommodityLoaded(loader, wrapper);
        }
    }

    static class AddGroupLoader extends HTTPDataLoader<Object, ManHeadPresenter> {

        public AddGroupLoader(Context context, ManHeadPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            // Requests the group-flag change for the Bundle's group id with false and null.
            // onLoadFinished then passes the wrapped response to onAddGroupResult.
            return ProcessorFactory.getProcessor(GroupProcessor.class).updateGroupFlag(getBundleArgs().getString("group_Id"), false, null);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> wrapper) {
            getPresenter().onAddGroupResult(loader, wrapper);
        }
    }

}
