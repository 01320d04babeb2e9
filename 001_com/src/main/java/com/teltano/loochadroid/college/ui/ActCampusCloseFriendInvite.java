/*
 * Hosts the close-friend invite control under a titled head with a back button and a help icon.
 * The help icon opens a rules page and records a tracking event. The control is refreshed on
 * resume and reloaded on pause. It is released before the activity is destroyed.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.control.CampusTitledIcondHead;
import com.teltano.loochadroid.ui.controls.CloseFriendInviteControl;
import com.teltano.loochadroid.utils.ToastUtils;

@ActivityConfig(needLogin = true)
public class ActCampusCloseFriendInvite extends BaseCampusActivity {
    private CampusTitledIcondHead head;
    private CloseFriendInviteControl inviteControl;

    @Override
    protected View createHeadView() {
        // Builds the head once and reuses it on later calls.
        if (head == null) {
            head = new CampusTitledIcondHead(this);
            head.initView();
            head.setTitle(R.string.add_close_friend);
            head.getRightHeadIcon().setImageResource(R.drawable.ic_credit_help_f);
            head.getRightHeadIcon().setBackgroundResource(R.drawable.bg_page_head_icon);
            head.getRightHeadIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the SMS rules page, passing the page title and a relative rules path.
                    Intent intent = new Intent(ActCampusCloseFriendInvite.this, ActCampusPkRuleLink.class);
                    intent.putExtra("title", getString(R.string.add_close_friend));
                    intent.putExtra("intent_url", "rules/sms.html");
                    startActivity(intent);
                    // Records the help-button press as a close_friend event with the value 500.
                    ToastUtils.trackEvent("close_friend", "button_press", "help_button", 500L);
                }
            });
            setBackButton(head.getHeadHomeView());
        }
        return head;
    }

    @Override
    protected void initContent() {
        // The control is built once but attached on every call, so repeated initContent calls
        // reuse the same control.
        if (inviteControl == null) {
            inviteControl = new CloseFriendInviteControl(this);
        }
        attachBodyView(inviteControl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (inviteControl != null) {
            // Refreshes the current state each time the screen comes back into view.
            inviteControl.refreshCurrent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (inviteControl != null) {
            inviteControl.reloadControls();
        }
    }

    @Override
    protected void onDestroy() {
        // The control is released before the base class finishes destroying the activity.
        if (inviteControl != null) {
            inviteControl.release();
        }
        super.onDestroy();
    }

}
