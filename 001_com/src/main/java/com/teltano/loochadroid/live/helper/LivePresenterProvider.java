/*
 * Holds one process-wide LivePresenterFactory, which getInstance creates through initFactory on
 * first use. With useLocalImpl true, which nothing here changes, LivePresenterFactoryImpl is
 * constructed directly. Otherwise an instance is loaded by class name from a plugin jar through
 * DexPluginLoader.
 */
package com.teltano.loochadroid.live.helper;

import com.teltano.loochadroid.live.mvp.presenter.impl.LivePresenterFactoryImpl;
import com.teltano.loochadroid.utils.DexPluginLoader;

public class LivePresenterProvider {

    private static boolean useLocalImpl = true;
    private static LivePresenterFactory factory;

    public static void initFactory() {
        if (factory == null) {
            try {
                if (!useLocalImpl) {
                    factory = (LivePresenterFactory) DexPluginLoader.getInstance().loadClassInstance("loochalivepresenter.jar",
                            "com.teltano.loochadroid.live.mvp.presenter.impl.LivePresenterFactoryImpl");
                } else {
                    factory = new LivePresenterFactoryImpl();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Falls back to the local implementation when plugin loading threw or gave null, so
            // getInstance does not hand out null.
            if (factory == null) {
                factory = new LivePresenterFactoryImpl();
            }
        }
    }

    public static LivePresenterFactory getInstance() {
        if (factory == null) {
            initFactory();
        }
        return factory;
    }

}
