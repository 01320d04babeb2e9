/*
 * Inflates a close-friend add button into this LinearLayout and opens ActCampusCloseFriendInvite
 * when the button is tapped.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusCloseFriendInvite;

/**
 * 亲密好友添加
 */
public class CloseFriendAddControl extends LinearLayout implements  View.OnClickListener{
    public CloseFriendAddControl(Context context) {
        super(context);
        initView();
    }

    public CloseFriendAddControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CloseFriendAddControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the returned view is this control itself, and the lookup
        // searches the freshly inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_close_friends_add, this,true);
        View addfriend=view.findViewById(R.id.id_campus_close_friend_add);
        addfriend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Started with a plain startActivity on the view's context, so that context must be able
        // to start an activity without extra flags, as an Activity can.
        Intent intent=new Intent(getContext(), ActCampusCloseFriendInvite.class);
        getContext().startActivity(intent);
    }
}
