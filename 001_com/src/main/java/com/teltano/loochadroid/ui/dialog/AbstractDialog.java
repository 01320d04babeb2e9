package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full dialog of the app: a title bar (back button, title, close button) over an optional header
 * and the content that the subclass creates. The views are built in the constructor, so a subclass
 * can fill them before show. It follows the host's lifecycle through onResume, onPause and
 * onDestroy.
 */
public abstract class AbstractDialog extends Dialog implements View.OnClickListener {

    /** The bar at the top of the dialog. */
    public static class TitleBar {
        public final LinearLayout view;
        public final TextView backButton;
        public final TextView titleView;
        public final TextView closeButton;

        public TitleBar(Context context) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
            backButton = new TextView(context);
            backButton.setText("\u2039");
            backButton.setPadding(padding, padding, padding, padding);
            view.addView(backButton);
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            view.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            closeButton = new TextView(context);
            closeButton.setText("\u00d7");
            closeButton.setPadding(padding, padding, padding, padding);
            view.addView(closeButton);
        }

        public void setTitleText(CharSequence title) {
            titleView.setText(title);
        }

        public void setTitleText(int resId) {
            titleView.setText(resId);
        }
    }

    protected final Context context;
    protected TitleBar titleBar;

    public AbstractDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        setupTitle(context);
        View title = initTitleBar();
        root.addView(title != null ? title : titleBar.view);
        bindCloseButton();
        View header = createHeaderView();
        if (header != null) {
            root.addView(header);
        }
        View content = createContentView();
        if (content != null) {
            root.addView(content);
        }
        setContentView(root);
        onContentReady();
    }

    /** Creates the title bar; by default both of its buttons close the dialog. */
    protected void setupTitle(Context context) {
        titleBar = new TitleBar(context);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        titleBar.backButton.setOnClickListener(dismiss);
        titleBar.closeButton.setOnClickListener(dismiss);
    }

    /** Sets up the title bar in place (returns null) or returns another view to show instead. */
    protected View initTitleBar() {
        return null;
    }

    /** Sets up the close button of the title bar; returns the view that closes, or null. */
    protected View bindCloseButton() {
        return null;
    }

    protected View createHeaderView() {
        return null;
    }

    protected abstract View createContentView();

    /** Routes the clicks of the given views to onClick. */
    protected void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /** Clicks of the views bound by bindClickListeners; the subclass handles them. */
    @Override
    public void onClick(View v) {
    }

    /** Runs once the views are built. */
    public void onContentReady() {
    }

    /** The page name the statistics record for this dialog. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onResume();
    }

    @Override
    protected void onStop() {
        onPause();
        super.onStop();
    }

    @Override
    public void dismiss() {
        closeDialog();
    }

    /** Closes the dialog and releases what it holds; a dialog that overrides dismiss closes through it. */
    protected void closeDialog() {
        super.dismiss();
        onDestroy();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
