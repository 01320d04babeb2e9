package cn.raltenex.anchovy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

/**
 * Restarts the portal engine (Whale) when the network changes. The engine is looked up by name,
 * as the start service does, so a build without it only logs the failure.
 */
public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Class<?> clazz = Class.forName("cn.raltenex.anchovy.whale.Whale");
            Method start = clazz.getDeclaredMethod("start", Context.class);
            start.invoke(null, context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
