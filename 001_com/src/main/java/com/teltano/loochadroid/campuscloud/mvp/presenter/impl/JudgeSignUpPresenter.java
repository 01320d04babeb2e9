/*
 * Drives a judge sign-up form. Each tapped view id either opens a text editor page for one field,
 * toggles a judge setting on the view, cancels, or submits. Edited values come back through
 * onActivityResult, where the request code decides which view setter receives the returned "data"
 * string or first file path. Submitting gathers the form from the view into a bundle and runs a
 * loader. The loader's callback closes the progress dialog, shows a toast for the server status
 * and, on success, closes the page. The submitting flag is set before the load and cleared in the
 * callback, so a second tap cannot start a second upload.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityJudgePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IntListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivityJudgeView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;

public class JudgeSignUpPresenter extends BasePresenter2<ActivityJudgeView> implements IntListPresenter<ActivityJudgeView> {
    /**
     * Copied from the launching intent's "type" extra and sent unchanged with each submission.
     */
    private String type;
    /**
     * True from the moment a submission starts until onSignUpFinished runs, whatever the outcome.
     */
    private boolean submitting;

    @Override
    public void initUIData() {
        // type is read before super.initUIData runs.
        Intent intent = getContext().getIntent();
        type = intent.getStringExtra("type");
        super.initUIData();
    }

    /**
     * Each editor launch carries a character limit, a title and its own request code, which
     * onActivityResult maps back to a view setter. Real name uses limit 12 and code 61, work uses
     * 60 and 64, company or school uses 60 and 65, and id card uses 18 and 66. Ids not listed do
     * nothing.
     */
    @Override
    public void setIndex(int position) {
        Intent intent;
        switch (position) {
            case R.id.id_campus_real_name:
                intent = new Intent(getContext(), ActCampusEdit.class);
                intent.putExtra("editLimit", 12);
                intent.putExtra("title", getContext().getString(R.string.profile_edit_name));
                CampusActivityManager.launchIntentForResult(getContext(), intent,
                        61);
                break;
            case R.id.id_upload_cover:
                // These two ids only toggle the view's judge-enabled state. Nothing is sent until
                // commit.
                getView().setJudgeEnabled(true);
                break;
            case R.id.id_image_show2:
                getView().setJudgeEnabled(false);
                break;
            case R.id.id_real_name_upload_cancel:
                getContext().finish();
                break;
            case R.id.id_campus_real_work:
                intent = new Intent(getContext(), ActCampusEdit.class);
                intent.putExtra("editLimit", 60);
                intent.putExtra("title", getContext().getString(R.string.company_work));
                CampusActivityManager.launchIntentForResult(getContext(), intent,
                        64);
                break;
            case R.id.id_campus_real_company_or_school:
                intent = new Intent(getContext(), ActCampusEdit.class);
                intent.putExtra("editLimit", 60);
                intent.putExtra("title", getContext().getString(R.string.company_or_scholl));
                CampusActivityManager.launchIntentForResult(getContext(), intent,
                        65);
                break;
            case R.id.id_campus_real_id_card:
                intent = new Intent(getContext(), ActCampusEdit.class);
                intent.putExtra("editLimit", 18);
                intent.putExtra("title", getContext().getString(R.string.id_card));
                CampusActivityManager.launchIntentForResult(getContext(), intent,
                        66);
                break;
            case R.id.id_real_name_upload_commit:
                // The mobile binding check comes first and returns early with a prompt, so it
                // applies even while a submission is running.
                if (!ApplicationUtil.isMobileBound()) {
                    ApplicationUtil.showToast(getContext().getString(R.string.need_bind_mobile), Toast.LENGTH_SHORT, 1);
                    ApplicationUtil.prepareBindIntent();
                    return;
                }
                // Submission needs the view's judge selection and no load already running. If
                // either check fails, the tap is ignored without a message.
                if (getView().isJudgeSelected() && !submitting) {
                    StatisticsAgentUtil.onEvent(getContext(), "E_22_7_1");
                    submitting = true;
                    showInteractingProgressDialog("", true);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    // The judge info object is stored as a Serializable, and the view's judge text
                    // is stored under the id_card_path key for the loader to read back.
                    bundle.putSerializable("judge_info", getView().getJudgeInfo());
                    bundle.putString("id_card_path", getView().getJudgeText());
                    restartLoader(R.id.id_upload_content, bundle, new JudgeSignUpLoader(getContext(), this));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are used only when the editor returned RESULT_OK with data. A cancelled edit
        // leaves the field unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 61:
                    if (data != null) {
                        getView().setJudgeTitle(data.getStringExtra("data"));
                    }
                    break;
                case 64:
                    if (data != null) {
                        getView().setJudgeScore(data.getStringExtra("data"));
                    }
                    break;
                case 65:
                    if (data != null) {
                        getView().setJudgeComment(data.getStringExtra("data"));
                    }
                    break;
                case 66:
                    if (data != null) {
                        getView().setJudgeDate(data.getStringExtra("data"));
                    }
                    break;
                // Codes 67 and 68 return a serialized CacheFile list. Only the first entry's
                // localPath is used, and an empty or missing list is skipped.
                case 67:
                    if (data != null) {
                        ArrayList<CacheFile> files = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                        if (files != null && !files.isEmpty()) {
                            getView().setJudgeAuthor(files.get(0).localPath);
                        }
                    }
                    break;
                case 68:
                    if (data != null) {
                        ArrayList<CacheFile> files = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                        if (files != null && !files.isEmpty()) {
                            getView().setJudgeStatus(files.get(0).localPath);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Submits the bundled form through HTTPDataLoader. It returns no entity, so the presenter
     * judges the outcome only by the wrapper's HTTP and status codes.
     */
    static class JudgeSignUpLoader extends HTTPDataLoader {
        public JudgeSignUpLoader(Context context, JudgeSignUpPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return submitJudgeInfo();
        }

        /**
         * Casts the untyped result and forwards it to the EntityWrapper overload, so the presenter
         * callback is reached from one place.
         */
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        /**
         * Reads back the three values that setIndex put in the bundle and passes them to the
         * processor's submitJudgeInfo. Any exception from that call propagates to HTTPDataLoader.
         */
        public Void submitJudgeInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String type = bundle.getString("type");
            ActivityJudgeInfo info = (ActivityJudgeInfo) bundle.getSerializable("judge_info");
            String idCardPath = bundle.getString("id_card_path");
            ProcessorFactory.getProcessor(ActivityJudgePresenter.class).submitJudgeInfo(type, info, idCardPath);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            // When getPresenter returns null, onSignUpFinished is not called.
            if (getPresenter() != null) {
                ((JudgeSignUpPresenter) getPresenter()).onSignUpFinished(loader, (EntityWrapper<Void>) entityWrapper);
            }
        }
    }

    /**
     * Destroys the loader and closes the dialog before anything else, so both happen on every
     * path. Only an HTTP 200 response leads to a toast; any other HTTP code returns without a
     * message.
     */
    void onSignUpFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (wrapper.getHttpCode() == 200) {
            int statusCode = ConvertUtil.stringToInt(wrapper.getStatusCode());
            switch (statusCode) {
                // Status 0 is the only case that finishes the page. Status 3508 also shows a
                // success-style application message but keeps the form open.
                case 0:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(),
                            R.string.judges_sign_up_commit_success, Toast.LENGTH_SHORT, 1);
                    getContext().finish();
                    break;
                case 3508:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(),
                            R.string.judges_sign_up_apply_for_success, Toast.LENGTH_SHORT, 1);
                    break;
                case 1:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(),
                            R.string.judges_sign_up_apply_for_error, Toast.LENGTH_SHORT, 1);
                    break;
                case 6:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(),
                            R.string.judges_sign_up_params_error, Toast.LENGTH_SHORT, 1);
                    break;
                case 3503:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.is_player_not_judge, Toast.LENGTH_SHORT, 1);
                    break;
                case 3507:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.judge_info_checking, Toast.LENGTH_SHORT, 1);
                    break;
                case 3516:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.activity_template_not_exist, Toast.LENGTH_SHORT, 1);
                    break;
                case 3518:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.activity_not_support_judge_enroll, Toast.LENGTH_SHORT, 1);
                    break;
                case 3517:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.judge_qualification_delete, Toast.LENGTH_SHORT, 1);
                    break;
                case 3524:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.un_enroll_time, Toast.LENGTH_SHORT, 1);
                    break;
                default:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.toast_send_friend_request_fail, Toast.LENGTH_SHORT, 1);
                    break;
            }
        }
        // Cleared on every path, including non-200 responses, so the user can submit again after
        // any reply.
        submitting = false;
    }
}
