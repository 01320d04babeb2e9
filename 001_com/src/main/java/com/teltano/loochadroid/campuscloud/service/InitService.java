package com.teltano.loochadroid.campuscloud.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;

import cn.raltenex.anchovy.receiver.Receiver;
import cn.sylenix.push.PushChannelFactory;
import cn.sylenix.router.Router;
import cn.sylenix.router.route.RouteConfig;
import cn.sylenix.router.config.RouterDefaultModule;
import cn.sylenix.router.intercept.Interceptor;

import com.ali.auth.third.core.MemberSDK;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.bumptech.glide.request.target.ViewTarget;
import com.zalvilio.xjhui.GDWifiReceiver;
import com.zalvilio.xjhui.WifiReceiver;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActDemo;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.receiver.DataSyncReceiver;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.download.resource.IconCacheInitializer;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.WeexInitializer;
import com.teltano.loochadroid.util.ZipUtil;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.ServerAddressPool;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lasque.tusdk.core.TuSdk;

/**
 * Runs once per start request on a single worker thread, so the steps in onHandleIntent run off
 * the main thread and in the order written. The service stops itself when no requests are left.
 */
public class InitService extends IntentService {

    public InitService() {
        super("InitService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs on the main thread in every process that creates this service, and only for package
        // names containing "college". onHandleIntent, by contrast, works only in the main app
        // process.
        if(getApplication().getPackageName().contains("college")){
            Map<String,String> registerConfig = new HashMap<String,String>();
            registerConfig.put("loocha","loocha");
            PushChannelFactory.getInstance().configure(getApplication(),registerConfig,true,false,PushLogCallback.getInstance());
            PushChannelFactory.getInstance().initialize(getApplication());
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Every step below is limited to the main app process; in any other process a start
        // request does nothing.
        if (CampusApplication.isMainApp(getApplication())) {
            IconCacheInitializer.initCacheDir(getApplication());
            // initAppData calls this again, so it runs twice in one pass.
            ServerSetting.getServerSetting();
            if (LoochaApplication.IS_DEBUG) {
                Stetho.initializeWithDefaults(getApplication());
                ApplicationUtil.setComponentEnabled(getApplication(), ActDemo.class, true);
            }
            // A failure here is ignored so that the remaining steps still run.
            try {
                ViewTarget.setTagId(R.id.id_glide_tag);
            } catch (Exception e) {

            }
            // This also runs createDirectories, so the app folders exist before any later step in
            // this method.
            initAppData();
            ZipUtil.unzipAssets("res.zip", false);
            ServerAddressPool.getInstance().resolveServers();
            if (LoochaCookie.isTuSdkPackage()) {
                TuSdk.setResourcePackageClazz(R.class);
                TuSdk.enableDebugLog(LoochaApplication.IS_DEBUG);
                TuSdk.init(getApplication().getApplicationContext(), getApplication().getString(R.string.id_tusdk_appid));
            }
            if (LoochaApplication.IS_DEBUG) {
                MemberSDK.turnOnDebug();
            }
            // Both callbacks are empty, so neither success nor failure of the async init changes
            // anything here.
            AlibcTradeSDK.asyncInit(InitService.this, new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int i, String s) {
                }
            });
            if(LoochaCookie.isLoggedIn()) {
                ProcessorFactory.getProcessor(StudentService.class).formatStudentName(LoochaCookie.getLoochaUserId());
            }
            QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean b) {
                    // The flag passed to onViewInitFinished is stored unchanged.
                    LoochaCookie.hasPendingTask = b;
                }

                @Override
                public void onCoreInitFinished() {
                }
            };
            QbSdk.initX5Environment(getApplication(),preInitCallback);
            IntentFilter syncFilter = new IntentFilter();
            syncFilter.addAction(BroadcastActions.dataSyncOnceAction);
            syncFilter.addAction(BroadcastActions.dataSyncPmAction);
            syncFilter.addAction(BroadcastActions.dataSyncRepeatAction);
            syncFilter.addAction(BroadcastActions.dataSyncLoginAction);
            // The receiver is registered on the application context, so it lives as long as the
            // application, not as long as this service.
            getApplication().registerReceiver(new DataSyncReceiver(), syncFilter);
            Fresco.initialize(getApplication());
            WeexInitializer.initialize();
            // In province 12 the Wi-Fi component is started by reflection; elsewhere its receivers are disabled
            if(ConvertUtil.getProvinceCode(null) == 12){
                try {
                    // The class is looked up by name at runtime. A missing class or method, or a
                    // non-static start, throws, the error is printed, and the steps after this
                    // block still run.
                    Class<?> clazz = Class.forName("cn.raltenex.anchovy.whale.Whale");
                    Method method = clazz.getDeclaredMethod("start",Context.class);
                    method.invoke(clazz,getApplication());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }else {
                // Outside province 12, these three receivers are turned off instead.
                ApplicationUtil.setComponentEnabled(getApplication(), GDWifiReceiver.class, false);
                ApplicationUtil.setComponentEnabled(getApplication(), Receiver.class, false);
                ApplicationUtil.setComponentEnabled(getApplication(), WifiReceiver.class, false);
            }
            Router.setDebug(LoochaApplication.IS_DEBUG);
            Router.init(getApplication());
            RouteConfig.register(new RouterDefaultModule());
            Router.addInterceptor(new Interceptor() {
                @Override
                public boolean handleUrl(Context context, String s) {
                    // Returning false leaves URL handling to the router. The result of
                    // CampusActivityManager.launchIntent decides whether an intent counts as
                    // handled.
                    return false;
                }

                @Override
                public boolean handleIntent(Context context, Intent intent) {
                    return CampusActivityManager.launchIntent(context, intent);
                }
            });
        }
    }

    /**
     * Public and static, so it can run outside this service as well.
     */
    public static void initAppData() {
        DeviceUtils.getDeviceInfo();
        ServerSetting.getServerSetting();
        createDirectories();
        StatisticManager.loadModelIntervals();
        LoochaApplication.initScreenSize();
        try {
            // Built only when both dimensions are non-zero; otherwise resolutionParams keeps its
            // previous value. Height comes first: 1920 high by 1080 wide gives "1920*1080" for
            // "rl".
            if (LoochaApplication.getScreenWidth() != 0 && LoochaApplication.getScreenHeight() != 0) {
                List<ParamEntity> paramList = new ArrayList<ParamEntity>();
                ParamEntity screenSizeParam = new ParamSendEntity();
                screenSizeParam.setParaName("rl");
                screenSizeParam.setContenBody(LoochaApplication.getScreenHeight() + "*" + LoochaApplication.getScreenWidth());
                paramList.add(screenSizeParam);
                AppConstants.resolutionParams = HttpMethod.buildQueryString(paramList, false);
            }
        } catch (HttpRequestStatusException e) {
        }
    }

    /**
     * mkdirs also creates missing parent folders. Its result is not checked, so a folder that
     * cannot be created is not reported here.
     */
    private static void createDirectories() {
        File appFolder = new File(LoochaCookie.appDir);
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }
        File photoFolder = new File(LoochaCookie.photoDir);
        if (!photoFolder.exists()) {
            photoFolder.mkdirs();
        }
        File videoFolder = new File(LoochaCookie.videoDir);
        if (!videoFolder.exists()) {
            videoFolder.mkdirs();
        }
        File audioFolder = new File(LoochaCookie.audioDir);
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }
        File cameraPhotoCacheFolder = new File(LoochaCookie.cameraPhotoCacheDir);
        if (!cameraPhotoCacheFolder.exists()) {
            cameraPhotoCacheFolder.mkdirs();
        }
        // the feedback's log.zip and the recordings are written here
        File tmpFolder = new File(LoochaCookie.tmpDir);
        if (!tmpFolder.exists()) {
            tmpFolder.mkdirs();
        }
    }
}
