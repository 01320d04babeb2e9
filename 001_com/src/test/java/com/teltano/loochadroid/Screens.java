package com.teltano.loochadroid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/** What a screen of the job tests shows once its loaders have run: the texts of its views. */
public final class Screens {

    private Screens() {
    }

    /** The screen's texts, after waiting (up to ten seconds) for one that holds the given text. */
    public static List<String> textsOnceShown(Activity screen, String text) throws InterruptedException {
        List<String> texts = new ArrayList<String>();
        // up to a minute: CI's machine is loaded
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            texts.clear();
            collect(screen.getWindow().getDecorView(), texts);
            for (String shown : texts) {
                if (shown.contains(text)) {
                    return texts;
                }
            }
            Thread.sleep(100);
        }
        return texts;
    }

    /** The texts the screen shows now. */
    public static List<String> textsShown(Activity screen) {
        List<String> texts = new ArrayList<String>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
