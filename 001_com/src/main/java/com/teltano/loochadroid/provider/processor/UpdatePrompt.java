package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;

/**
 * Tells the user once that the app is up to date, after a version check that found nothing newer.
 */
public class UpdatePrompt {

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getSharedPreferences("update_prompt", Context.MODE_PRIVATE);
    }

    /** Whether the prompt has been shown already. */
    public static boolean wasShown() {
        return prefs().getBoolean("shown", false);
    }

    public void show() {
        prefs().edit().putBoolean("shown", true).apply();
        Toast.makeText(AppContext.getInstance(), R.string.str_version_is_newest, Toast.LENGTH_SHORT).show();
    }
}
