/*
 * Lists an enterprise's member applications page by page and sends agree or reject decisions for
 * them. Each page comes from getMemberList for the current page index, and the view is told
 * whether that page is the first one. handleApproval turns the tapped button's id into a select
 * type and starts ApprovalLoader. The loader records the applicant's id while submitting, so its
 * finish callback can pass that id back. onApprovalFinished then asks the view to remove that
 * user's application when the status code is "0".
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.api.GroupMemberApi;
import com.teltano.loochadroid.circle.presenter.EnterpriseApprovalContract;
import com.teltano.loochadroid.circle.view.EnterpriseApprovalView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.List;

public class EnterpriseApprovalPresenter extends ListDataPresenter<EnterpriseApprovalView> implements EnterpriseApprovalContract<EnterpriseApprovalView> {
    /**
     * Read from the intent in initUIData; it goes both to the list request and to every approval.
     */
    String enterpriseId;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null){
            enterpriseId = intent.getStringExtra("enterprise_id");
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // The last argument is fixed at 1 for every page request.
        return ProcessorFactory.getProcessor(GroupMemberApi.class).getMemberList(getPageIndex(), enterpriseId, 1);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);
        if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(0)) && data.getEntity() != null) {
            List members = (List) data.getEntity();
            // The second argument is false only for page index "0", the first page, and true for
            // every later page.
            getView().showApplies(members, !TextUtils.equals(getPageIndex(), "0"));
        }
    }

    private void onApprovalFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, String userId) {
        // Destroys the loader first, so the view is not updated while the loader is still
        // registered.
        destroyLoader(loader.getId());
        // A null wrapper or any status other than "0" leaves the application in the list.
        if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(0))) {
            getView().removeApply(userId);
        }
    }

    @Override
    public void handleApproval(int status, String expertId, String userId) {
        // Any other button id is ignored; expertId is not used.
        if (status == R.id.id_not_agree || status == R.id.id_agree){
            Bundle bundle = new Bundle();
            bundle.putString("enterprise_id", enterpriseId);
            bundle.putString("publisher_id", userId);
            // Agree sends select type "0" and not agree sends "2".
            if (status == R.id.id_agree){
                bundle.putString("select_type", String.valueOf(0));
            }else if (status == R.id.id_not_agree){
                bundle.putString("select_type", String.valueOf(2));
            }
            // Every approval uses the same loader id, with a new loader each time.
            restartLoader(R.id.id_circle_members, bundle, new ApprovalLoader(getContext(), this));
        }
    }

    static class ApprovalLoader extends HTTPDataLoader{
        /**
         * Set on the loading thread in submitApproval and read in onLoadFinished. It is null if
         * the callback runs before submitApproval has set it.
         */
        String publisherId;

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return submitApproval();
        }

        public ApprovalLoader(Context context, EnterpriseApprovalPresenter presenter){
            super(context, presenter);
        }

        public Void submitApproval() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String enterpriseId = bundle.getString("enterprise_id");
            String selectType = bundle.getString("select_type");
            publisherId = bundle.getString("publisher_id");
            // The result of updateGroup is discarded and the method returns null.
            // onApprovalFinished therefore checks only the wrapper's status code.
            ProcessorFactory.getProcessor(CircleServerApi.class).updateGroup(enterpriseId, publisherId, selectType, null);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            // The presenter is cast without a null check.
            super.onLoadFinished(loader, data);
            ((EnterpriseApprovalPresenter) getPresenter()).onApprovalFinished(loader, data, publisherId);
        }
    }
}
