/*
 * Shows a title-less dialog with a transparent background, whose message is set through setMessage
 * and whose OK view dismisses it.
 */
package com.teltano.loochadroid.live.mvp.view.impl;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;

public class WinningDialog extends Dialog implements View.OnClickListener {
    TextView messageView;
    Context context;
    public WinningDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * requestWindowFeature is called before addContentView, the order Android requires for window
     * features.
     */
    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_live_wave_winning, null);
        messageView = (TextView) contentView.findViewById(R.id.id_winning_msg);
        contentView.findViewById(R.id.id_winning_ok).setOnClickListener(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setBackgroundDrawableResource(com.teltano.loochadroid.vr.R.drawable.transparent);
    }
    public void setMessage(String message){
        messageView.setText(message);
    }

    @Override
    public void onClick(View v) {
        // Only the OK view is registered with this listener, so no other id reaches the switch.
        switch (v.getId()){
            case R.id.id_winning_ok:
                dismiss();
                break;
        }
    }
}
