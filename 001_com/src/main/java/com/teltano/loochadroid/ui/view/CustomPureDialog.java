/*
 * A dialog with the CustomDialog style whose content is built by its Builder. The Builder inflates
 * a RelativeLayout container, and addContent adds full-width views with fixed margins and
 * remembers any LiverInfoView. create hands the container to the dialog, which sets it as its
 * content in onCreate.
 */
package com.teltano.loochadroid.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.appui.view.LiverInfoView;
import com.teltano.loochadroid.vr.R;

/**
 * 自定义的对话框
 */
public class CustomPureDialog extends Dialog {

    private View contentView;
    private LiverInfoView liverInfoView;

    public CustomPureDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Only the Builder calls this; it must run before the dialog is shown, because onCreate uses
     * contentView.
     */
    CustomPureDialog setContent(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public LiverInfoView getLiverInfoView() {
        return liverInfoView;
    }

    public void setLiverInfoView(LiverInfoView liverInfoView) {
        this.liverInfoView = liverInfoView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    public static class Builder {
        private Context context;
        private CustomPureDialog dialog;
        private RelativeLayout layout;

        public Builder(Context context) {
            this.context = context;
            // The dialog is created with the Builder, so every call to create returns this same
            // instance.
            dialog = new CustomPureDialog(context);
            layout = (RelativeLayout) LayoutInflater.from(context)
                    .inflate(com.teltano.loochadroid.college.R.layout.layout_custom_pure_dialog, null);
        }

        public Builder addContent(View view) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            params.setMargins(20, 15, 20, 15);
            layout.addView(view, params);
            // If several LiverInfoViews are added, the last one is the one kept.
            if (view instanceof LiverInfoView) {
                dialog.setLiverInfoView((LiverInfoView) view);
            }
            return this;
        }

        public CustomPureDialog create() {
            return dialog.setContent(layout);
        }
    }
}
