package com.teltano.loochadroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a screen of the job tests shows once its loaders have run: the texts of its views; its views; the screen it started. */
public final class Screens {

    private Screens() {
    }

    /** The screen's texts, after waiting (up to ten seconds) for one that holds the given text. */
    public static List<String> textsOnceShown(Activity screen, String text) throws InterruptedException {
        List<String> texts = new ArrayList<String>();
        // up to a minute: CI's machine is loaded
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            // the screen's clock follows the wait (a loader's throttled reload is posted for later)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            texts.clear();
            collect(screen.getWindow().getDecorView(), texts);
            for (String shown : texts) {
                if (shown.contains(text)) {
                    return texts;
                }
            }
            TestSteps.pump(100);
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

    /** The first view of the class in the tree under the view (the view itself first); null if none. */
    public static <T extends View> T findChild(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findChild(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view with the words, under the view. */
    public static View named(View view, String words) {
        if (view instanceof TextView && view.isShown() && words.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = named(((ViewGroup) view).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen that the app started next, which is of the class, opened as the system would. */
    public static <T extends Activity> T openStarted(Class<T> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }
}
