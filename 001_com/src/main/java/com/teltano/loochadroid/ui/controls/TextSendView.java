package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusTextSendSettingDialog;
import com.teltano.loochadroid.model.CacheFile;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.util.ArrayList;

/**
 * The college news editor's view: the writer's avatar and name, a title (when the post has one)
 * and the text, written on a stationery (font size, text colour and paper, as the stationery
 * setting dialog picks them, starting from the last one picked). Send returns the post to the
 * activity's caller: the caller's extras with "content", "title", "stationery", "sendingImage",
 * "message_id", "cacheFileList" and "dialogType".
 */
public class TextSendView extends LinearLayout implements View.OnClickListener {

    private final int sendType;
    private final ArrayList<CacheFile> files;
    private final Bundle sendExtra;
    private final UserAvatarView avatarView;
    private final TextView nameView;
    private final EditText titleView;
    private final EditText contentView;
    private Activity activity;
    private Stationery stationery;
    private boolean sending;
    private String parentId;
    private int dialogType;

    public TextSendView(Context context, int sendType, ArrayList<CacheFile> files, Bundle sendExtra) {
        super(context);
        this.sendType = sendType;
        this.files = files != null ? files : new ArrayList<CacheFile>();
        this.sendExtra = sendExtra != null ? sendExtra : new Bundle();
        LayoutInflater.from(context).inflate(R.layout.layout_campus_text_send_view, this, true);
        avatarView = (UserAvatarView) findViewById(R.id.id_campus_text_send_avatar);
        nameView = (TextView) findViewById(R.id.id_campus_text_send_name);
        titleView = (EditText) findViewById(R.id.id_campus_text_send_title);
        contentView = (EditText) findViewById(R.id.id_campus_text_send_content);
        findViewById(R.id.id_campus_text_send_setting).setOnClickListener(this);
        findViewById(R.id.id_campus_text_send_submit).setOnClickListener(this);
        Stationery last = new Stationery(ApplicationUtil.getLoochaString(context, "_stationery_name"));
        last.setFontSize(ApplicationUtil.getLoochaString(context, "_stationery_font_size"));
        last.setTextColor(ApplicationUtil.getLoochaString(context, "_stationery_text_color"));
        if (TextUtils.isEmpty(last.getName())) {
            last.setName("plain");
            last.setFontSize("16");
            last.setTextColor("#333333");
        }
        setStationery(last);
    }

    public void setUserAvatar(String avatar) {
        avatarView.setDefaultImage(R.drawable.ic_face_avatar);
        avatarView.setCacheUser(new CacheUser(AccountManager.getUserId(), nameView.getText().toString(), avatar));
    }

    public void setUserName(String name) {
        nameView.setText(name);
    }

    /** The paper is as high as three quarters of the window's width. */
    public void setWindowWidth(int width) {
        contentView.setMinHeight(width * 3 / 4);
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setShowTitle(boolean showTitle) {
        titleView.setVisibility(showTitle ? VISIBLE : GONE);
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    /** Writes the text in the stationery's font size (sp) and colour. */
    public void setStationery(Stationery stationery) {
        this.stationery = stationery;
        try {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(stationery.getFontSize()));
            contentView.setTextColor(Color.parseColor(stationery.getTextColor()));
        } catch (RuntimeException e) {
            // a size or colour that does not parse leaves the text as it was
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_campus_text_send_setting) {
            Intent intent = new Intent(getContext(), ActCampusTextSendSettingDialog.class);
            intent.putExtra("stationery", stationery);
            getContext().startActivity(intent);
        } else if (activity != null && contentView.getText().toString().trim().length() > 0) {
            Intent data = new Intent().putExtras(sendExtra);
            data.putExtra("space_message_type", String.valueOf(sendType));
            data.putExtra("content", contentView.getText().toString());
            data.putExtra("title", titleView.getText().toString());
            data.putExtra("stationery", stationery);
            data.putExtra("sendingImage", sending);
            data.putExtra("message_id", parentId);
            data.putExtra("cacheFileList", files);
            data.putExtra("dialogType", dialogType);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
