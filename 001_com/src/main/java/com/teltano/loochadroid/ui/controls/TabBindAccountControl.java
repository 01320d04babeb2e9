package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.teltano.loochadroid.college.R;

/**
 * The friends found through the user's QQ, Sina and Renren accounts, one tab each: the tab's
 * platform (1, 2, 3) is the flag of one BindAccountFrindRelationControl, which lists that
 * platform's friends (or offers to bind it) and is fetched again on each switch.
 */
public class TabBindAccountControl extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    private static final int[] TAB_IDS = {R.id.id_campus_bind_1, R.id.id_campus_bind_2, R.id.id_campus_bind_3};

    private BindAccountFrindRelationControl friendsControl;
    private String type;
    private int preTab;
    private String inviteMessage;

    public TabBindAccountControl(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPreTab(int preTab) {
        this.preTab = preTab;
    }

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }

    /**
     * Builds the tabs and the list, which opens on the tab preTab names (the first when none).
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_bind_account_tabs, this, true);
        friendsControl = new BindAccountFrindRelationControl(getContext());
        friendsControl.setType(type);
        friendsControl.setPreTab(preTab);
        friendsControl.setInviteMessage(inviteMessage);
        int tab = preTab >= 0 && preTab < TAB_IDS.length ? preTab : 0;
        friendsControl.setFlag(tab + 1);
        friendsControl.init(getContext());
        ((FrameLayout) findViewById(R.id.id_campus_bind_content)).addView(friendsControl,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RadioGroup tabs = (RadioGroup) findViewById(R.id.id_layout_content_title);
        tabs.check(TAB_IDS[tab]);
        tabs.setOnCheckedChangeListener(this);
        load();
    }

    /** Shows whether the tab's platform is bound and fetches its friends. */
    private void load() {
        friendsControl.reloadAfterBind(true);
        friendsControl.startUpdate("0");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                friendsControl.setFlag(i + 1);
                load();
            }
        }
    }

    public void resume() {
        friendsControl.onResume();
    }

    public void pause() {
        friendsControl.onPause();
    }

    public void destroy() {
        friendsControl.onDestroy();
    }
}
