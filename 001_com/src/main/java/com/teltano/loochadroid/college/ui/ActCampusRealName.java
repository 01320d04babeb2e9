/*
 * Collects a student's real name, school, birth date and two photos, then uploads them for
 * identity verification. The activity only hosts RealNameFragment and carries its five form fields
 * across recreation through the saved-state Bundle. The fragment fills those fields from the date
 * picker and from results of the name editor, school picker and image picker. Confirm checks the
 * fields and runs UploadTask, which posts one JSON text part plus the photo files, saves the
 * returned student through DataManager and closes the screen on success. Each time the view is
 * created, VerifyStateTask reads the locally stored verify state and sets the confirm button's
 * text and clickability.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.data.DataManager;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.http.ApiUrls;
import com.teltano.loochadroid.http.ResponseDecoder;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.message.HttpPart;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.message.part.FilePart;
import com.teltano.loochadroid.http.message.part.TextPart;
import com.teltano.loochadroid.sync.StudentSync;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.VerifyData;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.provider.processor.ProfileProcessor;
import com.teltano.loochadroid.provider.processor.ServerResponseProcessor;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@ActivityConfig(needLogin = true)
public class ActCampusRealName extends ActSlidingBase {

    /**
     * Created fresh in every onCreate and read by onSaveInstanceState, so it has to exist before
     * any state save happens.
     */
    private RealNameFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // real-name state: 1 = verifying, 2 = verified
        if (AccountManager.getRealNameState() == 1) {
            ToastUtil.show(ActCampusRealName.this, R.string.real_name_in_verifying, 0, 1);
            ActCampusRealName.this.finish();
        } else if (AccountManager.getRealNameState() == 2) {
            ToastUtil.show(ActCampusRealName.this, R.string.already_real_name_user, 0, 1);
            ActCampusRealName.this.finish();
        }
        setTitle(getString(R.string.real_name_authentication));
        fragment = new RealNameFragment();
        // Restored values go into the fragment fields before its views exist, so refreshViews here
        // depends on its null-view checks, and inflateViews calls it again once the views are
        // built.
        if (savedInstanceState != null) {
            fragment.name = savedInstanceState.getString("name");
            fragment.school = savedInstanceState.getString("school");
            fragment.birth = savedInstanceState.getString("birth");
            fragment.coverPath = savedInstanceState.getString("cover_path");
            fragment.contentPath = savedInstanceState.getString("content_path");
        }
        bindNavigation(fragment);
        fragment.refreshViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate; birth is saved as the millisecond
        // string that the date listener produced.
        outState.putString("name", fragment.name);
        outState.putString("school", fragment.school);
        outState.putString("birth", fragment.birth);
        outState.putString("cover_path", fragment.coverPath);
        outState.putString("content_path", fragment.contentPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds the form state in public fields so the enclosing activity can save and restore it.
     * Views stay null until inflateViews runs.
     */
    public static class RealNameFragment extends Fragment implements View.OnClickListener {

        Button confirmButton;
        Button cancelButton;
        Button coverButton;
        Button contentButton;
        LoadableImageView coverImage;
        LoadableImageView contentImage;
        private CustomProgressDialog progressDialog;
        /**
         * name, school and birth are sent in the JSON part; birth holds epoch milliseconds as a
         * decimal string, not a formatted date.
         */
        public String name;
        public String school;
        public String birth;
        /**
         * Local file paths of the cover and content photos, taken from the first entry of the
         * image picker's result list.
         */
        public String coverPath;
        public String contentPath;
        private View nameLayout;
        private View schoolLayout;
        private View birthLayout;
        private TextView nameText;
        private TextView schoolText;
        TextView birthText;
        /**
         * Set in onPreExecute and cleared in onUploadResult or cancelUpload. While it is true, a
         * second upload does not show the progress dialog again.
         */
        boolean uploading;
        private DatePickerDialog birthPicker;
        private int counter = 0;
        private UploadTask uploadTask;
        private VerifyStateTask verifyTask;


        /**
         * Copies every non-empty form field into its view and removes that text view's compound
         * drawables. A field whose view is still null is skipped, so it is safe to call before
         * inflation.
         */
        public void refreshViews() {
            if (!StringUtils.isEmpty(name) && nameText != null) {
                nameText.setText(name);
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (!StringUtils.isEmpty(school) && schoolText != null) {
                schoolText.setText(school);
                schoolText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (!StringUtils.isEmpty(birth) && birthText != null) {
                try {
                    // birth must parse as a long; if parsing or formatting throws, the exception
                    // is swallowed and the birth text stays as it was.
                    birthText.setText(DateUtil.formatWithPattern(Long.valueOf(birth), "yyyy/MM/dd"));
                    birthText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } catch (Exception e) {

                }
            }
            if (!StringUtils.isEmpty(coverPath) && coverImage != null) {
                coverImage.setImagePath(coverPath);
                coverImage.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(contentPath) && contentImage != null) {
                contentImage.setImagePath(contentPath);
                contentImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflateViews(inflater);
            // Any upload left from an earlier view is dropped before a new VerifyStateTask starts,
            // so each view creation triggers one fresh state query.
            cancelUpload();
            verifyTask = new VerifyStateTask();
            verifyTask.execute();
            return view;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Keeps the soft keyboard hidden when the screen opens, since none of the inputs on
            // this page are typed in directly.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        protected View inflateViews(LayoutInflater inflater) {
            // Inflated without a parent, so the layout's root layout parameters are not applied.
            View view = inflater.inflate(getLayoutResId(), null);
            nameLayout = view.findViewById(R.id.id_campus_real_name);
            schoolLayout = view.findViewById(R.id.id_campus_real_school);
            birthLayout = view.findViewById(R.id.id_campus_real_birth);
            nameText = (TextView) view.findViewById(R.id.id_campus_real_name_text);
            schoolText = (TextView) view.findViewById(R.id.id_campus_real_school_text);
            birthText = (TextView) view.findViewById(R.id.id_campus_real_birth_text);
            confirmButton = (Button) view.findViewById(R.id.id_real_name_upload_confirm);
            cancelButton = (Button) view.findViewById(R.id.id_real_name_upload_cancel);
            coverButton = (Button) view.findViewById(R.id.id_upload_cover);
            contentButton = (Button) view.findViewById(R.id.id_upload_content);
            coverImage = (LoadableImageView) view.findViewById(R.id.id_image_show1);
            contentImage = (LoadableImageView) view.findViewById(R.id.id_image_show2);
            // All seven clickable views share the single onClick switch, which tells them apart by
            // view id.
            bindClickListeners(confirmButton, cancelButton, coverButton, contentButton, nameLayout, schoolLayout, birthLayout);

            refreshViews();
            return view;
        }

        private void bindClickListeners(View... views) {
            for (View view : views)
                view.setOnClickListener(this);
        }

        protected int getLayoutResId() {
            return R.layout.layout_real_name;
        }

        @Override
        public void onDestroy() {
            cancelUpload();
            super.onDestroy();
        }

        /**
         * Cancels only a live task. It dismisses the dialog and clears uploading so the next
         * onPreExecute shows the dialog again. The task reference is always cleared.
         */
        private void cancelUpload() {
            if (uploadTask != null && !uploadTask.isCancelled()) {
                uploadTask.cancel(true);
                if (progressDialog != null)
                    progressDialog.dismiss();
                uploading = false;
            }
            uploadTask = null;
        }

        @Override
        public void onClick(View v) {
            // The request codes used here (0 cover, 1 content, 61 name, 51 school) are the ones
            // matched in onActivityResult.
            switch (v.getId()) {
                case R.id.id_upload_content:
                    pickFile(1);
                    break;
                case R.id.id_campus_real_name: {
                    Intent intent = new Intent(getActivity(), ActCampusEdit.class);
                    intent.putExtra("editLimit", 12);
                    intent.putExtra("nospace", true);
                    // The edited text comes back under the "data" extra and is handled in case 61
                    // of onActivityResult.
                    startActivityForResult(intent, 61);
                    break;
                }
                case R.id.id_campus_real_school: {
                    Intent intent = new Intent(getActivity(), ActCampusSchoolLocalSelect.class);
                    intent.putExtra("title", getActivity().getString(R.string.profile_edit_college));
                    // ActCampusSchoolLocalSelect returns the chosen name in the "school" extra,
                    // which case 51 of onActivityResult reads.
                    startActivityForResult(intent, 51);
                    break;
                }
                case R.id.id_campus_real_birth: {
                    showBirthPicker();
                    break;
                }
                case R.id.id_upload_cover:
                    pickFile(0);
                    break;
                case R.id.id_real_name_upload_cancel:
                    // Leaves the screen without uploading; the pending state is not saved anywhere
                    // else.
                    getActivity().finish();
                    break;
                case R.id.id_real_name_upload_confirm:
                    submit();
                    break;
            }
        }

        /**
         * The picker opens on today's day and month eighteen years back. For example, if the
         * current year is Y, it starts at the same day and month in year Y-18.
         */
        private void showBirthPicker() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 18);

            birthPicker = new DatePickerDialog(this.getActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            birthPicker.show();
        }

        /**
         * Only year, month and day are set, so the stored time keeps the current time of day.
         * DatePicker and Calendar both use zero-based months, so the values pass through without
         * adjustment.
         */
        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                long time = calendar.getTimeInMillis();
                // A future date shows a toast and returns, leaving both birth and the birth text
                // unchanged.
                if (time > System.currentTimeMillis()) {
                    ToastUtil.show(getActivity(), getActivity().getString(R.string.birthday_set_wrong), 0, 1);
                    return;
                }
                birthText.setText(DateUtil.formatWithPattern(time, "yyyy/MM/dd"));
                birth = String.valueOf(time);
            }
        };

        /**
         * Fields are checked in order: name, school, then both photos. Birth is never required.
         * Only the first missing item is reported.
         */
        private void submit() {
            if (TextUtils.isEmpty(name)) {
                // This branch is reached only when name is null or empty. An empty string gets the
                // null-name message and null gets the missing-name message.
                if (name != null && StringUtils.isEmpty(name.trim()))
                    ToastUtil.show(this.getActivity(), R.string.upload_student_with_null_name, 0, 1);
                else
                    ToastUtil.show(this.getActivity(), R.string.upload_student_miss_name, 0, 1);
            } else if (StringUtils.isEmpty(school)) {
                ToastUtil.show(this.getActivity(), R.string.upload_student_miss_school, 0, 1);
            } else if (StringUtils.isEmpty(coverPath) || StringUtils.isEmpty(contentPath)) {
                ToastUtil.show(this.getActivity(), R.string.upload_student_miss_photo, 0, 1);
            } else {
                // Any earlier task is cancelled first, so uploadTask always refers to the single
                // upload that is running.
                cancelUpload();
                uploadTask = new UploadTask();
                uploadTask.execute();
            }
        }

        /**
         * Created lazily on first use and then reused, so cancelUpload and onUploadResult dismiss
         * the same dialog that onPreExecute showed.
         */
        protected CustomProgressDialog getProgressDialog() {
            if (progressDialog == null) {
                progressDialog = new CustomProgressDialog(this.getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(this.getActivity().getString(R.string.please_wait));
            }
            return progressDialog;
        }

        /**
         * doUpload reports its outcome as an integer: 0 means the student was saved, -1 means a
         * connection failure, and -2 covers every other failure.
         */
        public class UploadTask extends AsyncTask<Integer, Void, Integer> {

            @Override
            protected void onPreExecute() {
                // Returning here does not stop the task; doInBackground still runs, only without
                // showing the dialog again.
                if (uploading)
                    return;
                uploading = true;
                getProgressDialog().show();
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Integer... params) {
                return doUpload(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                onUploadResult(result);
            }

            protected Integer doUpload(Integer... infoTypes) {
                try {
                    String uid = AccountManager.getUserId();
                    // With no logged-in user id, the method returns -2 before any network request
                    // is made.
                    if (StringUtils.isEmpty(uid))
                        return -2;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("user_id", uid);
                    List<HttpPart> parts = new ArrayList<HttpPart>();
                    // The three text fields travel together as one JSON string in the multipart
                    // part named "json".
                    VerifyData verifyData = new VerifyData(name, school, birth);
                    String json = JsonUtil.getJsonString(verifyData);
                    TextPart nameTextPart = new TextPart();
                    nameTextPart.setName("json");
                    nameTextPart.setValue(json);
                    parts.add(nameTextPart);
                    // submit guarantees both paths are non-empty. Each photo is attached only if
                    // its file exists, as "file" for the cover and "file1" for the content, so a
                    // missing file is left out rather than failing the upload.
                    if (new File(coverPath).exists()) {
                        FilePart frontPart = new FilePart();
                        frontPart.setName("file");
                        frontPart.setValue(coverPath);
                        parts.add(frontPart);
                    }
                    if (new File(contentPath).exists()) {
                        FilePart behindPart = new FilePart();
                        behindPart.setName("file1");
                        behindPart.setValue(contentPath);
                        parts.add(behindPart);
                    }
                    // Returns the parsed response for status 200 or 409, and throws for every
                    // other status.
                    ServerResponseCampusUser response = postMultipart(params, ApiUrls.CAMPUS_USER_UPLOAD, parts, ServerResponseCampusUser.class);
                    if (response != null) {
                        Student student = response.student;
                        if (student != null) {
                            // If the server omits the student's user_id, it is filled in with the
                            // local uid before the student is saved.
                            if (StringUtils.isEmpty(student.user_id))
                                student.user_id = uid;
                            DataManager.getInstance().save(new StudentSync.Request(student, null, true));
                            return 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // postMultipart throws ConnectException for a negative status, which maps to
                    // -1. HttpException, parsing errors and all other exceptions fall through to
                    // -2.
                    if (e instanceof ConnectException)
                        return -1;
                }
                return -2;
            }

            /**
             * Every branch dismisses the dialog and clears uploading. -1 shows a network error, 0
             * shows success, and anything else shows a failure toast. Toasts use the application
             * context rather than the fragment's activity.
             */
            protected void onUploadResult(Integer result) {
                super.onPostExecute(result);
                if (-1 == result) {
                    getProgressDialog().dismiss();
                    uploading = false;
                    ToastUtil.show(AppContext.getInstance(), R.string.network_error_failed, 0);
                } else {
                    getProgressDialog().dismiss();
                    ToastUtil.show(AppContext.getInstance(), (0 == result) ? R.string.upload_student_card_successful : R.string.toast_send_friend_request_fail, 0, 1);
                    uploading = false;
                    // On success the button is disabled and labelled as verifying before the
                    // hosting activity is finished.
                    if (0 == result) {
                        confirmButton.setClickable(false);
                        confirmButton.setText(AppContext.getInstance().getString(R.string.upload_student_verifying));
                        RealNameFragment.this.getActivity().finish();
                    }
                }
            }

            /**
             * A negative status becomes ConnectException, and any status other than 200 or 409
             * becomes HttpException. For example, a 409 body is still decoded, parsed into clazz
             * and passed to ServerResponseProcessor along with the status code.
             */
            private <S, T extends BaseServerResponse> T postMultipart(HashMap<String, String> params, ApiUrls uri, List<HttpPart> parts, Class<T> clazz) throws Exception {
                HttpResult response = HttpClient2.request(uri, params, parts);
                int statusCode = response.getStatusCode();
                if (statusCode >= 0) {
                    if (statusCode == 200 || statusCode == 409) {
                        String responseBody = response.getResponseText();
                        responseBody = ResponseDecoder.decode(responseBody);
                        T t = JsonUtil.getObject(responseBody, clazz);
                        ServerResponseProcessor.process(t, statusCode);
                        return t;
                    } else
                        throw new HttpException(statusCode);
                } else
                    throw new ConnectException();
            }
        }

        /**
         * Reads the current user's verify state from the local profile store off the UI thread,
         * then applies it to the confirm button.
         */
        private class VerifyStateTask extends AsyncTask<Void, Void, Integer> {

            @Override
            protected Integer doInBackground(Void... params) {
                return queryVerifyState(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                onVerifyStateLoaded(result);
            }

            protected Integer queryVerifyState(Void... params) {
                Cursor cursor = null;
                // Starts at 0, so a missing profile row or any exception leaves the confirm button
                // enabled.
                int verifyState = 0;
                try {
                    cursor = ProfileProcessor.getInstance().queryProfile(getActivity().getApplicationContext(), AccountManager.getUserId());
                    if (cursor.moveToFirst()) {
                        verifyState = cursor.getInt(cursor.getColumnIndex("_verify_state"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed in finally, so it is released whether or not reading
                    // the column succeeded.
                    if (cursor != null)
                        cursor.close();
                }
                return verifyState;
            }

            protected void onVerifyStateLoaded(Integer result) {
                super.onPostExecute(result);
                updateConfirmButton(result);
            }
        }

        /**
         * States 0 and 3 enable the button with the confirm label, 1 disables it as verifying, and
         * 2 disables it as passed. Any other value leaves the button unchanged.
         */
        void updateConfirmButton(int verifyState) {
            switch (verifyState) {
                case 0: {
                    confirmButton.setClickable(true);
                    confirmButton.setText(AppContext.getInstance().getString(R.string.string_campus_confirm));
                    break;
                }
                case 1: {
                    confirmButton.setClickable(false);
                    confirmButton.setText(AppContext.getInstance().getString(R.string.upload_student_verifying));
                    break;
                }

                case 2: {
                    confirmButton.setClickable(false);
                    confirmButton.setText(AppContext.getInstance().getString(R.string.upload_student_verify_pass));
                    break;
                }
                case 3: {
                    confirmButton.setClickable(true);
                    confirmButton.setText(AppContext.getInstance().getString(R.string.string_campus_confirm));
                    break;
                }
            }
        }

        /**
         * The request code (0 for the cover, 1 for the content) is passed unchanged to the image
         * picker and tells onActivityResult which photo was picked.
         */
        public void pickFile(int requestCode) {
            MediaPicker.openImageSelect(getActivity(), requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results are handled only when they are RESULT_OK and carry an Intent; cancelled
            // picks change nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.getData();
                switch (requestCode) {
                    case 0: {
                        ArrayList<CacheFile> fileList = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                        if (fileList != null && !fileList.isEmpty()) {
                            // coverPath is replaced even when the picked entry's localPath is
                            // empty. The image is then left as it was, but submit will reject the
                            // empty path.
                            coverPath = fileList.get(0).localPath;
                            if (!StringUtils.isEmpty(coverPath)) {
                                coverImage.setImagePath(coverPath);
                                coverImage.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                    case 1: {
                        ArrayList<CacheFile> fileList = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                        if (fileList != null && !fileList.isEmpty()) {
                            contentPath = fileList.get(0).localPath;
                            if (!StringUtils.isEmpty(contentPath)) {
                                contentImage.setImagePath(contentPath);
                                contentImage.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                    case 51: {
                        if (data != null) {
                            // Only the name is used here; the "school_server_id" extra that the
                            // school picker also returns is not read.
                            school = data.getStringExtra("school");
                            if (schoolText != null) {
                                schoolText.setText(school);
                                schoolText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            }
                        }
                        break;
                    }
                    case 61: {
                        if (data != null) {
                            // The edited name arrives in the "data" extra from ActCampusEdit.
                            name = data.getStringExtra("data");
                            if (nameText != null) {
                                nameText.setText(name);
                                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }
}
