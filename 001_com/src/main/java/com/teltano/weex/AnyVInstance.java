/*
 * Weex SDK instance that holds a WXLCJsCmdModule only weakly, set through setModule.
 */
package com.teltano.weex;

import android.content.Context;

import com.teltano.weex.module.WXLCJsCmdModule;
import com.taobao.weex.WXSDKInstance;

import java.lang.ref.WeakReference;

public class AnyVInstance extends WXSDKInstance {
    /**
     * Stays null until setModule runs, and get() returns null once the module is collected.
     */
    public WeakReference<WXLCJsCmdModule> moduleRef;

    public AnyVInstance(Context context) {
        super(context);
    }

    public void setModule(WXLCJsCmdModule module){
        this.moduleRef = new WeakReference<>(module);
    }


}
