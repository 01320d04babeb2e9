/*
 * Offers many overloads for showing a toast, and all of them end in showTextToastFull. That method
 * posts a ToastEvent with the campusToastAction action on the default EventBus instead of building
 * a toast here, so showing it is left to whichever subscriber handles that event. Overloads that
 * take a string resource resolve it with context.getString at call time. Those without the extra
 * arguments default the offset to 0 and the priority to LOW.
 */
package com.teltano.loochadroid.util;

import android.content.Context;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.model.ToastEvent;
import com.teltano.utils.ToastCompat;

import org.greenrobot.eventbus.EventBus;

public class ToastHelper {

    public static void showToast(Context context, int messageRes, int duration) {
        showToastWithDuration(context, messageRes, duration, 0);
    }

    /**
     * Offset defaults to 0 here, while the priority comes from the caller.
     */
    public static void showToastWithPriority(Context context, int messageRes, int duration, ToastCompat.ToastPriority priority) {
        showTextToastFull(context, context.getString(messageRes), duration, 0, priority);
    }

    public static void showTextToast(Context context, String message, int duration) {
        showTextToastFull(context, message, duration, 0,ToastCompat.ToastPriority.LOW);
    }

    public static void showTextToastWithPriority(Context context, String message, int duration, ToastCompat.ToastPriority priority) {
        showTextToastFull(context, message, duration, 0,priority);
    }

    public static void showToastWithDuration(Context context, int messageId, int duration, int offset) {
        showTextToastFull(context, context.getString(messageId), duration, offset,ToastCompat.ToastPriority.LOW);
	}

    public static void showToastWithDurationPriority(Context context, int messageId, int duration, int offset,ToastCompat.ToastPriority priority) {
        showTextToastFull(context, context.getString(messageId), duration, offset,priority);
    }

    public static void showTextToastWithDuration(Context context, String message, int duration, int offset) {
        showTextToastFull(context, message, duration, offset,ToastCompat.ToastPriority.LOW);
	}

    /**
     * The show overloads mirror the named methods and add nothing of their own: each forwards its
     * arguments, or the same defaults, to the same path.
     */
    public static void show(Context context, int messageRes, int duration) {
        showToastWithDuration(context, messageRes, duration, 0);
    }

    public static void show(Context context, int messageRes, int duration, int offset) {
        showToastWithDuration(context, messageRes, duration, offset);
    }

    public static void show(Context context, int messageRes, int duration, ToastCompat.ToastPriority priority) {
        showToastWithPriority(context, messageRes, duration, priority);
    }

    public static void show(Context context, int messageRes, int duration, int offset, ToastCompat.ToastPriority priority) {
        showToastWithDurationPriority(context, messageRes, duration, offset, priority);
    }

    public static void show(Context context, String message, int duration) {
        showTextToastFull(context, message, duration, 0, ToastCompat.ToastPriority.LOW);
    }

    public static void show(Context context, String message, int duration, int offset) {
        showTextToastFull(context, message, duration, offset, ToastCompat.ToastPriority.LOW);
    }

    public static void show(Context context, String message, int duration, int offset, ToastCompat.ToastPriority priority) {
        showTextToastFull(context, message, duration, offset, priority);
    }

    public static void showToast(Context context, int messageRes, int duration, int offset) {
        showToastWithDuration(context, messageRes, duration, offset);
    }

    public static void showToast(Context context, String message, int duration) {
        showTextToastFull(context, message, duration, 0, ToastCompat.ToastPriority.LOW);
    }

    public static void showToast(Context context, String message, int duration, int offset) {
        showTextToastFull(context, message, duration, offset, ToastCompat.ToastPriority.LOW);
    }

    /**
     * ToastEvent takes its arguments in a different order from this method: offset and priority
     * come before duration.
     */
    public static void showTextToastFull(Context context, String message, int duration, int offset,ToastCompat.ToastPriority priority) {
        EventBus.getDefault().post(new ToastEvent(BroadcastActions.campusToastAction, message, offset,priority, duration));
	}
}
