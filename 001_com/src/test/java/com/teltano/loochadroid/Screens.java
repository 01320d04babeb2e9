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
        for (int i = 0; i < 100; i++) {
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
