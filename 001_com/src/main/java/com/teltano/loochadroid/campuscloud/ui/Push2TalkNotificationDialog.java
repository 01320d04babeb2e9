/*
 * A base activity that turns a call-status intent into a status message plus the contact's name
 * and avatar, and passes them to showCallNotification. That method and onManagerSet are empty
 * hooks for subclasses. The "Class" extra sets managerName, which chooses between voice and video
 * wording for a peer disconnect. Status intents arrive through onStart for the launching intent
 * and through onNewIntent for later ones.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.CommonTextUtils;

/**
 * 视频语音聊天弹出框，用于状态通知
 */
public class Push2TalkNotificationDialog extends ActLoochaBase{

	/**
	 * Overwritten in onCreate with the "Class" extra; only read when the status code is 4.
	 */
	private String managerName = "Push2TalkManager"; //voicechat

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		managerName = getIntent().getStringExtra("Class");/*是来自语音聊天的通知点击还是视频聊天的通知点击*/
		onManagerSet(managerName);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//keep the soft keyboard hidden
    }

	/**
	 * Empty hook, called once from onCreate after managerName is set.
	 */
	protected void onManagerSet(String managerName){

	}

    @Override
    protected void onStart() {
        super.onStart();
        final Intent intent = getIntent();
        // Removing the extras from getIntent() keeps a later onStart, such as a return from the
        // background, from showing the same status again.
        if(intent.hasExtra("requestjsonstring")) {
            // Despite its key, the value is used as the user number for the friend-cache lookup.
            final String userNumber = intent.getStringExtra("requestjsonstring");
            intent.removeExtra("requestjsonstring");
            final int requesttype = intent.getIntExtra("requesttype",-1);
            intent.removeExtra("requesttype");
            showCallStatus(userNumber, requesttype);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads from the delivered intent; getIntent() still returns the launching one.
        if(intent.hasExtra("requestjsonstring")) {
            final String userNumber = intent.getStringExtra("requestjsonstring");
            intent.removeExtra("requestjsonstring");
            final int requesttype = intent.getIntExtra("requesttype",-1);
            intent.removeExtra("requesttype");
            showCallStatus(userNumber, requesttype);
        }
    }

    /**
     * Codes not listed, including -1 when requesttype is missing, keep the network-problem text.
     * For code 4, a manager name other than the two checked also keeps that default. Name, avatar
     * and alias stay empty when the friend is not cached, and a non-blank alias replaces the name.
     */
    private void showCallStatus(String userNumber, int requesttype){
        String info = getString(R.string.string_push2talk_net_problem);
        switch (requesttype) {
            case 5:
                info = getString(R.string.string_push2talk_busy);
                break;
            case 9:
                info = getString(R.string.string_push2talk_reject);
                break;
            case 4:
                if(managerName.equals("Push2TalkManager")){
                    info = getString(R.string.string_push2talk_peer_discon);
                } else if(managerName.equals("CameraLiveManager")){
                    info = getString(R.string.string_videochat_peer_discon);
                }
                break;
            case 12:
                info = getString(R.string.string_push2talk_dicon_phone_call);
                break;
            case 8:
                info = getString(R.string.string_push2talk_not_accpet);
                break;
            case 13:
                info = getString(R.string.string_push2talk_net_problem);
                break;
        }

        String name="";
        String avatar="";
        String alias="";
        CacheFriend cacheFriend = ProcessorFactory.getProcessor(FriendProcessor.class).getCacheFriend(userNumber);
        if (null != cacheFriend){
            name = cacheFriend.name;
            avatar = cacheFriend.avatar;
            alias= cacheFriend.alias;
        }

        if (!CommonTextUtils.isBlank(alias)) { name = alias; }

        showCallNotification(info, name, avatar);
    }

    /**
     * Empty hook; receives the chosen message and the display name and avatar.
     */
    protected void showCallNotification(String info,String name, String avatar) {

	}
}
