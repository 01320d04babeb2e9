/*
 * Hands out one shared LivePresenterFactory that is built on the first getInstance or
 * createFactory call. When useBuiltinFactory is true, LivePresenterFactoryImpl is constructed
 * directly. Otherwise the class is loaded from the plugin jar through DexPluginLoader. Any
 * exception or null result falls back to the built-in implementation.
 */
package com.teltano.loochadroid.live.helper;

import com.teltano.loochadroid.live.mvp.presenter.impl.LivePresenterFactoryImpl;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.DexPluginLoader;

public class LivePresenterFactoryProvider {
    private static LivePresenterFactory factory ;
    //为 true 时直接使用内置实现，不从插件 jar 加载
    private static boolean useBuiltinFactory = true;
    public static void createFactory(){
        if(factory == null){
            try{
                if(!useBuiltinFactory){
                    factory = (LivePresenterFactory) DexPluginLoader.getInstance().loadClassInstance("loochalivepresenter.jar","com.teltano.loochadroid.live.mvp.presenter.impl.LivePresenterFactoryImpl");
                }else{
                    factory = new LivePresenterFactoryImpl();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            LogUtil.log("LiverPresenterUtil",new Object[]{ "instance:" + factory});
            // Covers both a caught exception and a null load result, so factory is set whenever
            // createFactory returns normally.
            if(factory == null){
                factory = new LivePresenterFactoryImpl();
            }
        }
    }

    public static LivePresenterFactory getInstance(){
        LogUtil.log("LiverPresenterUtil",new Object[]{ "getInstance"});
        if(factory == null){
            createFactory();
        }
        return factory;
    }
}
