/*
 * Drives a campus sign-in and student-profile screen. It logs in, checks the server profile,
 * uploads the edited student, sends verification codes, resets passwords, lets the user pick a
 * school or look one up by location, and checks fast registration with a timeout. Each network
 * call runs in a static nested loader whose onLoadFinished hands an EntityWrapper back to a
 * matching on…Loaded method here; that method destroys the loader and updates the view. Picker
 * activities return through onActivityResult, which writes into the shared `student` record that
 * setName later uploads. A successful profile check ends in finishSignIn, which notifies the rest
 * of the app and then finishes the hosting activity.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v4.content.LoochaAsyncTaskLoader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSchoolSelectNew;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.service.SchoolNewsService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CampusPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SchoolNewsView;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusClassSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusDateSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.exception.LoginException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.VerifyCode;
import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.model.server.campus.SchoolNew;
import com.teltano.loochadroid.model.server.campus.SchoolNews;
import com.teltano.loochadroid.model.server.campus.UserVerify;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.ActionProcessor;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.UpdateSettingManager;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter2;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;

import cn.sylenix.push.PushChannelFactory;

/**
 * Registers itself with LocationHelper in onPause, so location fixes and errors come back into
 * this presenter. The view type only has to be a SchoolNewsView, and every result path ends in
 * calls on getView().
 */
public class RegisterProfilePresenter<V extends SchoolNewsView> extends BasePresenter2<V>
        implements CampusPresenter<V>, LocationHelper.LocationCallback {

    /**
     * Set to true only when the profile upload reports result 0 in messageHandler; nothing else in
     * this class changes it.
     */
    protected boolean profileReady = false;
    /**
     * Moves work onto the thread that built the presenter, since the no-argument Handler
     * constructor binds to that thread's Looper. Message 1 carries the upload result from the
     * UploadManager listener in arg1. Message 2 is a one-second polling tick that enforces the
     * fast-registration timeout.
     */
    protected Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Upload outcome: 0 marks the login as done and goes straight on to the profile check.
            // 53 shows the school-not-found message. Any other value shows a generic network
            // error.
            if (msg.what == 1) {
                dismissInteractingProgressDialog();
                if (msg.arg1 == 0) {
                    loginSucceeded = true;
                    profileReady = true;
                    loadProfile();
                } else if (msg.arg1 == 53) {
                    getView().setRefreshing(true);
                    ToastHelper.showToast(LoochaApplication.getInstance(), R.string.school_not_found,
                            Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.showToast(LoochaApplication.getInstance(), R.string.network_error_failed,
                            Toast.LENGTH_SHORT);
                    getView().setRefreshing(true);
                }
            } else if (msg.what == 2) {
                // Keeps re-posting itself every second until more than 5000 ms have passed since
                // onDestroy3 recorded queryStartTime. For example, starting at t=0, ticks land at
                // about 1, 2, 3, 4 and 5 s and each re-posts; the tick near 6 s sees more than
                // 5000 ms elapsed and abandons the query. onFastRegisterLoaded removes pending
                // ticks, so this branch runs only if no answer arrived in time.
                if ((System.currentTimeMillis() - queryStartTime) <= 5000) {
                    sendEmptyMessageDelayed(2, 1000);
                } else {
                    // On timeout, the loader is destroyed so a late answer is not delivered. The
                    // view then gets status 1, the same result as an empty fast-register answer.
                    destroyLoader(R.id.id_query_fast_register);
                    dismissInteractingProgressDialog();
                    getView().setStatus(1);
                }
            }
        }

    };

    /**
     * Moves the view to status `index`. The current student is pushed to the view only when
     * `enable` is true, which lets callers switch screens without redrawing the form.
     */
    @Override
    public void setTabEnabled(int index, boolean enable) {
        getView().setStatus(index);
        if (enable) {
            getView().setStudent(student);
        }
    }

    /**
     * Runs the account login off the main thread and turns every outcome, including exceptions,
     * into an EntityWrapper. onLoginLoaded can then decide from the HTTP and status codes alone,
     * with no exception reaching the UI.
     */
    static class LoginLoader extends PresenterDataLoader {

        public LoginLoader(Context context, RegisterProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            // Returns whatever loginUser built; onLoadFinished below casts the delivered data back
            // to EntityWrapper<User>.
            return loginUser();
        }

        @Override
        protected LoochaAsyncTaskLoader.DATA_SOURCE getDataSource() {
            return LoochaAsyncTaskLoader.DATA_SOURCE.NET;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoginFinished(loader, (EntityWrapper<User>) data);
        }

        /**
         * Maps outcomes to codes. A returned user gives 200 with status "0". A null user gives -2
         * with "1000". LoginException gives -1. AccountException gives -2 plus its error code.
         * HttpException gives its own code. HttpRequestStatusException copies its HTTP code,
         * status code and raw response.
         */
        public EntityWrapper<User> loginUser() {
            EntityWrapper<User> entityWrapper = new EntityWrapper<User>();
            try {
                // The keys "mobile", "password" and "end_time" must match the Bundle filled in by
                // submitForm.
                String loochaNumber = getBundleArgs().getString("mobile");
                String userPassword = getBundleArgs().getString("password");
                String end_time = getBundleArgs().getString("end_time");
                User user = ProcessorFactory.getProcessor(AccountProcessor.class).login(
                        loochaNumber, userPassword, end_time, "1");
                if (user != null) {
                    entityWrapper.setEntity(user);
                    entityWrapper.setHttpCode(200);
                    entityWrapper.setStatusCode("0");
                } else {
                    entityWrapper.setHttpCode(-2);
                    entityWrapper.setStatusCode("1000");
                }
            } catch (LoginException e) {
                e.printStackTrace();
                entityWrapper.setHttpCode(-1);
            } catch (AccountException e) {
                e.printStackTrace();
                entityWrapper.setHttpCode(-2);
                entityWrapper.setStatusCode(e.getErrorCode());
            } catch (HttpException e) {
                e.printStackTrace();
                // For an HttpException with code -1 the toast is raised here, because
                // onLoginLoaded shows nothing when the HTTP code is -1.
                if (e.getCode() == -1) {
                    ToastHelper.showToast(getContext(), R.string.network_error_failed,
                            Toast.LENGTH_SHORT);
                }
                entityWrapper.setHttpCode(e.getCode());
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
                entityWrapper.setHttpCode(e.getHttpCode());
                entityWrapper.setStatusCode(e.getStatusCode());
                entityWrapper.setServerResponse(e.getServerResponse());
            }
            return entityWrapper;
        }

        public void onLoginFinished(Loader<EntityWrapper<User>> loader,
                                    EntityWrapper<User> entityWrapper) {
            // The presenter can be gone by the time the load finishes; without this check the cast
            // and callback would hit a missing presenter.
            if (getPresenter() != null) {
                ((RegisterProfilePresenter<SchoolNewsView>) getPresenter()).onLoginLoaded(loader,
                        entityWrapper);
            }
        }

    }

    protected String phoneNumber;
    protected CacheStudent student = new CacheStudent();
    protected boolean loginSucceeded = false;

    // region -- student group --

    /**
     * 提交表单
     *
     * @param userName
     * @param password
     * @param expiredTime
     */
    @Override
    public void submitForm(String userName, String password, String expiredTime) {
        // Shows a blocking progress dialog and starts the login under id_login. restartLoader
        // means a second submit replaces any login still in flight instead of running alongside
        // it.
        showInteractingProgressDialog(getContext().getString(R.string.login_verify),
                true);
        Bundle bundle = new Bundle();
        bundle.putString("mobile", userName);
        bundle.putString("password", password);
        bundle.putString("end_time", expiredTime);
        restartLoader(R.id.id_login, bundle, new LoginLoader(getContext(), this));
    }

    /**
     * Dismisses the dialog and destroys the loader first so the result is not delivered a second
     * time. A non-null user clears the "temp_profile" preference, starts the profile check and
     * refreshes the chat processor. Anything else is reported by code.
     */
    protected void onLoginLoaded(Loader<EntityWrapper<User>> loader, EntityWrapper<User> entityWrapper) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        User user = entityWrapper.getEntity();
        if (user != null) {
            ApplicationUtil.removePreference(LoochaApplication.getInstance(), "temp_profile");
            loadProfile();
            ProcessorFactory.getProcessor(GpChatProcessor.class).refresh();
        } else {
            getView().setRefreshing(true);
            int httpCode = entityWrapper.getHttpCode();
            String statusCode = entityWrapper.getStatusCode();
            // -1 (LoginException, or HttpException code -1 already toasted in the loader) shows
            // nothing here. -2 with "1000" reports a missing user or a wrong password. -2 with
            // "1002" or "1003" reports a blocked account. Other -2 status codes show nothing.
            // Every other HTTP code shows the network error.
            if (httpCode != -1) {
                if (httpCode == -2) {
                    if (TextUtils.equals(statusCode, "1000")) {
                        ToastHelper.showToast(getContext(), R.string.user_unexist_or_password_failed,
                                Toast.LENGTH_SHORT);
                    } else if (TextUtils.equals(statusCode, "1002")
                            || TextUtils.equals(statusCode, "1003")) {
                        ToastHelper.showToastWithDuration(getContext(), R.string.account_blocked, Toast.LENGTH_SHORT, 1);
                    }
                } else {
                    ToastHelper.showToast(getContext(), R.string.network_error_failed, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Starts the server-side profile check under id_profile behind a progress dialog;
     * onProfileQueried receives the result.
     */
    public void loadProfile() {
        showInteractingProgressDialog(getContext().getString(R.string.query_profile),
                true);
        restartLoader(R.id.id_profile, null, new ProfileLoader(getContext(), this));
    }

    /**
     * The request returns no entity: HTTPDataLoader delivers an EntityWrapper, and
     * onProfileQueried reads only its HTTP code and status code.
     */
    static class ProfileLoader extends HTTPDataLoader {

        public ProfileLoader(Context context, RegisterProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return queryUserProfile();
        }

        public Void queryUserProfile() throws ConnectException, HttpException, HttpRequestStatusException {
            // Sends the current LoochaCookie user id to the student service; its status code
            // decides the next screen.
            ProcessorFactory.getProcessor(StudentService.class).blockStudent(LoochaCookie.getLoochaUserId());
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            if (getPresenter() != null) {
                ((RegisterProfilePresenter<SchoolNewsView>) getPresenter()).onProfileQueried(loader, entityWrapper);
            }
        }
    }

    /**
     * The status string is parsed to an int, falling back to -1 when it is missing or not a
     * number, and the value is stored in LoochaCookie. Success needs HTTP 200 and code 0, but
     * campus admins finish regardless. Code 4 moves to status 8 with the student shown. Anything
     * else shows a failure toast and returns to status 0.
     */
    protected void onProfileQueried(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
        dismissInteractingProgressDialog();
        getView().setRefreshing(true);
        destroyLoader(loader.getId());
        int code = ConvertUtil.stringToInt(entityWrapper.getStatusCode(), -1);
        LoochaCookie.setQueryProfileStatus(code);
        boolean success = entityWrapper.getHttpCode() == 200 && code == 0;
        if (success || LoochaCookie.isCampusAdmin()) {
            finishProfileLoad();
        } else if (code == 4) {
            setTabEnabled(8, true);
        } else {
            ToastHelper.showToastWithDuration(getContext(), R.string.str_get_profile_fail, Toast.LENGTH_SHORT, 1);
            setTabEnabled(0, true);
        }
    }

    /**
     * Marks the campus session as logged in and drops the "temp_profile" preference before
     * finishSignIn closes the activity. Nothing that follows in the caller can rely on the
     * activity still being open.
     */
    protected void finishProfileLoad() {
        LoochaCookie.setCampusLoggedIn(true);
        ApplicationUtil.removePreference(LoochaApplication.getInstance(), "temp_profile");
        finishSignIn(getContext());
    }

    /**
     * Stores the chosen gender on the student; setName treats 0 as "no gender chosen" and refuses
     * to upload.
     */
    @Override
    public void setPosition(int position) {
        // 保存gender
        student.gender = position;
    }

    // endregion

    // region -- information group --

    /**
     * 显示学院科系选择
     */
    @Override
    public void showLoading() {
        // In test mode a class picker opens; otherwise a free-text editor opens, limited to 30
        // characters and starting empty. Both use request code 16, whose result onActivityResult
        // reads from the "data" extra into school_class.
        Intent intent = null;
        if (AppDelegate.getInstance() != null && AppDelegate.getInstance().isTestMode()) {
            intent = new Intent(getContext(), ActCampusClassSelect.class);
        } else {
            intent = new Intent(getContext(), ActCampusEdit.class);
            int length = 30;
            intent.putExtra("editLimit", length);
            intent.putExtra("title",
                    getContext().getString(R.string.profile_edit_college_faculty_class));
            intent.putExtra("data", "");
        }
        CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 16);
    }

    @Override
    public void hideLoading() {
        // Opens the enrolment-date picker under request code 17; onActivityResult reads its
        // "edu_start_date" extra.
        Intent intent = new Intent(getContext(), ActCampusDateSelect.class);
        CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 17);
    }

    @Override
    public void setStatus(String phoneNumber, int mode) {
        // Remembers the phone number and asks for a verification code, with `mode` passed as the
        // request type. Restarting id_verify_code drops any earlier request still pending.
        this.phoneNumber = phoneNumber;
        Bundle bundle = new Bundle();
        bundle.putString("mobile", phoneNumber);
        bundle.putInt("type", mode);
        restartLoader(R.id.id_verify_code, bundle, new VerifyCodeLoader(getContext(), this));
    }

    static class VerifyCodeLoader extends HTTPDataLoader {

        public VerifyCodeLoader(Context context, RegisterProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadVerifyCode();
        }

        public VerifyCode loadVerifyCode() throws ConnectException, HttpException, HttpRequestStatusException {
            String phoneNumber = getBundleArgs().getString("mobile");
            // Falls back to type 1 if the Bundle carries no "type".
            int type = getBundleArgs().getInt("type", 1);
            return ProcessorFactory.getProcessor(AccountProcessor.class).getVerifyCode(type, phoneNumber);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            if (getPresenter() != null) {
                ((RegisterProfilePresenter<SchoolNewsView>) getPresenter()).onVerifyCodeLoaded(loader, entityWrapper);
            }
        }
    }

    /**
     * Switches on the parsed status code, where -1 also covers a missing or non-numeric status.
     * Codes without a case are ignored silently.
     */
    protected void onVerifyCodeLoaded(Loader<EntityWrapper<VerifyCode>> loader, EntityWrapper<VerifyCode> entityWrapper) {
        destroyLoader(loader.getId());
        switch (ConvertUtil.stringToInt(entityWrapper.getStatusCode(), -1)) {
            case 0:
                // When the server sends the code back in the response, the view shows it directly.
                // Otherwise only a success toast appears and the view's retry state is set.
                if (entityWrapper.getEntity() != null && !TextUtils.isEmpty(entityWrapper.getEntity().code)) {
                    getView().showMessage(entityWrapper.getEntity().code);
                } else {
                    ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.get_validate_code_success), Toast.LENGTH_SHORT, 1);
                    getView().showRetry();
                }
                break;
            case 6:
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.prompt_phonenumber_input_format), Toast.LENGTH_SHORT, 1);
                getView().showNoData();
                break;
            case 2001:
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.user_unexist_failed), Toast.LENGTH_SHORT, 1);
                getView().showNoData();
                break;
            case 470:
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.bind_has_bind_mobile), Toast.LENGTH_SHORT, 1);
                break;
            case 469:
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.user_bind_mobile_has_been_account), Toast.LENGTH_SHORT, 1);
                break;
            case 2002:
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.dont_get_code_too_often), Toast.LENGTH_SHORT, 1);
                break;
            case 2000:
                // Status 2000 on a tab other than 1 shows the "occupied" toast; on tab 1 the view
                // is set to tab 1 instead. Both paths end in showNoData.
                if (getView().getCurrentTab() != 1) {
                    ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.register_textview_occupied), Toast.LENGTH_SHORT, 1);
                } else {
                    getView().setTabIndex(1);
                }
                getView().showNoData();
                break;
            case -1:
                // Skips the generic network toast when the wrapper records that an alert was
                // already handled, so the user does not see two messages.
                if (!entityWrapper.handleAlert) {
                    ToastHelper.showTextToast(getContext(), getContext().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void updateForm(String phoneNumber, String password, String verificationCode) {
        // Sends the phone number, new password and verification code to the password-reset loader
        // under id_forget_pwd.
        Bundle bundle = new Bundle();
        bundle.putString("mobile", phoneNumber);
        bundle.putString("password", password);
        bundle.putString("code", verificationCode);
        restartLoader(R.id.id_forget_pwd, bundle, new PasswordResetLoader(getContext(), this));
    }

    static class PasswordResetLoader extends HTTPDataLoader {

        public PasswordResetLoader(Context context, RegisterProfilePresenter presenter) {
            super(context, presenter, false);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return submitPasswordReset();
        }

        /**
         * Keys "mobile", "password" and "code" must match the Bundle built in updateForm. Success
         * or failure arrives only through the wrapper's status code.
         */
        public Void submitPasswordReset() throws ConnectException, HttpException, HttpRequestStatusException {
            String userName = getBundleArgs().getString("mobile");
            String password = getBundleArgs().getString("password");
            String verificationCode = getBundleArgs().getString("code");
            ProcessorFactory.getProcessor(AccountProcessor.class).resetPassword(userName, password, verificationCode);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            if (getPresenter() != null) {
                ((RegisterProfilePresenter<SchoolNewsView>) getPresenter()).onResetPasswordLoaded(loader, entityWrapper);
            }
        }
    }

    /**
     * Each recognised status shows its own toast. Only 0 also moves the view to status 0, and it
     * does so without pushing the student because enable is false. Unlisted codes produce no
     * feedback.
     */
    protected void onResetPasswordLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
        destroyLoader(loader.getId());
        getView().setRefreshing(true);
        switch (ConvertUtil.stringToInt(entityWrapper.getStatusCode(), -1)) {
            case 0:
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.rest_success), Toast.LENGTH_SHORT, 1);

                setTabEnabled(0, false);
                break;
            case 2001:
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.user_unexist_failed), Toast.LENGTH_SHORT, 1);
                break;
            case 2003:
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.err_validate_code), Toast.LENGTH_SHORT, 1);
                break;
            case 2004:
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.err_validate_code_expire), Toast.LENGTH_SHORT, 1);
                break;
            case 2005:
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.prompt_pwd_input), Toast.LENGTH_SHORT, 1);
                break;
        }
    }

    // endregion

    @Override
    public void setName(String name) {
        // student.school学校组所选学校
        // student.gender学校组所选性别
        if (TextUtils.isEmpty(student.school)) {
            // Checks run in a fixed order: school, gender, avatar (either avatar field counts),
            // then name. The first missing value shows its prompt and stops, so an upload starts
            // only with all four present.
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.prompt_school_name), Toast.LENGTH_SHORT, 1);
            getView().setRefreshing(true);
        } else if (student.gender == 0) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.gender_select), Toast.LENGTH_SHORT, 1);
            getView().setRefreshing(true);
        } else if (student.avatar == null && student.savatar == null) {
            ToastHelper.showToastWithDuration(getContext(), R.string.upload_avatat_first, Toast.LENGTH_SHORT, 1);
            getView().setRefreshing(true);
        } else if (!TextUtils.isEmpty(name)) {
            student.name = name;
            showInteractingProgressDialog(getContext().getString(R.string.upload_profile),
                    true);
            // The upload result is not handled here. The listener posts message 1 with arg1 set to
            // the result code, and messageHandler decides between loading the profile and showing
            // an error.
            UploadManager.getInstance().updateMessage(student, null, new EmptyStatusListener() {

                @Override
                public void onResult(int resultCode) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, resultCode, 0));
                }

            });
        } else {
            ToastHelper.showToast(getContext(), R.string.upload_student_miss_name, Toast.LENGTH_SHORT);
            getView().setRefreshing(true);
        }
    }

    /**
     * Picking a new school clears faculty, class and enrolment year, because those were chosen
     * under the previous school.
     */
    public void setSchool(String schoolName, String schoolId) {
        student.school = schoolName;
        student.school_server_id = schoolId;
        student.faculty = null;
        student.faculty_server_id = null;
        student.school_class = null;
        student.school_year = null;
        getView().setStudent(student);
    }

    @Override
    public void selectById(long id) {
        // The picked id is passed straight to setBirthday, and the view is refreshed from the
        // updated student.
        student.setBirthday(id);
        getView().setStudent(student);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled in two passes, each only for RESULT_OK. The first pass writes picker
        // results into `student`; the second drives navigation. Request 51 goes through both: the
        // school is stored first, then the activity returns the same data and finishes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5
                    || requestCode == 1) {
                if (data != null) {
                    ArrayList<CacheFile> images = (ArrayList<CacheFile>) data
                            .getSerializableExtra("_result_file_list");
                    // Only the first returned file is used, and its local path fills both avatar
                    // fields. An empty or absent list leaves the current avatar unchanged.
                    if (images != null && !images.isEmpty()) {
                        String localPath = images.get(0).localPath;
                        student.avatar = localPath;
                        student.savatar = localPath;
                        getView().setStudent(student);
                    }
                }
            } else if (51 == requestCode) { // 院校加载完选择
                // The school comes from the extras of the 51 result; the dependent faculty, class
                // and year are cleared just as in setSchool.
                student.school = data.getStringExtra("school");
                student.school_server_id = data.getStringExtra("school_server_id");
                student.faculty = null;
                student.faculty_server_id = null;
                student.school_class = null;
                student.school_year = null;
                getView().setStudent(student);
            } else if (15 == requestCode) {
                // 院系选择返回
                if (null != data) {
                    CampusDepartment department = (CampusDepartment) data
                            .getSerializableExtra("faculty");
                    // A new faculty clears the class but keeps the enrolment year.
                    student.faculty = department.name;
                    student.faculty_server_id = department.getId();
                    student.school_class = null;
                    getView().setStudent(student);
                }
            } else if (17 == requestCode) {
                // 入学年月选择返回
                if (null != data) {
                    int year = data.getIntExtra("edu_start_date", -1);
                    // -1 means the extra was absent. An unchanged year skips the view refresh.
                    if (year != -1 && !TextUtils.equals(student.school_year, String.valueOf(year))) {
                        student.school_year = String.valueOf(year);
                        getView().setStudent(student);
                    }
                }
            } else if (16 == requestCode) {
                if (data != null) {
                    String schoolClass = data.getStringExtra("data");
                    // The view is redrawn only when the returned class text differs from the
                    // stored one.
                    if (!TextUtils.equals(student.school_class, schoolClass)) {
                        student.school_class = schoolClass;
                        getView().setStudent(student);
                    }
                }
            }
        }
        // Second pass. Any OK result not matched below, including 1, 5, 15, 16 and 17 from the
        // first pass, falls into the final else and starts a location lookup through onPause.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 51) {
                getContext().setResult(Activity.RESULT_OK, data);
                getContext().finish();
            } else if (13 == requestCode) {
                // Province chain: 13 stores provinceId. A province flagged provinCity goes
                // straight to the school list (14); otherwise a city list opens (27) and then the
                // school list (14). schoolType, set by selectTab or the type dialogs, is passed on
                // to the school list.
                Province province = (Province) data.getSerializableExtra("province");
                if (province != null && province.getId() != null) {
                    provinceId = province.getId();
                    if (province.provinCity) {
                        // 没有市
                        Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
                        intent.putExtra("title", getContext().getString(R.string.search_school));
                        intent.putExtra("province", provinceId);
                        intent.putExtra("type", schoolType);
                        ((Activity) getContext()).startActivityForResult(intent, 14);
                    } else {
                        Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
                        intent.putExtra("province", provinceId);
                        intent.putExtra("title", getContext().getString(R.string.search_school));
                        CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 27);
                    }
                }
            } else if (27 == requestCode) {
                // The city step reuses the provinceId saved at step 13; a city with an empty id
                // ends the chain.
                City city = (City) data.getSerializableExtra("city");
                if (city != null && !TextUtils.isEmpty(city.getId())) {
                    Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
                    intent.putExtra("title", getContext().getString(R.string.search_school));
                    intent.putExtra("province", provinceId);
                    intent.putExtra("city", city.getId());
                    intent.putExtra("type", schoolType);
                    CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 14);
                }
            } else if (14 == requestCode) {
                // The chosen school updates the view title and is stored through setSchool, which
                // also clears faculty, class and year.
                School school = (School) data.getSerializableExtra("school");
                if (school != null && school.getId() != null) {
                    getView().showMessageWithTitle(school.name, school.getId());
                    setSchool(school.name, school.getId());
                }
            } else {
                onPause();
            }
        }
    }

    @Override
    public void selectTab(int index) {
        // Stores the education level on the student. Only 5 (new school picker, request 51) and 3
        // (province chain, request 13) open a picker; other values are only stored.
        student.topEduType = index;
        if (index == 5) {
            Intent intent = new Intent(getContext(), ActCampusSchoolSelectNew.class);
            intent.putExtra("title", getContext().getString(R.string.profile_edit_college));
            CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 51);
        } else if (index == 3) {
            // 高中，弹出省会列表
            Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
            intent.putExtra("title", getContext().getString(R.string.search_school));
            CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 13);
        }
    }

    @Override
    public void refresh() {
        // Clears school and faculty only; class and enrolment year stay as they were.
        student.school = null;
        student.school_server_id = null;
        student.faculty = null;
        student.faculty_server_id = null;
        getView().setStudent(student);
    }

    @Override
    public void clear() {
        // The faculty list is fetched per school, so without a school server id the user is asked
        // to pick a school first.
        if (!TextUtils.isEmpty(student.school_server_id)) {
            Intent intent = new Intent(getContext(), ActCampusFacultySelect.class);
            intent.putExtra("title", getContext().getString(R.string.search_faculty));
            intent.putExtra("school", student.school_server_id);
            CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 15);
        } else {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.campus_select_school), Toast.LENGTH_SHORT, 1);
        }
    }

    @Override
    public boolean onBackPressed() {
        // After a successful upload and login, back completes sign-in rather than discarding it.
        // Otherwise the login is cleared unless the user is a campus admin whose profile
        // needs completing. super.onBackPressed runs in every case.
        if (loginSucceeded && LoochaCookie.isLoggedIn()) {
            finishSignIn(getContext());
        } else if (!LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion()) {
            logout();
        }
        return super.onBackPressed();
    }

    // 注销登录
    public static void logout() {
        // Resets the stored login to user id "0" with empty password and mobile, and drops any
        // pending intent so it cannot run after the user leaves.
        ApplicationUtil.clearLoginState();
        LoochaCookie.setLoochaUserId("0");
        LoochaCookie.setUserPassword("");
        LoochaCookie.setUserMobile("");
        LoochaCookie.updateLoginUser(null, false);
        CampusActivityManager.clearPendingIntent();
    }

    /**
     * Runs the post-login steps in order: clear caches, tell the campus service, broadcast and
     * post login success, refresh credits for signed users, resume the pending intent, open the
     * session, then sync in the background. The finally block sets RESULT_OK and finishes even if
     * a step throws, so `context` must be an Activity.
     */
    public static void finishSignIn(final Context context) {
        try {
            LoochaCookie.clearGroupMaps();
            UpdateSettingManager.reset();
            // reset comes first, then getInstance is called again.
            UpdateSettingManager.getInstance();
            LoochaCookie.emojiDir = null;
            StatisticsAgentUtil.onProfileSignIn(LoochaCookie.getLoochaUserId());

            Intent intent = new Intent();
            intent.setAction("com.teltano.loochadroid.intent.action.LOGIN_SUCCESS");
            intent.setClass(context, CampusCloudService.class);
            context.startService(intent);

            Intent intent1 = new Intent();
            intent1.setAction(BroadcastActions.loginSuccessAction);
            context.sendBroadcast(intent1);
            EventBus.getDefault().post(BroadcastActions.loginSuccessAction);

            Intent intent2 = new Intent();
            intent2.setAction(BroadcastActions.dataSyncLoginAction);
            context.sendBroadcast(intent2);

            User user = LoochaCookie.getLoginUser();
            // Credits are refreshed only for a user whose sign is 1 and whose admin_flag does not
            // parse to 4.
            if (user != null && user.sign == 1) {
                int admin = ConvertUtil.stringToInt(user.admin_flag);
                if (admin != 4) {
                    ActionCreditProcessor.getInstance().refresh();
                }
            }

            // The pending intent is resumed before the session is marked open and before the
            // activity finishes in the finally block.
            CampusActivityManager.resumePendingIntent(context);
            LoochaCookie.setSessionOpen(true);

            // Runs off the UI thread. Exceptions are only logged here, so a sync or push-token
            // failure never undoes the sign-in.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The action sync is skipped only in test mode; with no AppDelegate instance
                    // it runs.
                    if (AppDelegate.getInstance() == null || !AppDelegate.getInstance().isTestMode()) {
                        try {
                            ProcessorFactory.getProcessor(ActionProcessor.class).sync();
                        } catch (ConnectException e) {
                            e.printStackTrace();
                        } catch (HttpException e) {
                            e.printStackTrace();
                        } catch (HttpRequestStatusException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        String token = PushChannelFactory.getInstance().getPushId(context);
                        String channel = PushChannelFactory.getInstance().getVendorCode();
                        // If either the push id or the vendor code is empty, the stored "d_t"
                        // entry is removed and the push channel is set up again. Only when both
                        // are present is the token uploaded to the account.
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(channel)) {
                            context.getSharedPreferences("third_push", Context.MODE_PRIVATE).edit().remove("d_t").apply();
                            PushChannelFactory.getInstance().initialize(context);
                        } else {
                            ProcessorFactory.getProcessor(AccountProcessor.class).uploadPushToken(token, channel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } finally {
            ((Activity) context).setResult(Activity.RESULT_OK);
            ((Activity) context).finish();
        }
    }

    // region -- progress group --

    String provinceId;

    @Override
    public void setCity(String cityId) {
        // Throttles the school search. A key is searched only when it is non-empty and more than
        // 200 ms have passed since the last search; null means no search yet. For example, calls
        // at 0, 150 and 250 ms run, skip, run.
        if (!TextUtils.isEmpty(cityId) && (lastSearchTime == null || System
                .currentTimeMillis() - lastSearchTime > 200)) {
            schoolSearching = true;
            lastSearchTime = System.currentTimeMillis();
            searchSchoolGroup(cityId);
        }
    }

    /**
     * locationFixed records whether the last location callback succeeded. latitude and longitude
     * hold the launching intent's "lat"/"lng", which loadSchoolArea sends instead of the fix when
     * useLastLocation is set.
     */
    boolean locationFixed;
    LocationHelper locationManager;
    double latitude;
    double longitude;

    @Override
    public void onPause() {
        // Coordinates missing from the intent default to 0.
        latitude = getContext().getIntent().getDoubleExtra("lat", 0);
        longitude = getContext().getIntent().getDoubleExtra("lng", 0);
        locationManager = LocationHelper.getInstance();
        // The listener is added before the request so the result is not missed. stopLocation
        // removes it again.
        locationManager.addListener(this);
        LocationHelper.getInstance().locateAccurate();
    }

    @Override
    public void setColumn(int col) {
        // The column argument is ignored; the school-type dialog opens every time.
        showSchoolTypeDialog();
    }

    @Override
    public void updateSchool(boolean keepItem, SchoolNew item) {
        String schoolName = item.schoolName;
        String schoolId = item.schoolId;
        // During a text search, a kept item opens the school-type chooser instead of being taken.
        // Otherwise the item becomes the student's school and the view title.
        if (schoolSearching && keepItem) {
            showSchoolTypeChooser();
        } else {
            setSchool(schoolName, schoolId);
            getView().showMessageWithTitle(schoolName, schoolId);
        }
    }

    @Override
    public CacheStudent getStudent() {
        return student;
    }

    @Override
    public void setTitle(String title) {
        // An empty title leaves the stored name unchanged.
        if (!TextUtils.isEmpty(title)) {
            student.name = title;
        }
    }

    @Override
    public void onDestroy3() {
        // Starts the fast-register query behind a progress dialog with an empty message, records
        // the start time and posts the first one-second tick. messageHandler then gives up once
        // more than 5000 ms have passed.
        showInteractingProgressDialog("", true);
        restartLoader(R.id.id_query_fast_register, null, new FastRegisterLoader(getContext(), this));
        queryStartTime = System.currentTimeMillis();
        messageHandler.sendEmptyMessageDelayed(2, 1000);
    }

    private long queryStartTime;


    /**
     * Queries fast registration; the result goes to onFastRegisterLoaded, or is abandoned by
     * messageHandler after the timeout.
     */
    static class FastRegisterLoader extends HTTPDataLoader {
        public FastRegisterLoader(Context context, RegisterProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadFastRegister();
        }

        public UserVerify loadFastRegister() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(AccountProcessor.class).queryFastRegister();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            if (getPresenter() != null) {
                ((RegisterProfilePresenter<SchoolNewsView>) getPresenter()).onFastRegisterLoaded(loader, entityWrapper);
            }
        }
    }

    /**
     * Removes pending tick messages so the timeout cannot fire after an answer. A returned
     * UserVerify moves to status 6 and is handed to the view; no entity falls back to status 1, as
     * on timeout.
     */
    private void onFastRegisterLoaded(Loader<EntityWrapper<UserVerify>> loader, EntityWrapper<UserVerify> entityWrapper) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        messageHandler.removeMessages(2);
        if (entityWrapper.getEntity() != null) {
            setTabEnabled(6, true);
            getView().setVerify(entityWrapper.getEntity());
        } else {
            getView().setStatus(1);
        }
    }

    @Override
    public void setSecondListener(LocationInfo location) {
        // A location fix triggers the nearby-school query, and locationFixed records the success.
        loadSchoolArea(location.latitude, location.longitude);
        locationFixed = true;
    }

    @Override
    public void onLocationError(int error) {
        // The options are shown only when no text search is running, so an ongoing search keeps
        // the screen.
        if (!schoolSearching)
            getView().showOptions();
        locationFixed = false;
    }

    private void stopLocation() {
        // locationManager stays null until onPause has run, so this is a no-op if location was
        // never requested.
        if (locationManager != null) {
            locationManager.stop();
            locationManager.removeListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Stops updates and removes this listener so LocationHelper stops calling back into a
        // destroyed presenter.
        super.onDestroy();
        stopLocation();
    }

    // endregion

    // region -- school group --

    boolean schoolSearching = false;
    /**
     * Boxed so null can mean no search has run yet; setCity checks for that before comparing
     * times.
     */
    Long lastSearchTime = null;

    private void searchSchoolGroup(String key) {
        // The flag is set before the network check, so it stays true even when the search is
        // dropped for being offline.
        schoolSearching = true;
        if (NetworkUtils.isNetworkConnected(getContext())) {
            Bundle bundle = new Bundle();
            bundle.putString("school", key);
            restartLoader(R.id.id_school_group, bundle, new SchoolGroupLoader(getContext(), this));
        } else {
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    static class SchoolGroupLoader extends HTTPDataLoader {

        public SchoolGroupLoader(Context context, RegisterProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadSchoolGroup();
        }

        public SchoolNews loadSchoolGroup() throws ConnectException, HttpException, HttpRequestStatusException {
            // Reads the key stored under "school" by searchSchoolGroup.
            String key = getBundleArgs().getString("school");
            return ProcessorFactory.getProcessor(SchoolNewsService.class).getSchoolNews(key);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            ((RegisterProfilePresenter) getPresenter()).onSchoolGroupLoaded(loader, entityWrapper);
        }
    }

    /**
     * Results are appended to the view's list only for status "0" with an entity. The retry state
     * is hidden whenever a search is flagged, whatever the outcome.
     */
    private void onSchoolGroupLoaded(Loader<EntityWrapper<SchoolNews>> loader, EntityWrapper<SchoolNews> entityWrapper) {
        destroyLoader(loader.getId());
        if (entityWrapper != null) {
            if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
                SchoolNews item = entityWrapper.getEntity();
                if (item != null) {
                    getView().appendSchoolNews(item.docs, false);

                }
            }
        }
        if (schoolSearching)
            getView().hideRetry();
    }

    // endregion

    // region -- area group --

    private void loadSchoolArea(double latitude, double longitude) {
        // With no network, only a toast is shown and no loader starts. The Bundle keys "Latitude"
        // and "longitude" must match the ones read in SchoolAreaLoader, including the capital L.
        if (NetworkUtils.isNetworkConnected(getContext())) {
            Bundle bundle = new Bundle();
            // When useLastLocation is true, the intent coordinates saved in onPause are sent
            // instead of the new fix.
            if (useLastLocation) {
                bundle.putDouble("Latitude", this.latitude);
                bundle.putDouble("longitude", this.longitude);
            } else {
                bundle.putDouble("Latitude", latitude);
                bundle.putDouble("longitude", longitude);
            }
            restartLoader(R.id.id_school_area, bundle, new SchoolAreaLoader(getContext(), this));
        } else {
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    static class SchoolAreaLoader extends HTTPDataLoader {

        public SchoolAreaLoader(Context context, RegisterProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadSchoolAreaSchools();
        }

        public SchoolNews loadSchoolAreaSchools() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            // getDouble returns 0.0 for a missing key, which is then boxed into Double.
            Double lat = bundle.getDouble("Latitude");
            Double lng = bundle.getDouble("longitude");
            return ProcessorFactory.getProcessor(SchoolNewsService.class).getNearbySchoolNews(lat, lng);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            ((RegisterProfilePresenter) getPresenter()).onSchoolNewsLoaded(loader, entityWrapper);
        }
    }

    // endregion

    // region -- news group --

    int schoolType = 3;
    /**
     * Built on first use in showSchoolTypeDialog and kept, so later calls show the same dialog
     * instance.
     */
    CustomDialog schoolTypeDialog;
    /**
     * Selects which coordinates loadSchoolArea sends: false sends the new fix, true sends the
     * launching intent's "lat"/"lng".
     */
    boolean useLastLocation = false;

    /**
     * Only status "0" is handled. With an entity the nearby list is shown and the options hidden;
     * without one an empty state is shown. Other statuses leave the view as it was.
     */
    private void onSchoolNewsLoaded(Loader<EntityWrapper<SchoolNews>> loader, EntityWrapper<SchoolNews> entityWrapper) {
        destroyLoader(loader.getId());
        if (entityWrapper != null) {
            if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
                SchoolNews item = entityWrapper.getEntity();
                if (item != null) {
                    getView().showSchoolNews(item.docs, false);
                    getView().hideOptions();
                } else {
                    getView().showNoData("");
                }
            }
        }
    }

    // endregion

    // region -- option group --
    private void showSchoolTypeDialog() {
        // Both buttons open the province picker (request 13) and differ only in schoolType: the
        // negative button sets 3 and the positive button sets 5. That value travels through the
        // province and city steps to the school list.
        if (schoolTypeDialog == null) {
            schoolTypeDialog = new CustomDialog.Builder(getContext()).setTextContentRes(R.string.school_type)
                    .setNegativeButtonRes(R.string.campus_search_middle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            schoolType = 3;
                            Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
                            intent.putExtra("title",
                                    getContext().getString(R.string.search_school));
                            CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 13);
                        }
                    }).setPositiveButtonRes(R.string.type_college, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            schoolType = 5;
                            Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
                            intent.putExtra("title",
                                    getContext().getString(R.string.search_school));
                            CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 13);
                        }
                    }).build();
        }
        schoolTypeDialog.show();
    }

    private void showSchoolTypeChooser() {
        // Builds a new dialog on every call, with the first entry pre-selected. Choices 0, 1 and 2
        // set schoolType to 5, 4 and 3, then the province picker opens. Any other index keeps the
        // earlier type.
        new CustomDialog.Builder(getContext())
                .setChoiceList(new String[]{getContext().getString(R.string.type_college),
                        getContext().getString(R.string.type_technical_school),
                        getContext().getString(R.string.campus_search_middle)}, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch (which) {
                                    case 0:
                                        schoolType = 5;
                                        break;
                                    case 1:
                                        schoolType = 4;
                                        break;
                                    case 2:
                                        schoolType = 3;
                                        break;
                                }
                                Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
                                intent.putExtra("title",
                                        getContext().getString(R.string.search_school));
                                CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 13);
                            }
                        }).build().show();
    }
    // endregion
}
