/*
 * Lets native code send a command to script and get one text result back: script first binds a
 * handler, native code then calls emitCommand, and script answers through setCmdResult.
 */
package com.teltano.weex.module;

import com.teltano.weex.AnyVInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXLCJsCmdModule extends WXModule {

    private static final String TAG = "WXLCJsCmdModule";

    public interface CmdResultListener {
        void onResult(String result);
    }

    /**
     * Only the listener passed to the latest emitCommand receives a result.
     */
    private CmdResultListener cmdResultListener;
    private JSCallback cmdHandler;

    /**
     * Must run before emitCommand. It also registers this module with an AnyVInstance host.
     */
    @JSMethod(uiThread = false)
    public void bindCmdHandler(JSCallback callback) {
        this.cmdHandler = callback;
        if (mWXSDKInstance instanceof AnyVInstance) {
            ((AnyVInstance) mWXSDKInstance).setModule(this);
        }
    }

    public void emitCommand(Object data, CmdResultListener listener) {
        this.cmdResultListener = listener;
        cmdHandler.invokeAndKeepAlive(data);
    }

    @JSMethod(uiThread = false)
    public void setCmdResult(String result) {
        if (cmdResultListener != null)
            cmdResultListener.onResult(result);
    }

}
