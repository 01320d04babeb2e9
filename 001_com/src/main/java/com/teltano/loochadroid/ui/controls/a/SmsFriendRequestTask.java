/*
 * Sends a close-friend SMS request for a mobile number in the background, with toasts before and
 * after. When recipients are present, the SMSRequest goes through UploadManager with them;
 * otherwise it goes straight to InviteProcessor. The Boolean result is TRUE when the chosen call
 * returns without throwing.
 */
package com.teltano.loochadroid.ui.controls.a;

import android.content.Context;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.SMSRequest;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.ArrayList;

public class SmsFriendRequestTask extends LoochaAsyncTask<String,Void,Boolean> {

    /**
     * Null only after the no-argument constructor, in which case the request goes straight through
     * InviteProcessor.
     */
    private ArrayList<Object> recipients;

    public SmsFriendRequestTask(){}

    public SmsFriendRequestTask(ArrayList<Object> recipients){
        this(null,recipients);
    }

    public SmsFriendRequestTask(String mobile, ArrayList<Object> recipients){
        // A null list becomes a new empty list. A non-blank mobile given here is added to the
        // recipients, separately from the mobile later passed to start.
        this.recipients = recipients == null?new ArrayList<Object>():recipients;
        if(!CommonTextUtils.isBlank(mobile)){
            this.recipients.add(mobile);
        }
    }


    public LoochaAsyncTask start(String... mobile){
        return execute(2,mobile);
    }

    @Override
    protected void onPreExecute() {
        ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.sending_close_friend_req, Toast.LENGTH_SHORT,1);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return sendSms(params);
    }

    protected Boolean sendSms(String... params){
        Boolean succ = Boolean.FALSE;
        SMSRequest activation = new SMSRequest();
        activation.type = 1;
        // Needs at least one mobile from start or execute, and it is read before the try block.
        activation.mobile = params[0];
        try {
            if(recipients!=null && !recipients.isEmpty()){
                // No listener is given, so the result only reflects the hand-off to UploadManager.
                UploadManager.getInstance().sendMessage(activation, recipients, null);
            }else{
                InviteProcessor.getInstance().sendSmsRequest(activation);
            }
            succ = Boolean.TRUE;
        }catch (Exception e){
            e.printStackTrace();
        }
        return succ;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean result){
        // Calls the base implementation directly because onPostExecute routes here.
        super.onPostExecute(result);
        Context context = LoochaApplication.getInstance();
        if(result) {
            ToastHelper.showTextToastWithDuration(context, context.getString(R.string.send_close_friend_req_success),
                    Toast.LENGTH_SHORT, 1);
        }else {
            ToastHelper.showTextToastWithDuration(context, context.getString(R.string.send_close_friend_req_fail),
                    Toast.LENGTH_SHORT, 1);
        }
    }

}
