/*
 * Drives a settings screen: it fills the view from stored preferences and applies each change off
 * the main thread. Each change runs in its own loader under a fixed loader id. The loader does the
 * server call and local update in loadInBackground, then hands the result back through
 * onLoadFinished. Each loader forwards that result to the presenter only while getPresenter() is
 * non-null. The matching presenter callback destroys the loader and hides the progress indicator,
 * then either updates the checkbox or shows a toast. Cache clearing, database export, sync start
 * and pending-update checks sit beside the toggles.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.model.GroupDataSync;
import com.teltano.loochadroid.campuscloud.mvp.model.RemindRecordCache;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SettingPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SettingView;
import com.teltano.loochadroid.campuscloud.task.ProviderTask;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ServerUrls;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.AccostProcessor;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.AppVersionChecker;
import com.teltano.loochadroid.provider.processor.CampusDataProcessor;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.ContactsProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.FriendSyncProcessor;
import com.teltano.loochadroid.provider.processor.ActionProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ServerSettingManager;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The loaders that call the server report 0 for success, -1 for a failed connection and -2 for
 * other request failures. The buzz and generic-setting loaders also return -3 when no arguments
 * were passed.
 */
public class GeneralSettingPresenter extends BasePresenter2<SettingView> implements SettingPresenter<SettingView> {
    @Override
    public void cleanStart() {
        ToastHelper.show(getContext(), getContext().getString(R.string.str_admin_clean_start), 0, 1);
        final ServerSettingManager debugConfig = ServerSettingManager.getInstance();
        debugConfig.clearCache();
    }

    @Override
    public void loadPreferences() {
        getView().setSoundChecked(SystemUtil.getBoolean2(getContext(), "notification_sound", "loocha_preference.xml", true));
        getView().setVibrateChecked(SystemUtil.getBoolean2(LoochaApplication.getInstance(), "notification_vibrate", "loocha_preference.xml", true));
        getView().setPersonalMsgAlertChecked(SystemUtil.getBoolean2(getContext(), "notification_personal_new_msg", "loocha_preference.xml", true));
        getView().setPostContactsChecked(SystemUtil.getBoolean2(LoochaApplication.getInstance(), "key_post_contacts", "loocha_preference.xml", true));
        // CampusSettings stores "hidden" flags, so both GPS checkboxes show the negation of the
        // stored value.
        getView().setOpenGpsChecked(!CampusSettings.hideOpenGps);
        AccostProcessor accostProcessor = ProcessorFactory.getProcessor(AccostProcessor.class);
        // "0" is the same setting type that AccostEnableLoader sends as settingType, so the
        // checkbox reflects the state that loader changes.
        boolean acceptAccost = accostProcessor.isAccostEnabled("0");
        getView().setAccostChecked(acceptAccost);
        getView().setBuzzAlertChecked(CampusSettings.isBuzzingAlertEnabled());
        getView().setLocationVisibleChecked(!CampusSettings.hideGpsLocation);
    }

    @Override
    public void exportDatabase() {
        // The toast appears before the export starts, and no arguments are passed.
        // ExportDatabaseLoader decides success or failure through its failed flag.
        ToastHelper.show(getContext(), R.string.str_export_db, 0, 1);
        restartLoader(R.id.id_export_database, null, new ExportDatabaseLoader(getContext(), this));
    }

    void onExportFinished(Loader<Void> loader, Void result) {
        // The loader is destroyed before the toast so that a later export starts from a fresh
        // loader under the same id.
        destroyLoader(loader.getId());
        // Shown only when the export loader reports no error.
        ToastHelper.show(getContext(), "Export Complete", 0, 1);
    }

    /**
     * Reached when copyDatabases caught any exception. Files copied before the failure stay in
     * place.
     */
    private void onExportFailed(Loader<Void> loader) {
        destroyLoader(loader.getId());
        ToastHelper.show(getContext(), R.string.unknown_error, 0, 1);
    }

    @Override
    public void setBuzzAlert(boolean on) {
        Bundle args = new Bundle();
        args.putBoolean("checkbox_state", on);
        restartLoader(R.id.id_change_buzz_alert_state, args, new BuzzAlertLoader(getContext(), this));
    }

    /**
     * on is the value the loader read from its arguments. Results -2 and -3 both fall to the last
     * branch and show the failure toast.
     */
    void onBuzzAlertChanged(Loader<Integer> loader, Integer result, boolean on) {
        destroyLoader(loader.getId());
        getView().hideProgress();
        if (result == 0) {
            getView().setBuzzAlertChecked(on);
        } else if (result == -1) {
            ToastHelper.show(getContext(), R.string.network_error_try_later, 0);
        } else
            ToastHelper.show(getContext(), R.string.change_buzzing_state_fail, 0, 1);
    }

    @Override
    public void setSettingState(boolean on , int type) {
        Bundle args = new Bundle();
        args.putInt("checkbox_state", on? 0 : 1);
        args.putInt("impl_setting", type);
        restartLoader(R.id.id_change_state, args, new SettingStateLoader(getContext(), this));
    }

    /**
     * A checkbox is shown as the negation of on, matching the preference the loader wrote as !on.
     * Setting types other than 3, 7, 4, 5 and 8 leave the view unchanged even on success.
     */
    void onSettingStateChanged(Loader<Integer> loader, Integer result, int setting, boolean on) {
        destroyLoader(loader.getId());
        getView().hideProgress();
        if (result == 0) {
            if (setting == 3) // voice
                getView().setSoundChecked(on? false : true);
            else if (setting == 7) // vibrate
                getView().setVibrateChecked(on? false : true);
            else if(setting == 4) {
                getView().setPostContactsChecked(on? false : true);
            }
            else if(setting == 5) {
                getView().setPersonalMsgAlertChecked(on? false : true);
            }
            else if(setting == 8) {
                getView().setLocationVisibleChecked(on? false : true);
            }
        }
        else if (result == -1) {
            // The application context is used for these toasts, unlike the other callbacks.
            ToastHelper.show(LoochaApplication.getInstance(), R.string.network_error_try_later, 0);
        }
        else
            ToastHelper.show(LoochaApplication.getInstance(), R.string.change_buzzing_state_fail, 0, 1);
    }

    @Override
    public void startSync() {
        // The sync is fire-and-forget: no loader, callback or progress display is involved.
        BackgroundExecutor.getInstance().execute(new ProviderTask(AppVersionChecker.modeNone));
    }

    @Override
    public void clearCache() {
        // The dialog stays up until onCacheCleared dismisses it, which keeps the user from acting
        // during the clear.
        showInteractingProgressDialog(R.string.clearing_cache);
        restartLoader(R.id.id_clear_cache_loader, null, new ClearCacheLoader(getContext(), this));
    }

    /**
     * The result is ignored because clearAllCaches always returns 0.
     */
    void onCacheCleared(Loader<Integer> loader, Integer result) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
    }

    @Override
    public void setAccostEnabled(boolean on) {
        Bundle args = new Bundle();
        args.putBoolean("checkbox_state", on);
        restartLoader(R.id.id_change_accost_enable, args, new AccostEnableLoader(getContext(), this));
    }

    /**
     * On success the checkbox is re-read from AccostProcessor rather than taken from the request,
     * so it shows whatever state the processor now holds.
     */
    void onAccostChanged(Loader<Integer> loader, Integer result) {
        destroyLoader(loader.getId());
        getView().hideProgress();
        // A null result becomes -1000, which lands in the default branch and shows the
        // unknown-error toast instead of failing on unboxing.
        if(result == null)
            result = -1000;
        switch (result) {
            case 0:
                AccostProcessor accostProcessor = ProcessorFactory.getProcessor(AccostProcessor.class);
                boolean acceptAccost = accostProcessor.isAccostEnabled("0");
                getView().setAccostChecked(acceptAccost);
                break;
            case -1:
                ToastHelper.show(getContext(), R.string.network_error_try_later, 0);
                break;
            default:
                ToastHelper.show(getContext(), R.string.unknown_error, 0, 1);
                break;
        }
    }

    @Override
    public void setHideOpenGps(boolean on) {
        Bundle args = new Bundle();
        // The flag is inverted into checkbox_state, and HideOpenGpsLoader inverts it back. For
        // on=true the loader gets false and ends with gpsHidden = true.
        args.putBoolean("checkbox_state",!on);
        restartLoader(R.id.id_hide_open_gps,args,new HideOpenGpsLoader(getContext(),this));
    }

    /**
     * hide equals the on passed to setHideOpenGps. postGpsState returns only 0, -1 or -2, so each
     * outcome has a branch.
     */
    void onHideGpsChanged(Loader<Integer> loader, Integer result, boolean hide) {
        destroyLoader(loader.getId());
        getView().hideProgress();
        switch (result) {
            case 0:
                getView().setOpenGpsChecked(hide?false:true);
                // The stored preference and CampusSettings.hideOpenGps change only on success. They
                // then match what the server accepted.
                SystemUtil.setBooleanPreference(getContext(), CampusSettings.KEY_HIDE_OPEN_GPS, hide);
                CampusSettings.hideOpenGps = hide;
            break;
            case -1:
                ToastHelper.show(getContext(), R.string.network_error_try_later, 0);
                break;
            case -2:
                ToastHelper.show(getContext(), R.string.unknown_error, 0, 1);
                break;
        }
    }

    /**
     * Runs clearAllCaches on a background thread. It reports back through onCacheCleared.
     */
    private static class ClearCacheLoader extends PresenterDataLoader {
        public ClearCacheLoader(Context context, GeneralSettingPresenter presenter) {
            super(context, presenter);
        }

        public void deliverCacheResult(Loader<Integer> loader, Integer result) {
            if (getPresenter() != null) {
                ((GeneralSettingPresenter) getPresenter()).onCacheCleared(loader, result);
            }
        }

        @Override
        public Integer loadInBackground() {
            return clearAllCaches();
        }

        /**
         * The on-disk directories are deleted first, then each in-memory or processor cache is
         * reset. Nothing here reports failure, so the result is always 0.
         */
        private Integer clearAllCaches() {

            FileUtils.deleteDir(new File(LoochaCookie.MODELS_PATH));
            FileUtils.deleteDir(new File(LoochaCookie.PACKAGES_PATH));
            FileUtils.deleteDir(new File(LoochaCookie.TEMP_PATH));
            FileUtils.deleteDir(new File(LoochaCookie.CACHE_PATH));
            FileUtils.deleteDir(new File(LoochaCookie.getCacheDirPath()));
            FileUtils.deleteDir(new File(MicroVideoManager.MICRO_VIDEO_PATH));
            ProcessorFactory.getProcessor(AccostProcessor.class).clearCache();
            ProcessorFactory.getProcessor(RemindRecordCache.class).clearCache();

            ProcessorFactory.getProcessor(FriendSyncProcessor.class).clearCache();
            ProcessorFactory.getProcessor(GroupDataSync.class).clearCache();
            ProcessorFactory.getProcessor(ChatRoomPresenter.class).clearChatRooms();
            ActionCreditProcessor.getInstance().resetPendingTask();


            CampusDataProcessor.getInstance().resetData();
            ProcessorFactory.getProcessor(PersonalMessageProcessor.class).clearCache();
            ProcessorFactory.getProcessor(GpChatProcessor.class).clearCache();
            return 0;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverCacheResult(loader, (Integer) data);
        }
    }


    /**
     * Copies the app's databases out to FileUtils.SD_CARD_PATH. It reports success or failure
     * through the failed flag, because the loader result is always null.
     */
    static class ExportDatabaseLoader extends PresenterDataLoader {
        /**
         * This is set only inside copyDatabases and read in deliverExportResult, after the
         * background work has finished.
         */
        private boolean failed;

        public ExportDatabaseLoader(Context context, GeneralSettingPresenter presenter) {
            super(context, presenter);
        }

        public void deliverExportResult(Loader<Void> loader, Void result) {
            if (getPresenter() != null) {
                if (failed)
                    ((GeneralSettingPresenter) getPresenter()).onExportFailed(loader);
                else
                    ((GeneralSettingPresenter) getPresenter()).onExportFinished(loader, result);
            }
        }

        @Override
        public Void loadInBackground() {
            return copyDatabases();
        }

        private Void copyDatabases() {
            try {
                String packageRoot = LoochaApplication.getInstance().getFilesDir().getAbsolutePath();
                // The databases directory is found next to the files directory. For example, a
                // files path of /data/data/pkg/files gives /data/data/pkg, and dbDir becomes
                // /data/data/pkg/databases.
                packageRoot = packageRoot.substring(0, packageRoot.lastIndexOf(File.separator));
                File dbDir = new File(packageRoot + File.separator + "databases");
                if (dbDir.exists() && dbDir.isDirectory()) {
                    File[] dbFiles = dbDir.listFiles();
                    for (File file : dbFiles) {
                        if (file.exists() && file.isFile()) {
                            String fileName = file.getName();
                            // Only files named db_*.db are exported. For example, db_main.db is
                            // written as copy_db_main.db under SD_CARD_PATH.
                            if (fileName.startsWith("db_") && fileName.endsWith(".db")) {
                                fileName = "copy_" + fileName;
                                File copyFile = new File(FileUtils.SD_CARD_PATH, fileName);
                                FileUtils.copy(file, copyFile);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a null listFiles result, is recorded so the presenter
                // shows a failure message instead of "Export Complete".
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverExportResult(loader, (Void) data);
        }
    }

    /**
     * Sends the buzz-alert flag to the server and, on success, stores it in CampusSettings.
     */
    static class BuzzAlertLoader extends PresenterDataLoader {
        /**
         * This is written in postBuzzAlert on the background thread and passed to the presenter in
         * deliverBuzzResult. It stays false when the arguments are missing.
         */
        private boolean on;

        public BuzzAlertLoader(Context context, GeneralSettingPresenter presenter) {
            super(context, presenter);
        }

        public void deliverBuzzResult(Loader<Integer> loader, Integer result) {
            if (getPresenter() != null) {
                ((GeneralSettingPresenter) getPresenter()).onBuzzAlertChanged(loader, result, on);
            }
        }

        @Override
        public Integer loadInBackground() {
            return postBuzzAlert();
        }

        private Integer postBuzzAlert() {
            Bundle args = getBundleArgs();
            // Missing or empty arguments return -3 without any server call.
            if (args == null || args.isEmpty()) {
                return -3;
            } else {
                on = args.getBoolean("checkbox_state");
                // The server receives "1" to enable and "0" to disable, under setting type 1.
                int s = on ? 1 : 0;
                try {
                    ActionProcessor messageSyncProcessor = ProcessorFactory.getProcessor(ActionProcessor.class);
                    messageSyncProcessor.updateSetting(1, String.valueOf(s));
                    // The local flag changes only after updateSetting returns without throwing. A
                    // failed request leaves it unchanged.
                    CampusSettings.setBuzzingAlertEnabled(on);
                    return 0;
                } catch (HttpRequestStatusException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (ConnectException e) {
                    e.printStackTrace();
                    return -1;
                }
                // Reached after a caught HttpRequestStatusException or HttpException.
                return -2;
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverBuzzResult(loader, (Integer) data);
        }
    }

    /**
     * Applies a single setting change.
     */
    static class SettingStateLoader extends PresenterDataLoader {
        /**
         * Holds 0 for on and 1 for off, as encoded by setSettingState.
         */
        private int checkboxState;
        private int implSetting;
        /**
         * This is read by deliverSettingResult after the background work, so the callback sees the
         * same flag the caller passed.
         */
        boolean on;

        public SettingStateLoader(Context context, GeneralSettingPresenter presenter) {
            super(context, presenter);
        }

        public void deliverSettingResult(Loader<Integer> loader, Integer result) {
            if (getPresenter() != null) {
                ((GeneralSettingPresenter) getPresenter()).onSettingStateChanged(loader, result, implSetting, on);
            }
        }

        @Override
        public Integer loadInBackground() {
            return applySetting();
        }

        private Integer applySetting() {
            Bundle args = getBundleArgs();
            if (args == null || args.isEmpty()) {
                return -3;
            } else {
                checkboxState = args.getInt("checkbox_state");
                implSetting = args.getInt("impl_setting");

                // Decoding checkbox_state gives back the caller's on value. The local preferences
                // below are then saved as !on.
                on = checkboxState == 0;
                try {
                    // When logged out, the server update is skipped but the local preference below
                    // still changes, and the result is 0.
                    if(LoochaCookie.isLoggedIn()) {
                        ActionProcessor messageSyncProcessor = ProcessorFactory.getProcessor(ActionProcessor.class);
                        messageSyncProcessor.updateSetting(implSetting, String.valueOf(checkboxState));
                    }
                    // For example, type 3 with on=false saves notification_sound as true and sets
                    // notifySound to true.
                    if(implSetting == 3) {
                        SystemUtil.setBooleanPreference(LoochaApplication.getInstance(), "notification_sound", !on);
                        LoochaCookie.notifySound = on? false : true;
                    }else if(implSetting == 7) {
                        SystemUtil.setBooleanPreference(getContext(), "notification_vibrate", !on);
                        LoochaCookie.notifyVibrate = on? false : true;
                    }
                    else if(implSetting == 4) {
                        LoochaCookie.setPostContacts(on? false : true);
                        // Contacts are uploaded only when posting has just been enabled. Turning
                        // it off uploads nothing.
                        if(LoochaCookie.postContacts) {
                            ContactsProcessor contactsProcessor = ContactsProcessor.getInstance();
                            contactsProcessor.uploadContacts();
                        }
                    }
                    else if(implSetting == 5) {
                        SystemUtil.setBooleanPreference(LoochaApplication.getInstance(), "notification_personal_new_msg", !on);
                        LoochaCookie.notifyPersonalMsg = on? false : true;
                    }
                    else if(implSetting == 8) {
                        // Unlike the other types, the flag is stored as on itself.
                        // onSettingStateChanged then shows location visible as !on.
                        CampusSettings.setHideGpsLocation(on);
                    }

                    // Types not listed above still return 0 after the server update, with no local
                    // change.
                    return 0;
                } catch (HttpRequestStatusException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (ConnectException e) {
                    e.printStackTrace();
                    return -1;
                }
                return -2;
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverSettingResult(loader, (Integer) data);
        }
    }

    /**
     * Sends the accost state through AccostProcessor.setAccostState.
     */
    static class AccostEnableLoader extends PresenterDataLoader {

        public void deliverAccostResult(Loader<Integer> loader, Integer result) {
            if (getPresenter() != null) {
                ((GeneralSettingPresenter) getPresenter()).onAccostChanged(loader, result);
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverAccostResult(loader, (Integer) data);
        }

        @Override
        public Integer loadInBackground() {
            return postAccostState();
        }
        private Integer postAccostState(){
            Bundle args = getBundleArgs();
            // A missing key defaults to false, which is sent as s = 1.
            boolean checkboxState = args.getBoolean("checkbox_state", false);
            int settingType = 0;
            int callbackStatus = 2;
            // The encoding is inverted: s is 0 when the checkbox is on and 1 when it is off.
            int s = checkboxState? 0 : 1;
            try {
                AccostProcessor accostProcesser = ProcessorFactory.getProcessor(AccostProcessor.class);
                accostProcesser.setAccostState(settingType+"", String.valueOf(callbackStatus), s);
                return 0;
            } catch (ConnectException e) {
                e.printStackTrace();
                return -1;
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            }
            return -2;
        }

        public AccostEnableLoader(Context context, GeneralSettingPresenter presenter) {
            super(context, presenter);
        }
    }
    /**
     * Posts the "disabled" parameter to ServerUrls.im. gpsHidden holds the value the presenter
     * will store when the post succeeds.
     */
    static class HideOpenGpsLoader extends PresenterDataLoader {
        private boolean gpsHidden;

        public HideOpenGpsLoader(Context context, GeneralSettingPresenter presenter) {
            super(context, presenter);
        }

        public void deliverGpsResult(Loader<Integer> loader, Integer result) {
            if (getPresenter() != null) {
                ((GeneralSettingPresenter) getPresenter()).onHideGpsChanged(loader, result, gpsHidden);
            }
        }

        @Override
        public Integer loadInBackground() {
            return postGpsState();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverGpsResult(loader, (Integer) data);
        }

        /**
         * Trace for hiding: checkbox_state false gives checkGps false and gpsHidden true, and the
         * post sends disabled=1.
         */
        public Integer postGpsState(){
            Bundle args = getBundleArgs();
            if (args == null || args.isEmpty()) {
                return -1;
            }else {
                boolean checkGps = args.getBoolean("checkbox_state");
                gpsHidden = !checkGps;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    // The user id goes in the params map, and the disabled flag goes in the sent
                    // parameter list.
                    params.put("user_id", LoochaCookie.getLoochaUserId());
                    List<ParamEntity> httpParamList = new ArrayList<>();
                    ParamEntity httpParam;
                    httpParam = new ParamSendEntity();
                    httpParam.setParaName("disabled");
                    httpParam.setContenBody(String.valueOf(checkGps?0:1));
                    httpParamList.add(httpParam);
                    NewBaseProcessor.postToCloud(params, ServerUrls.im, null, httpParamList, BaseServerResponse.class);
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof ConnectException)
                        return -1;
                    if (e instanceof HttpRequestStatusException) {
                        HttpRequestStatusException exception = (HttpRequestStatusException) e;
                        if (exception.getStatusCode().equals("-1"))
                            return -1;
                    }
                }
            }
            // Missing arguments, a failed connection and a status code of -1 come back as -1.
            // Every other failure comes back as -2, which the caller shows as a failure message.
            return -2;
        }
    }

    @Override
    public boolean hasPendingUpdate() {
        File file = new File(LoochaCookie.CACHE_PATH, "tmp" + getApkName());
        return file.exists();
    }

    /**
     * Reads apk_name from loocha_preference.xml, the same preferences file used by
     * loadPreferences.
     */
    private String getApkName() {
        return LoochaApplication.getInstance().getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE).getString("apk_name", "");
    }
}
