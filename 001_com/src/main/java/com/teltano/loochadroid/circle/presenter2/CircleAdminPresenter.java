/*
 * Lists circle members page by page for the school given in the launching intent, lets the admin
 * remove a circle after a confirm dialog, and opens the circle chat or banner management screens.
 * Page loads go through the inherited list presenter: doNetDataLoadingTask fetches a page and
 * onNetDataLoadFinished passes its member list to the view. The dialog's confirm button starts
 * RelieveCircleLoader with the school and community ids, and the loader routes its result to
 * onDeliverResult, which clears the loader, shows a toast and reloads the list on success.
 * schoolServerId is set in initUIData and read by the loads, the dialog and the banner screen, so
 * initUIData has to run before any of them.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.teltano.loochadroid.circle.ActBannerListMgr;
import com.teltano.loochadroid.circle.ActCircleChat;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.api.CommunityMemberApi;
import com.teltano.loochadroid.circle.cache.CircleCommunity;
import com.teltano.loochadroid.circle.presenter.CircleAdminContract;
import com.teltano.loochadroid.circle.view.CircleMembersView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.List;

public class CircleAdminPresenter extends ListDataPresenter<CircleMembersView> implements CircleAdminContract<CircleMembersView> {

    /**
     * School id from the "school_server_id" extra; it stays null when there is no intent or no
     * such extra, and that null is then passed to every request and intent that uses it.
     */
    String schoolServerId;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            schoolServerId = intent.getStringExtra("school_server_id");
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Returns the raw entity for the page from getPageIndex(); onNetDataLoadFinished casts it
        // to a Pair whose first element is the member list, so the two must stay in step.
        return ProcessorFactory.create(CommunityMemberApi.class).getUserPage(getPageIndex(), schoolServerId, 2);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        // super is called before any check, so it receives every result, including null and failed
        // ones.
        super.onNetDataLoadFinished(data);

        // Only status code "0" counts as success; a null wrapper or any other code leaves the view
        // untouched.
        if (data == null || !TextUtils.equals(data.getStatusCode(), String.valueOf(0))) {
            return;
        }

        Pair<List<CircleCommunity>, ?> pairData = (Pair<List<CircleCommunity>, ?>) data.getEntity();
        if (pairData == null) {
            return;
        }

        List<CircleCommunity> list = pairData.first;
        if (list == null) {
            return;
        }

        // The flag is false only when the page index is "0" and true for any other index, such as
        // "1".
        getView().showCircles(list, !TextUtils.equals(getPageIndex(), "0"));
    }

    @Override
    public void showDeleteDialog(final CircleCommunity community) {
        // The dialog ignores back presses and outside taps, so it closes only through cancel,
        // which does nothing, or confirm, which starts the removal.
        CustomDialog dialog = new CustomDialog.Builder(getContext())
                .setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putString("school_server_id", schoolServerId);
                        // The community id travels under the "enterprise_id" key, which
                        // relieveCircle reads back.
                        bundle.putString("enterprise_id", community.communityId);
                        // The loader gets this presenter so its finish callback can reach
                        // onDeliverResult.
                        restartLoader(R.id.id_relieve_circle, bundle, new RelieveCircleLoader(getContext(), CircleAdminPresenter.this));
                    }
                })
                .setTextContentRes(R.string.str_circle_delete_tip)
                .setNegativeButtonRes(R.string.cancel, null)
                .build();
        dialog.setTitle(R.string.download_tips);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void openCircleChat(CircleCommunity communityItem) {
        Intent intent = new Intent(getContext(), ActCircleChat.class);
        // ActCircleChat receives the id and the display name of the community under these two
        // keys.
        intent.putExtra("community_id", communityItem.communityId);
        intent.putExtra("community_name", communityItem.name);
        getContext().startActivity(intent);
    }

    /**
     * Performs the circle removal request; it is static and reaches the presenter only through the
     * reference given to its base class.
     */
    static class RelieveCircleLoader extends HTTPDataLoader<Void, CircleAdminPresenter> {

        public RelieveCircleLoader(Context context, CircleAdminPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return relieveCircle();
        }

        public Void relieveCircle() throws ConnectException, HttpException, HttpRequestStatusException {
            // Both ids come from the bundle built in the confirm handler; a missing key reads as
            // null.
            Bundle bundle = getBundleArgs();
            String schoolServerId = bundle.getString("school_server_id");
            String communityId = bundle.getString("enterprise_id");
            // The response body is not used and the method returns null, so onDeliverResult judges
            // success only by the wrapper's status code.
            ProcessorFactory.create(CircleServerApi.class).quitCommunity(schoolServerId, communityId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader, data);
            // Can call the private onDeliverResult because the loader is nested inside the
            // presenter class.
            getPresenter().onDeliverResult(loader, data);
        }
    }

    @Override
    public void onViewClick(View view) {
        // the report button needs no handling here
        if (view.getId() != R.id.id_circle_report && view.getId() == R.id.id_add_banner) {
            // Only the add-banner button leads anywhere, and the banner manager gets the same
            // school id used for the member list.
            Intent intent = new Intent(getContext(), ActBannerListMgr.class);
            intent.putExtra("school_server_id", schoolServerId);
            getContext().startActivity(intent);
        }
    }

    private void onDeliverResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        // The loader is destroyed before the result is handled, so the next removal can reuse the
        // same id.
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(0))) {
            SystemUtil.showShortToast(getContext().getString(R.string.str_circle_deliver_success));
            // On status "0" the list is loaded again so the view reflects the removal; any other
            // code or a null wrapper only shows the failure toast.
            refreshData();
        } else {
            SystemUtil.showShortToast(getContext().getString(R.string.str_circle_deliver_fail));
        }
    }

}
