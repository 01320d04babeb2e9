/*
 * Configures and starts the Weex SDK for the app. The InitConfig always gets the image adapter. In
 * debug builds, extra adapters are looked up by class name through reflection, so a build without
 * those classes still starts. The engine is then initialized, and the custom components, modules,
 * a DOM object, a custom option and two JS services loaded from assets are registered on it.
 */
package com.teltano.loochadroid.util;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.weex.component.WxAdvertView;
import com.teltano.weex.component.WxLoochaListView;
import com.teltano.weex.component.WxMultVideo;
import com.teltano.weex.component.WxProgressView;
import com.teltano.weex.component.WxTelecomAdView;
import com.teltano.weex.component.WxTelecomHeadView;
import com.teltano.weex.component.WxVideoListItem;
import com.teltano.weex.component.WxWaterfallDomObject;
import com.teltano.weex.adapter.ImageLoaderAdapter;
import com.teltano.weex.module.WXLCAnyVideoModule;
import com.teltano.weex.module.WXLCClientModule;
import com.teltano.weex.module.WXLCEventModule;
import com.teltano.weex.module.WXLCFSModule;
import com.teltano.weex.module.WXLCJsCmdModule;
import com.teltano.weex.module.WXLCLogModule;
import com.teltano.weex.module.WXLCNaviBarModule;
import com.teltano.weex.module.WXLCPayModule;
import com.teltano.weex.module.WXLCStreamModule;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.adapter.IWXDebugAdapter;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXFileUtils;

import java.util.HashMap;

public class WeexInitializer {
    public static void initialize(){

        InitConfig.Builder builder = new InitConfig.Builder().setImgAdapter(new ImageLoaderAdapter());
        //配置是否可用于debug
        if(LoochaApplication.IS_DEBUG){
            // loadClassByName yields null for a missing class, so each adapter is set only if its
            // class is present.
            Class clazz = loadClassByName("com.teltano.weex.adapter.PlayDebugAdapter");

            try {
                if(clazz!=null) {
                    // newInstance needs an accessible no-argument constructor. All four lookups
                    // share one try, so if an early one throws, the later adapters are not set.
                    // For example, a failing debug adapter leaves the WebSocket, exception and
                    // HTTP adapters unset.
                    IWXDebugAdapter wxDebugAdapter =(IWXDebugAdapter) clazz.newInstance();
                    builder.setDebugAdapter(wxDebugAdapter);
                }

                clazz = loadClassByName("com.teltano.weex.DefaultWebSocketAdapterFactory");
                if(clazz!=null) {
                    IWebSocketAdapterFactory factory =(IWebSocketAdapterFactory) clazz.newInstance();
                    builder.setWebSocketAdapterFactory(factory);
                }

                clazz = loadClassByName("com.teltano.weex.adapter.JSExceptionAdapter");
                if(clazz!=null) {
                    IWXJSExceptionAdapter wxjsExceptionAdapter =(IWXJSExceptionAdapter) clazz.newInstance();
                    builder.setJSExceptionAdapter(wxjsExceptionAdapter);
                }

                clazz = loadClassByName("com.teltano.weex.adapter.InterceptWXHttpAdapter");
                if(clazz!=null) {
                    IWXHttpAdapter wxHttpAdapter =(IWXHttpAdapter) clazz.newInstance();
                    builder.setHttpAdapter(wxHttpAdapter);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Built only after the debug adapters are added, so the config includes them.
        InitConfig config = builder.build();
        WXSDKEngine.initialize(LoochaApplication.getInstance(),config);
        try {
            // One list component serves four tag names.
            WXSDKEngine.registerComponent(WxLoochaListView.class,false,"list","vlist","recycler","waterfall");
            WXSDKEngine.registerModule("lc_client",WXLCClientModule.class);
            WXSDKEngine.registerModule("lc_stream", WXLCStreamModule.class);
            WXSDKEngine.registerModule("lc_navi_bar_item", WXLCNaviBarModule.class);
            WXSDKEngine.registerModule("lc_event", WXLCEventModule.class);
            WXSDKEngine.registerModule("lc_pay", WXLCPayModule.class);
            WXSDKEngine.registerModule("lc_log", WXLCLogModule.class, true);
            WXSDKEngine.registerModule("lc_jscmd", WXLCJsCmdModule.class);
            WXSDKEngine.registerModule("lc_anyvideo", WXLCAnyVideoModule.class);
            WXSDKEngine.registerModule("lc_fs", WXLCFSModule.class);
            WXSDKEngine.registerComponent("loochaVideo", WxVideoListItem.class);
            // Registered under the same name as the video component, so "loochaVideo" elements use
            // this DOM object.
            WXSDKEngine.registerDomObject("loochaVideo", WxWaterfallDomObject.class);

            WXSDKEngine.registerComponent("loochaAdHub", WxAdvertView.class);
            WXSDKEngine.registerComponent("loochaWiFi", WxTelecomHeadView.class);
            WXSDKEngine.registerComponent("loochaBannerAdvert", WxTelecomAdView.class);
            WXSDKEngine.registerComponent("loochaTV", WxMultVideo.class);
            WXSDKEngine.registerComponent("loochaProgress", WxProgressView.class);
            // Exposes the server device id to Weex pages as the custom option "server_did".
            WXSDKEngine.addCustomOptions("server_did", ServerSetting.getServerDeviceId());

            HashMap<String,String> options = new HashMap<>();
            // Each service's script is read from the app's assets and registered with the same
            // empty options map.
            WXSDKEngine.registerService("NTPService", WXFileUtils.loadAsset("weex/service/NTPService.js", LoochaApplication.getInstance()),options);
            WXSDKEngine.registerService("LCCoreService",WXFileUtils.loadAsset("weex/service/LCCoreService.js", LoochaApplication.getInstance()),options);

        }catch (WXException e){
            // A WXException here skips every registration after the one that threw.
            e.printStackTrace();
        }
    }

    /**
     * Returns null only for ClassNotFoundException; other loading errors still propagate.
     */
    private static Class loadClassByName(String name){
            Class clazz = null;
            try {
                clazz = Class.forName(name);
            } catch (ClassNotFoundException e) {
            }
        return clazz;
    }
}
