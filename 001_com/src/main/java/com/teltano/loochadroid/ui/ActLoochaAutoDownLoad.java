/*
 * Offers an app update: it shows an upgrade dialog, runs or reattaches to a shared APK download
 * task, reports a download error, or installs an APK that is already downloaded. onCreate picks
 * one of these paths from the intent extras. Unless the intent turns the check off, it first
 * enforces a six-hour wait read from shared preferences. The static downloadTask outlives each
 * activity instance and is handed the current one through setActivity. Closing either dialog ends
 * in a delayed finish through finishHandler, except when a forced update is dismissed before any
 * download starts, which exits the app.
 */
package com.teltano.loochadroid.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ApkDownloadTask;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DownloadUtil;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;

public class ActLoochaAutoDownLoad extends ActLoochaBase implements DialogInterface.OnDismissListener {
    static final String TAG = ActLoochaAutoDownLoad.class.getSimpleName();
    /**
     * What-code of the delayed message that closes the screen; the handler ignores any other code
     * and skips finish() if the activity is already finishing.
     */
    private static int finishMessage = 11;
    /**
     * Set once a download starts or is found running; it blocks a second start from the button
     * and, together with isForceUpdate, decides what dismissing the dialog does.
     */
    private boolean isDownloading=false;
    private boolean isForceUpdate=false;
    private String versionName="";
    private  String updateMessage="";
    private String apkName = "";
    private Handler finishHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == finishMessage && !isFinishing()) {
                finish();
            }
        }
    };

    public CustomDialog dialog;
	public NotificationManager notificationManager;
	/**
	 * Static, so a download keeps running after this instance is gone and a later instance can
	 * reattach to it in onCreate instead of starting another.
	 */
	public static ApkDownloadTask downloadTask;
	/**
	 * 1000*3600*6 = 21,600,000 ms.
	 */
	private static long UPDATE_CHECK_INTERVAL=1000*3600*6; //6小时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0); //去除动画

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Clears the notification posted under this layout id, the same id that
        // installDownloadedApk cancels.
        notificationManager.cancel(R.layout.layout_updating_notification);

        Intent intent = getIntent(); //获取intent
        if(intent == null){
        	finish();
        }else{
        	boolean downloadError = intent.getBooleanExtra("downloadError", false);
        	// Defaults to true, so a caller must pass false to skip the interval check.
        	boolean checkTimeFlag=intent.getBooleanExtra("checkTime", true);
        	if(downloadError){
        		showErrorDialog();
        	}else{
	        	// A task that exists and is not FINISHED counts as a download in progress: the
	        	// dialog opens in downloading mode, its progress is restored from the task, and
	        	// the task reports to this instance from now on.
	        	if(downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED){
	                isDownloading = true;
	                showUpdateDialog();
	                dialog.setProgress(downloadTask.getProgress());
	                downloadTask.setActivity(this);
	        	}else{

                    if(checkTimeFlag){
                        SharedPreferences sharedPreferences= LoochaApplication.getInstance().getSharedPreferences("loocha_preference.xml",0);
                        // A missing key reads as 0, so the first check always passes. Example: a
                        // check 1 hour ago gives 3,600,000 < 21,600,000, so the screen closes;
                        // this value is only read here.
                        long lastUpdateTime=sharedPreferences.getLong("update_flag", 0);
                        if((System.currentTimeMillis()-lastUpdateTime)<UPDATE_CHECK_INTERVAL){  //如果时间间隔小于6小时，则不再检查更新
                            finish();
                            return;
                        }
                    }

	        		if(intent.hasExtra("versionInfo")){
	        			// Only indexes 0, 2 and 4 are read (file name, version text used in the
	        			// title and URL path, message body), so the array needs at least five
	        			// entries.
	        			String[] versionInfo = intent.getStringArrayExtra("versionInfo");
	        			isForceUpdate = intent.getBooleanExtra("forceUpdate", false);

                        apkName=versionInfo[0];
                        versionName=versionInfo[2];
                        updateMessage=versionInfo[4];
                        try {
                            showUpdateDialog();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
	        		}else{
	        			// Reached without versionInfo: only an intent from the notification
	        			// installs the named file; otherwise apkName stays empty and no dialog
	        			// appears.
	        			if(intent.getBooleanExtra("fromNotify", false)){
                            apkName = intent.getStringExtra("downloadApkName");
                            installDownloadedApk();
	        			}
	        		}
                    // Runs on every non-download path that reaches here, so an empty apkName can
                    // be stored under apk_name.
                    saveApkName(apkName);
	        	}
        	}
        }
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }
	

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing also fires the dialog's dismiss listener, which may post the finish message
        // or exit the app.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showErrorDialog() {
        // Removes the progress notification first; the message changes to a storage warning when
        // FileUtils reports no storage.
        DownloadUtil.INSTANCE.removeUpdateNotification();
        int msgid = R.string.download_error_message;
        if (!FileUtils.hasStorage(true)) {
            msgid = R.string.str_has_no_storage;
        }
        Dialog dialog = new CustomDialog.Builder(this).setTextContent(getString(msgid, getString(R.string.app_name))).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).build();
        // Any dismissal, not only the confirm button, leads to finish through onDismiss.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    private void startApkDownload() {
        // AsyncTask.execute must be called on the UI thread, so posting here keeps that rule
        // wherever this is called from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: versionName "2.1" and apkName "a.apk" give prefix + "apks/2.1/a.apk";
                // the browser link in createUpdateView builds the same URL.
                String url = LoochaCookie.getDeviceToken() + "apks/" + versionName + "/" + apkName;
                downloadTask = new ApkDownloadTask(apkName);
                downloadTask.setActivity(ActLoochaAutoDownLoad.this);
                downloadTask.execute(url);
            }
        });
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        finishHandler.sendEmptyMessageDelayed(finishMessage, 100);
    }

    private void showUpdateDialog() {
        // Built once per instance and reused, so the reattach path in onCreate can set progress on
        // the same dialog it just showed.
        if (dialog == null) {
            dialog = new CustomDialog.Builder(this).setTextContent(null).replaceContent(createUpdateView()).build();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A forced update dismissed before downloading quits the whole app; once a
                    // download runs, dismissing only closes this screen while the static task
                    // continues.
                    if (isForceUpdate && !isDownloading) {
                        ApplicationUtil.exitAppWithContext(ActLoochaAutoDownLoad.this);
                    } else {
                        finishHandler.sendEmptyMessageDelayed(finishMessage, 100);
                    }
                }
            });
        }
        dialog.show();
    }
    
  	private View createUpdateView()
    {
    	View.OnClickListener downloadListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The negative button starts the download and widens the progress bar to 5 dp;
                // isDownloading keeps repeated taps from starting more tasks. The positive button
                // installs the file.
                if (v.getId() == R.id.id_dialog_custom_negative_btn) {
                    if (dialog != null) {
                        dialog.setProgressHeight(ConvertUtil.convertDpToPixel(5));
                    }
                    if (!isDownloading) {
                        isDownloading = true;
                        startApkDownload();
                    }
                } else if (v.getId() == R.id.id_dialog_custom_positive_btn) {
                    installDownloadedApk();
                }
            }
        };
    	
    	LayoutInflater mInflater=LayoutInflater.from(this);
		View layout=mInflater.inflate(R.layout.dialog_upgrade_view, null);
        if(layout != null){
            TextView mainTitle =(TextView) layout.findViewById(R.id.id_main_title);
            //标题（版本号）
            String newTextStr = getString(R.string.newVersionInstruction) + " " + versionName;
            if(!TextUtils.isEmpty(newTextStr)){
            	mainTitle.setText(newTextStr);
            }
            //更新信息
            TextView alertView =(TextView) layout.findViewById(R.id.id_message_alert);
            if(!TextUtils.isEmpty(updateMessage)){
                alertView.setText(updateMessage);
                alertView.setVisibility(View.VISIBLE);
            }else{
            	alertView.setVisibility(View.GONE);
            }
            //下载链接
            TextView downLoadView =(TextView) layout.findViewById(R.id.id_download);
            String content=this.getString(R.string.str_jump_web_update);
            SpannableString spannedUrl = new SpannableString(content);
        	// Colors only the last three characters of the string, so the resource must be at
        	// least three characters long or setSpan gets a negative start.
        	spannedUrl.setSpan(new ForegroundColorSpan(0xFF8EDD72), content.length()-3, content.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            downLoadView.setText(spannedUrl);
            downLoadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(LoochaCookie.getDeviceToken() + "apks/" + versionName + "/" + apkName));
                    startActivity(intent);
                }
            });
            //ok 按钮
            TextView okButton =(TextView) layout.findViewById(R.id.id_dialog_custom_negative_btn);
            TextView completeBtn =(TextView) layout.findViewById(R.id.id_dialog_custom_positive_btn);
            okButton.setOnClickListener(downloadListener);
            completeBtn.setOnClickListener(downloadListener);
            // When the dialog is rebuilt during a running download, the progress bar starts at 5
            // dp without waiting for a button tap.
            if (isDownloading) {
                ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.id_dialog_content_progressbar);
                ViewGroup.LayoutParams params = progressBar.getLayoutParams();
                params.height = ConvertUtil.convertDpToPixel(5);
                progressBar.setLayoutParams(params);
            }
          //检测是否下载了(如没有则完成按钮隐藏，有则显示)
          File file=new File(ApkDownloadTask.DOWNLOAD_DIR + apkName);
          if(file.exists()){
        	completeBtn.setVisibility(View.VISIBLE);
            alertView.setVisibility(View.VISIBLE); //显示提示tips
          }else{
        	completeBtn.setVisibility(View.GONE);
          }
        }
        return layout;
    }

    private void installDownloadedApk(){
		notificationManager.cancel(R.layout.layout_updating_notification);
		notificationManager.cancel(R.string.update_notify);
		// With an empty name nothing is installed and the screen stays open.
		if(!TextUtils.isEmpty(apkName)){
            FileUtils.installApk(ActLoochaAutoDownLoad.this, ApkDownloadTask.DOWNLOAD_DIR + apkName);
			finish();
		}
	}

    private void saveApkName(String apkName){
        SharedPreferences sharedPreferences= LoochaApplication.getInstance().getSharedPreferences("loocha_preference.xml",0);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("apk_name", apkName);
        // commit writes synchronously on the calling thread, here the UI thread from onCreate.
        editor.commit();
    }



}
