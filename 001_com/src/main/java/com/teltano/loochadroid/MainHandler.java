/*
 * Process-wide Handler on the main thread's Looper, so posted work runs on the UI thread; the
 * nested holder class creates it lazily and thread-safely on the first getInstance call.
 */
package com.teltano.loochadroid;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {

    private MainHandler(Looper main){
        super(main);
    }

    public static MainHandler getInstance(){
        return HandlerHolder.instance;
    }

    private static class HandlerHolder{
        static MainHandler instance = new MainHandler(Looper.getMainLooper());
    }
}
