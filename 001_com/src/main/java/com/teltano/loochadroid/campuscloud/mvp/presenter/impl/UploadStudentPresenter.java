/*
 * Checks a student verification form, then uploads two photos and the form data in a loader and
 * stores the student record that comes back. initUIData shows the page for the current profile's
 * verifyState. selectTab opens an image picker with the caller's request code. submitForm checks
 * fields in a fixed order and shows a toast for the first missing one. Only a complete form shows
 * the progress dialog and restarts the upload loader. onUploadFinished treats status "0" as
 * success: it shows page 1, sets RESULT_OK and finishes.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ShareFormPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.view.PagedView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.VerifyData;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.CacheFileUploader;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.HashMap;

public class UploadStudentPresenter extends BasePresenter2<PagedView> implements ShareFormPresenter<PagedView> {


    @Override
    public void initUIData() {
        super.initUIData();
        getView().showPage(CampusSettings.getSelfProfile().verifyState);
    }

    @Override
    public void selectTab(int requestCode) {
        MediaPicker.openImageSelectWithoutSnap(getContext(), requestCode);
    }

    @Override
    public void submitForm(String coverPath,String contentPath,String name,String school,String birth) {
        // TextUtils.isEmpty covers both null and "", so the next branch only sees non-empty names;
        // for example "   " trims to empty and gets the blank-name toast. School and both photo
        // paths must be non-empty; birth is never checked.
        if(TextUtils.isEmpty(name)){
            //用户未填写姓名
            ToastHelper.showToastWithDuration(getContext(), R.string.upload_student_miss_name, Toast.LENGTH_SHORT, 1);
        }else if (name != null && TextUtils.isEmpty(name.trim())){
            ToastHelper.showToastWithDuration(getContext(), R.string.upload_student_with_null_name, Toast.LENGTH_SHORT, 1);
        }else if(TextUtils.isEmpty(school)){
            //用户未填写学校
            ToastHelper.showToastWithDuration(getContext(), R.string.upload_student_miss_school, Toast.LENGTH_SHORT, 1);
        } else if(TextUtils.isEmpty(coverPath)||TextUtils.isEmpty(contentPath)){
            //用户未选择照片
            ToastHelper.showToastWithDuration(getContext(), R.string.upload_student_miss_photo, Toast.LENGTH_SHORT, 1);
        }else{
            showInteractingProgressDialog(R.string.please_wait);
            Bundle bundle = new Bundle();
            bundle.putString("cover_path", coverPath);
            bundle.putString("content_path", contentPath);
            bundle.putString("name", name);
            bundle.putString("school", school);
            bundle.putString("birth", birth);
            // Restarting the loader means a resubmit after a failure runs a new upload with the
            // new bundle.
            restartLoader(R.id.id_upload_image, bundle, new UploadStudentLoader(getContext(), this));
        }
    }

    private void onUploadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // Any status other than "0" shows a failure toast and keeps the screen open, so the form
        // can be sent again.
        if (TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(0))) {
            ToastHelper.showToastWithDuration(getContext(),R.string.upload_student_card_successful, Toast.LENGTH_SHORT, 1);
            // The view switches to page 1, and the activity then finishes with RESULT_OK for its
            // caller.
            getView().showPage(1);
            getContext().setResult(Activity.RESULT_OK);
            getContext().finish();
        } else {
            ToastHelper.showToastWithDuration(getContext(), R.string.toast_send_friend_request_fail, Toast.LENGTH_SHORT, 1);

        }
    }

    static class UploadStudentLoader extends HTTPDataLoader {
        public UploadStudentLoader(Context context, UploadStudentPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return uploadAndSave();
        }

        public Void uploadAndSave() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String coverPath = bundle.getString("cover_path");
            String contentPath = bundle.getString("content_path");
            String name = bundle.getString("name");
            String school = bundle.getString("school");
            String birth = bundle.getString("birth");

            // The two uploads run one after the other; an exception from either stops the loader
            // before the form is posted.
            long coverId = CacheFileUploader.uploadAndGetId(false, coverPath, 1, UrlConstant.uploadImage);
            long contentId = CacheFileUploader.uploadAndGetId(false, contentPath, 1, UrlConstant.uploadImage);
            HashMap<String, String> params = new HashMap<>();
            // The query parameters carry only the current user id; the form fields and both image
            // ids go in the VerifyData body.
            params.put("user_id", LoochaCookie.getLoochaUserId());
            VerifyData data = new VerifyData(name, school, birth, coverId, contentId);
            ServerResponseCampusUser response = NewBaseProcessor.postToCloud(params, UrlConstant.verifyStudent, data, ServerResponseCampusUser.class);
            if (response!=null&&response.student!=null){
                // A student record returned without user_id is given the current user's id before
                // it is cached.
                if(TextUtils.isEmpty(response.student.user_id)) {
                    response.student.user_id = LoochaCookie.getLoochaUserId();
                }
                // Nothing is cached when the response or its student is null, but the loader still
                // returns normally.
                ProcessorFactory.getProcessor(StudentService.class).putEntity(response.student);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {

            super.onLoadFinished(loader, data);
            // If the presenter is gone when the upload ends, the result is dropped.
            if(getPresenter()!=null){
                ((UploadStudentPresenter)(getPresenter())).onUploadFinished(loader, data);
            }
        }
    }
}
