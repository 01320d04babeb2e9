package com.teltano.loochadroid.college.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.college.CollegeConfig;

/**
 * Keeps the state of the user's own email as the email requests report it: the address once it
 * is updated or bound, and whether the last request succeeded.
 */
public class EmailReceiver extends BroadcastReceiver {

    public static final String KEY_EMAIL = "email";
    public static final String KEY_EMAIL_BOUND = "email_bound";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        boolean success = action.equals(BroadcastActions.updateEmailSuccessAction)
                || action.equals(BroadcastActions.requestEmailBindSuccessAction);
        boolean failure = action.equals(BroadcastActions.updateEmailFailureAction)
                || action.equals(BroadcastActions.requestEmailBindFailureAction);
        if (!success && !failure) {
            return;
        }
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences(CollegeConfig.prefFile, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_EMAIL_BOUND, success);
        if (success && intent.hasExtra(KEY_EMAIL)) {
            editor.putString(KEY_EMAIL, intent.getStringExtra(KEY_EMAIL));
        }
        editor.apply();
    }
}
