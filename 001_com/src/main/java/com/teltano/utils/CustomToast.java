/*
 * Shows a toast-like banner by adding an inflated layout directly to the WindowManager instead of
 * going through the platform Toast. One shared instance is built with the first Context given.
 * makeToast configures it in the order setText, setBackgroundColor, setDuration, setGravity. show
 * posts a task on a static Handler that attaches the view and schedules a hide after the stored
 * duration. The hide task detaches the view and clears customView, so the next setText inflates a
 * fresh layout.
 */
package com.teltano.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaBaseModel.R;

public class CustomToast implements ToastView {

    /**
     * Single shared instance; later getInstance calls ignore their Context, so the first caller's
     * Context is kept for inflation and for the WindowManager.
     */
    private static volatile CustomToast instance;
    private Context context;
    private View customView;
    /**
     * View currently added to the WindowManager, or null; attachView compares it with customView
     * so a view already on screen is not added twice.
     */
    private View currentView;
    /**
     * Display time in milliseconds, used as the hide delay.
     */
    private long duration;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    TextView contentView;
    /**
     * Created when the class loads, so it uses the Looper of the thread that loaded it; show and
     * both tasks run through it.
     */
    private static Handler handler = new Handler();

    public static ToastView makeToast(Context context, CharSequence text, long duration, int bgColor) {
        // setText must come first: it inflates the layout that setBackgroundColor colours and
        // whose Context setGravity reads the layout direction from.
        return getInstance(context).setText(text).setBackgroundColor(bgColor).setDuration(duration).setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
    }

    private static CustomToast getInstance(Context context) {
        if (instance == null) {
            synchronized (CustomToast.class) {
                if (instance == null) {
                    instance = new CustomToast(context);
                }
            }
        }
        return instance;
    }

    public CustomToast(Context context) {
        super();
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = R.style.campus_toast_view;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.setTitle("Toast");
        // Not focusable and not touchable, so input goes to the windows below; the screen is kept
        // on while the banner is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.gravity = Gravity.CENTER;
    }

    @Override
    @TargetApi(17)
    public ToastView setGravity(int gravity, int xOffset, int yOffset) {
        // On API 17 and above, START and END are resolved to LEFT and RIGHT for the current layout
        // direction.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            gravity = Gravity.getAbsoluteGravity(gravity, customView.getContext().getResources().getConfiguration().getLayoutDirection());
        }
        layoutParams.gravity = gravity;
        // A weight of 1 is set for fill gravities; with TOP|FILL_HORIZONTAL from makeToast,
        // horizontalWeight becomes 1.0.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            layoutParams.horizontalWeight = 1.0f;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            layoutParams.verticalWeight = 1.0f;
        }
        layoutParams.y = yOffset;
        layoutParams.x = xOffset;
        return this;
    }

    @Override
    public ToastView setDuration(long duration) {
        if (duration < Toast.LENGTH_SHORT) {
            this.duration = 0;
        }
        // Maps the platform constants to milliseconds: LENGTH_SHORT (0) becomes 2000 and
        // LENGTH_LONG (1) becomes 3500. Any other value is taken as milliseconds, so 5000 shows
        // the banner for five seconds.
        if (duration == Toast.LENGTH_SHORT) {
            this.duration = 2000;
        } else if (duration == Toast.LENGTH_LONG) {
            this.duration = 3500;
        } else {
            this.duration = duration;
        }
        return this;
    }

    public ToastView setView(View customView) {
        this.customView = customView;
        return this;
    }

    @Override
    public ToastView setBackgroundColor(int color) {
        if(contentView != null) {
            contentView.setBackgroundColor(color);
        }
        return this;
    }

    public ToastView setText(CharSequence text) {
        // Reuses the existing TextView only while a view is prepared; after hideTask clears
        // customView a new layout is inflated, so the next attachView sees a different view and
        // adds it.
        if (contentView != null && customView != null) {
            contentView.setText(text);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_toast_view, null);
            if (view != null) {
                contentView = (TextView) view.findViewById(R.id.id_toast_popupwindow_content);
                contentView.setText(text);
                setView(view);
            }
        }
        return this;
    }

    @Override
    public void show() {
        // Cancels any pending hide so that a second show in quick succession does not remove the
        // new banner early; the delay starts again when showTask runs.
        handler.removeCallbacks(instance.hideTask);
        handler.post(instance.showTask);
    }

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            if (instance != null) {
                attachView();
                // The hide is scheduled only after the view is attached, using the duration that
                // was set most recently.
                handler.postDelayed(instance.hideTask, instance.duration);
            }
        }
    };

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            detachView();
            // Clearing customView makes the next setText inflate a new view for the next toast.
            customView = null;
        }
    };

    private void attachView() {
        // Does nothing when the prepared view is already the attached one.
        if (currentView != customView) {
            detachView();
            currentView = customView;
            if(currentView.getParent() != null){
                windowManager.removeView(currentView);
            }
            // Any exception from addView is swallowed; currentView stays set, so the same view is
            // not added again until customView changes.
            try {
                windowManager.addView(currentView, layoutParams);
            }catch (Exception e){

            }

        }
    }

    /**
     * Removes the attached view only while it still has a parent, then forgets it; does nothing
     * when no view is attached.
     */
    public void detachView() {
        if (currentView != null) {
            if(currentView.getParent() != null) {
                windowManager.removeView(currentView);
            }
            currentView = null;
        }
    }
}
