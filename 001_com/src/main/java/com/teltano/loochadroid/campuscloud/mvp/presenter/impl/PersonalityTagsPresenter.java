/*
 * Loads the user's personality tags and saves a selection of ids, each step through an
 * HTTPDataLoader that calls FirstSightLoverProcessor and reports back to the presenter. initUIData
 * starts the fetch loader. handleIds shows a progress dialog and restarts the save loader with the
 * ids in its Bundle. Each loader's onLoadFinished passes the typed result to a private callback.
 * That callback destroys the loader, dismisses the dialog, and then updates the view, closes the
 * screen or shows a failure toast.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IdListActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PersonalityTagView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.PersonalityTags;
import com.teltano.loochadroid.provider.processor.FirstSightLoverProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class PersonalityTagsPresenter extends BasePresenter2<PersonalityTagView> implements IdListActionPresenter<PersonalityTagView> {
	@Override
	public void initUIData() {
		super.initUIData();
		// Passes no arguments, because the fetch needs none.
		this.initLoader(R.id.id_get_my_personality_tag, null, new PersonalityTagsLoader(getContext(), this));
	}

	@Override
	public void handleIds(IdList ids) {
		// The dialog stays up until onSaveTagsFinished dismisses it.
		showInteractingProgressDialog("", true);
		Bundle args = new Bundle();
		args.putSerializable("ids", ids);
		// The loader is restarted rather than initialized, so each save runs with the new ids
		// stored under "ids".
		restartLoader(R.id.id_save_tags, args, new SaveTagsLoader(getContext(), this));
	}

	private void onSaveTagsFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
		// The loader is destroyed by id before the result is handled, so the next handleIds starts
		// from no existing loader.
		destroyLoader(loader.getId());
		dismissInteractingProgressDialog();
		// Success needs both HTTP 200 and status code "0"; the screen then shows a toast and
		// closes. Otherwise a failure toast appears unless handleAlert is true.
		if (result.getHttpCode() == 200 && TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {
			ToastHelper.showToastWithDuration(getContext(), R.string.save_success, 0, 1);
			getContext().finish();
		} else if (!result.handleAlert) {
			ToastHelper.showToastWithDuration(getContext(), R.string.save_fail, 0, 1);
		}
	}

	private void onPersonalityTagsLoaded(Loader<EntityWrapper<PersonalityTags>> loader, EntityWrapper<PersonalityTags> result) {
		destroyLoader(loader.getId());
		dismissInteractingProgressDialog();
		// Any non-null entity is shown, whatever its status code. With a null entity, the failure
		// toast appears only when the status is not "0" and handleAlert is false, so a null entity
		// with status "0" shows nothing.
		if (result.getEntity() != null) {
			getView().showPersonalityTags(result.getEntity().list);
		} else if (!TextUtils.equals(result.getStatusCode(), String.valueOf(0)) && !result.handleAlert) {
			ToastHelper.showToastWithDuration(getContext(), R.string.get_my_personality_fail, 0, 1);
		}
	}

	/**
	 * Static, so it holds the presenter only through the base loader and reaches it through
	 * getPresenter.
	 */
	static class PersonalityTagsLoader extends HTTPDataLoader {

		public PersonalityTagsLoader(Context context, PersonalityTagsPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public PersonalityTags doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return fetchPersonalityTags();
		}

		public PersonalityTags fetchPersonalityTags() throws ConnectException, HttpException, HttpRequestStatusException {
			return ProcessorFactory.getProcessor(FirstSightLoverProcessor.class)
					.getPersonalityTags(true);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader, data);
			// If the presenter is gone when loading finishes, the result is dropped.
			if (getPresenter() != null) {
				((PersonalityTagsPresenter) getPresenter()).onPersonalityTagsLoaded(loader, (EntityWrapper<PersonalityTags>) data);
			}
		}
	}

	static class SaveTagsLoader extends HTTPDataLoader {

		public SaveTagsLoader(Context context, PersonalityTagsPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return requestSaveTags();
		}

		public Void requestSaveTags() throws ConnectException, HttpException, HttpRequestStatusException {
			// Reads the ids that handleIds stored in the Bundle under "ids".
			IdList ids = (IdList) getBundleArgs().getSerializable("ids");
			ProcessorFactory.getProcessor(FirstSightLoverProcessor.class)
					.deleteFirstSightLovers(ids);
			// Returns no entity, so onSaveTagsFinished judges the result by the wrapper's HTTP and
			// status codes alone.
			return null;
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader, data);
			if (getPresenter() != null) {
				((PersonalityTagsPresenter) getPresenter()).onSaveTagsFinished(loader, (EntityWrapper<Void>) data);
			}
		}
	}
}
