/*
 * Vote confirmation dialog with a campus header above a body showing a candidate's avatar, name,
 * faculty and poll count, plus vote and skip buttons. The caller passes data with setVoteData and
 * then calls updateViews to fill the views; the constructor's own updateViews runs while the
 * fields are still empty. After dismissal, getResult returns voteValue if vote was pressed and an
 * empty string otherwise.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.ui.control.PageContentControl;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

public class VoteDialog extends Dialog implements android.view.View.OnClickListener {

    private static final String TAG = VoteDialog.class.getSimpleName();
    private String faculty;
    private int pollCount;
    private String avatarUrl;
    private String displayName;
    private String voteValue;
    private TextView facultyView;
    private TextView pollCountView;
    private LoadableImageView avatarImage;
    private TextView nameView;
    private Button voteButton;
    private Button notVoteButton;
    /**
     * An empty string means no vote; only the vote button sets it to voteValue.
     */
    private String result;

    public VoteDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
        View header = LayoutInflater.from(context).inflate(
                com.teltano.loochadroid.college.R.layout.layout_campus_head_group_label, null);
        View body = LayoutInflater.from(context).inflate(
                com.teltano.loochadroid.college.R.layout.layout_vote_dialog_body, null);
        // Vertical padding is chosen in pixels by density bucket, and the first match wins.
        float density = context.getResources().getDisplayMetrics().density;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int top = 0;
        int bottom = 0;
        // For example, density 3.0 gives 220 top and 350 bottom, 1.5 gives 100 and 180, and below
        // 1 both stay 0.
        if (((density - 2) >= 0)) {
            top = 220;
            bottom = 350;
        } else if ((density - 1.5) >= 0) {
            top = 100;
            bottom = 180;
        } else if ((density - 1) >= 0) {
            top = 50;
            bottom = 90;
        }
        PageContentControl pageContentControl = new PageContentControl(context);
        pageContentControl.setPadding(0, top, 0, bottom);
        pageContentControl.setHeadView(header);
        pageContentControl.showContent(body);
        // Width is set explicitly to the full screen width in pixels.
        setContentView(pageContentControl, new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        // Header and body must be bound before updateViews, which writes into them.
        initHeader(header);
        bindViews(body);
        updateViews();
    }

    private void initHeader(View header) {
        TextView title = (TextView) header.findViewById(com.teltano.loochadroid.college.R.id.id_campus_head_title);
        View home = header.findViewById(com.teltano.loochadroid.college.R.id.id_campus_head_home);
        View other = header.findViewById(com.teltano.loochadroid.college.R.id.id_campus_head_other);
        // INVISIBLE keeps home's space in the header row, while GONE removes other entirely.
        home.setVisibility(View.INVISIBLE);
        other.setVisibility(View.GONE);
        title.setText(com.teltano.loochadroid.college.R.string.str_vote);
    }

    private void bindViews(View body) {
        avatarImage = (LoadableImageView) body.findViewById(com.teltano.loochadroid.college.R.id.id_loocha_item_avatar);
        nameView = (TextView) body.findViewById(com.teltano.loochadroid.college.R.id.id_txt_name);
        facultyView = (TextView) body.findViewById(com.teltano.loochadroid.college.R.id.id_txt_faculty);
        pollCountView = (TextView) body.findViewById(com.teltano.loochadroid.college.R.id.id_poll_count);
        voteButton = (Button) body.findViewById(com.teltano.loochadroid.college.R.id.id_btn_vote);
        notVoteButton = (Button) body.findViewById(com.teltano.loochadroid.college.R.id.id_btn_not_vote);
        setClickListeners(voteButton, notVoteButton);
    }

    private void setClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Resets result, so calling this after a tap clears a recorded vote. pollCount is shown as
     * plain decimal text.
     */
    public void updateViews() {
        result = "";
        avatarImage.load(avatarUrl);
        nameView.setText(displayName);
        facultyView.setText(faculty);
        pollCountView.setText(String.valueOf(pollCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.teltano.loochadroid.college.R.id.id_btn_vote:
                // The result is recorded before dismiss, so a dismiss listener reading getResult
                // sees the choice.
                result = voteValue;
                dismiss();
                break;
            case com.teltano.loochadroid.college.R.id.id_btn_not_vote:
                result = "";
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Only stores the values; the views change when updateViews is called.
     */
    public void setVoteData(String voteValue, String avatarUrl, String displayName,
                            int pollCount, String faculty) {
        this.voteValue = voteValue;
        this.avatarUrl = avatarUrl;
        this.displayName = displayName;
        this.pollCount = pollCount;
        this.faculty = faculty;
    }

    public String getResult() {
        return result;
    }

}
