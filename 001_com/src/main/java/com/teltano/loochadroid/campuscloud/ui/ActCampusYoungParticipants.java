/*
 * Shows the participant list for the campus activity passed in the intent extra
 * "_activities_info". initContent picks one of two controls by bit 0x4000 of the activity's
 * attribute: SpecialParticipantsControl when the bit is set, YoungParticipantsControl otherwise.
 * It builds that control once and makes it the page body. The activity then forwards onResume,
 * onPause and onDestroy to whichever control exists. After a RESULT_OK answer to request 0 it asks
 * CompeteUserProcessor to refresh the participants.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.teltano.loochadroid.cachebean.CacheActivityNewInfo;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.ui.controls.SpecialParticipantsControl;
import com.teltano.loochadroid.ui.controls.YoungParticipantsControl;

public class ActCampusYoungParticipants extends ActCampusThirdParent {

    private SpecialParticipantsControl specialControl;
    private YoungParticipantsControl youngControl;
    private CacheActivityNewInfo activityInfo;
    private boolean justForList=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Without the "_activities_info" extra there is nothing to show, so the page closes.
        if (intent == null || !intent.hasExtra("_activities_info")) {
            finish();
        }
        justForList = activityInfo != null && (activityInfo.attribute & 0x4000L) == 0;
        if (intent != null) {
            // activityInfo is assigned before super.onCreate, so it is already set when any
            // override of this class runs during the parent's creation.
            activityInfo = (CacheActivityNewInfo) intent.getSerializableExtra("_activities_info");
        }
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected View createTitleView() {
        getTitleBar().setTitleText(R.string.young_par_list);
        return null;
    }

    @Override
    protected void initContent() {
        // Only one branch builds a control, and the null checks keep a repeated call from creating
        // a second instance or calling setBodyContent again.
        if (activityInfo != null && (activityInfo.attribute & 0x4000L) != 0) {
            // Bit 0x400000 of the same attribute is passed on as the queue-up-complete flag.
            final boolean isQueueUpComplete = (activityInfo.attribute & 0x400000L) != 0;
            if (specialControl == null) {
                specialControl = new SpecialParticipantsControl(this);
                specialControl.initViews(this);
                // The first flag is true while the SNTP-corrected time has not passed endTime,
                // including the instant equal to it: endTime 500 with current time 500 gives true,
                // 501 gives false.
                specialControl.setParticipantState(SntpTimeService.getInstance().getCurrentTime() <= activityInfo.endTime, isQueueUpComplete);
                if (activityInfo != null) {
                    specialControl.setActivityId(String.valueOf(activityInfo.id));
                    specialControl.setActivityGroupId(String.valueOf(activityInfo.groupId));
                }
                setBodyContent(specialControl);
            }
        } else if (youngControl == null) {
            youngControl = new YoungParticipantsControl(this);
            youngControl.setJustForList(justForList);
            youngControl.initViews(this);
            if (activityInfo != null) {
                // The vote target takes the group id first and the activity id second, both as
                // strings.
                youngControl.setVoteTarget(String.valueOf(activityInfo.groupId),
                        String.valueOf(activityInfo.id));
            }
            setBodyContent(youngControl);
        }
    }

    @Override
    protected void onDestroy() {
        if (specialControl != null) {
            specialControl.onDestroy();
        }
        if(youngControl!=null)
        youngControl.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (specialControl != null) {
            specialControl.onResume();
        }
        if(youngControl!=null)
            youngControl.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (specialControl != null) {
            specialControl.onPause();
        }
        if(youngControl!=null)
            youngControl.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request code 0 on the special-control page triggers a refresh
        // of that activity's participants.
        if (resultCode == RESULT_OK
                && requestCode == 0
                && specialControl != null && activityInfo != null) {
            CompeteUserProcessor.getInstance().refreshParticipants(String.valueOf(activityInfo.id));
        }

    }
}
