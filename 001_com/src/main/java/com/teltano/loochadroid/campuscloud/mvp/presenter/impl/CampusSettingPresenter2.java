/*
 * Drives campus setting toggles shown in a BooleanStateView. Its loading flag holds the
 * contact-posting preference, its empty flag whether the GPS location is shown, and its refresh
 * flag whether entry "0" is unblocked in the block list. Each toggle shows a progress dialog and
 * restarts a loader with a Bundle of arguments. The loader's network work then hands its
 * EntityWrapper back to a matching callback here. Each callback releases the loader and hides the
 * dialog. It changes the view or stored state only when the status code is "0", and otherwise
 * shows a failure toast.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FlagPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoadResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.BooleanStateView;
import com.teltano.loochadroid.campuscloud.task.SettingToggleLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.teltano.mvp.presenter.IPresenter;

public class CampusSettingPresenter2 extends BasePresenter2<BooleanStateView> implements LoadResultPresenter<BooleanStateView>, FlagPresenter<BooleanStateView> {
	@Override
	public void initUIData() {
		super.initUIData();
		// Reads key_post_contacts from loocha_preference.xml, defaulting to true when it was never
		// stored.
		getView().setLoadingFlag(ApplicationUtil.getBoolean(LoochaApplication.getInstance(), "key_post_contacts", "loocha_preference.xml", true));
        // CampusSettings.hideGpsLocation is the static copy that onHideMyGpsLoaded updates after
        // each successful change, so the empty flag is its inverse.
        getView().setEmptyFlag(!CampusSettings.hideGpsLocation);
        // The refresh flag comes from the block list held by BlockListProcessor rather than from a
        // preference; onAccostStateLoaded re-reads it the same way.
        boolean blocked = ProcessorFactory.getProcessor(BlockListProcessor.class).isBlocked("0");
        getView().setRefreshFlag(!blocked);
	}

	@Override
	public void setMode(boolean checked, int setting) {
		showInteractingProgressDialog(R.string.str_campus_handling);
		Bundle bundle = new Bundle();
		bundle.putBoolean("checkbox_state", checked);
		// The setting number travels under impl_setting next to the new state; onVoidLoaded
		// receives a setting and a checked value and acts only on setting 4.
		bundle.putInt("impl_setting", setting);
		restartLoader(R.id.id_change_state, bundle, new SettingToggleLoader(getContext(), this));
	}

    @Override
    public void setEnabled(boolean enabled) {
        showInteractingProgressDialog(R.string.str_campus_handling);
        Bundle bundle = new Bundle();
        // The Bundle holds the inverse of enabled, and HideGpsLoader inverts it again into
        // hideGps. For example, setEnabled(true) stores checkbox_state false and sends
        // disabled="1"; on success hideGps is true, so the empty flag becomes false.
        bundle.putBoolean("checkbox_state", !enabled);
        restartLoader(R.id.id_hide_open_gps, bundle, new HideGpsLoader(getContext(), this));
    }

	@Override
	public void onVoidLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, int setting,boolean checked) {
		// Releases the finished loader before touching the UI, as every callback in this class
		// does.
		destroyLoader(loader.getId());
		dismissInteractingProgressDialog();
		if (TextUtils.equals(data.getStatusCode(), "0")) {
			// Only setting 4 has a view flag to update here; other setting numbers succeed with no
			// visible change.
			switch(setting){
				case 4:
					getView().setLoadingFlag(checked);
					break;
			}
		} else {
        // On failure the view flags keep their previous values.
        ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.change_buzzing_state_fail, Toast.LENGTH_SHORT, 1);
		}
	}

    /**
     * 是否允许搭讪
     *
     * @param visible
     */
    @Override
    public void setVisible(boolean visible) {
        showInteractingProgressDialog(R.string.str_campus_handling);
        Bundle bundle = new Bundle();
        bundle.putBoolean("checkbox_state", visible);
        // The accost change goes through BlockListProcessor.updateState, so its callback re-reads
        // the block list instead of using the requested value.
        restartLoader(R.id.id_change_accost_enable, bundle, new AccostEnableLoader(getContext(), this));
    }

    void onAccostStateLoaded(Loader<EntityWrapper<Void>> loader,EntityWrapper<Void> data) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (TextUtils.equals(data.getStatusCode(), "0")) {
            // Re-queries the block list so the refresh flag matches the state BlockListProcessor
            // now holds, exactly as initUIData set it.
            boolean blocked = ProcessorFactory.getProcessor(BlockListProcessor.class).isBlocked("0");
            getView().setRefreshFlag(!blocked);
        } else {
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.change_buzzing_state_fail, Toast.LENGTH_SHORT, 1);
        }
    }

    void onHideMyGpsLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, boolean isHide) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (TextUtils.equals(data.getStatusCode(), "0")) {
            // The view flag, the hide_my_gps_location preference and the static
            // CampusSettings.hideGpsLocation are updated together, so the next initUIData sees the
            // value just sent.
            getView().setEmptyFlag(!isHide);
            ApplicationUtil.setLoochaBoolean(getContext(), "hide_my_gps_location", isHide);
            CampusSettings.hideGpsLocation = isHide;
        } else {
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.change_buzzing_state_fail, Toast.LENGTH_SHORT, 1);
        }
    }

    /**
     * Sends the accost-enable change in the loader's background task and reports the result to
     * onAccostStateLoaded.
     */
    static class AccostEnableLoader extends HTTPDataLoader<Void, IPresenter> {
        public AccostEnableLoader(Context cxt, CampusSettingPresenter2 presenter) {
            super(cxt, presenter);
        }

        @Override
        public void onLoadFinished(final Loader<EntityWrapper<Void>> loader, final EntityWrapper<Void> data) {
            super.onLoadFinished(loader, data);
            // Skips the callback when no presenter is attached any more.
            if (getPresenter() != null) {
                ((CampusSettingPresenter2) getPresenter()).onAccostStateLoaded(loader, data);
            }
        }


        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return updateAccostPreference();
        }

        public Void updateAccostPreference() throws ConnectException, HttpException, HttpRequestStatusException {
            boolean checked = getBundleArgs().getBoolean("checkbox_state", false);
            // Checked (accost allowed) maps to 0 and unchecked to 1; updateState stores that value
            // for entry "0" with the second argument "2".
            int disable = checked ? 0 : 1;
            ProcessorFactory.getProcessor(BlockListProcessor.class).
                    updateState("0", String.valueOf(2), disable);
            // Nothing is returned; the callback judges success only by the wrapper's status code.
            return null;
        }
    }

    static class HideGpsLoader extends HTTPDataLoader<Void, IPresenter> {

        /**
         * Written by sendHideGpsState during the background load and read by onLoadFinished on the
         * same loader instance, carrying the hide decision to the callback.
         */
        private boolean hideGps;

        public HideGpsLoader(Context cxt, CampusSettingPresenter2 presenter) {
            super(cxt, presenter);
        }

        @Override
        public void onLoadFinished(final Loader<EntityWrapper<Void>> loader, final EntityWrapper<Void> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((CampusSettingPresenter2) getPresenter()).onHideMyGpsLoaded(loader, data, hideGps);
            }
        }


        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendHideGpsState();
        }

        public Void sendHideGpsState() throws ConnectException, HttpException, HttpRequestStatusException {
            boolean checked = getBundleArgs().getBoolean("checkbox_state");
            // checkbox_state was already inverted by setEnabled, so hideGps equals the enabled
            // argument.
            hideGps = !checked;
            HashMap<String, String> header = new HashMap<String, String>();
            // The request names the user in a user_id header and carries one disabled parameter,
            // "0" when checked and "1" otherwise.
            header.put("user_id", LoochaCookie.getLoochaUserId());
            List<ParamEntity> params = new ArrayList<ParamEntity>();
            ParamEntity entity = new ParamSendEntity();
            entity.setParaName("disabled");
            entity.setContenBody(checked ? "0" : "1");
            params.add(entity);
            // Posts to the updateTrac endpoint; the parsed response is not kept here.
            NewBaseProcessor.postToCloud(header, ApiUrlConstants.updateTrac, null,
                    params, BaseServerResponse.class);
            return null;
        }
    }
}
