/*
 * Sends a friend request as a PersonalMessage through UploadManager and shows toasts for its
 * progress. onPreExecute records the start time and shows a sending toast. The worker thread
 * builds the message and hands it to UploadManager with this task as the UploadListener, and
 * UploadManager later calls onResult, which posts the success or failure toast to the main thread.
 * The Boolean task result only says the hand-off did not throw, not that the request was
 * delivered.
 */
package com.teltano.loochadroid.ui.controls.a;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.ArrayList;
import java.util.UUID;

public class FriendRequestTask extends LoochaAsyncTask<Integer,Void,Boolean> implements UploadListener{

    private String content;
    private String otherUser;
    ArrayList<Object> recipients;

    /**
     * Set in onPreExecute and read in onResult so the result toast appears at least one second
     * after the sending toast.
     */
    long startTime;

    public FriendRequestTask(String other,int flag, String content, ArrayList<Object> recipients){
        this.content = content;
        this.recipients = recipients;
        this.otherUser = other;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return sendInBackground(params);
    }

    public LoochaAsyncTask start(Integer... flags){
        return execute(2,flags);
    }

    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
        ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.friend_request_sending, Toast.LENGTH_SHORT,1);
    }

    protected Boolean sendInBackground(Integer... params){
        Boolean succ = Boolean.FALSE;
        try{
            // Any exception from building or queuing the message leaves the result FALSE.
            succ = sendMessage(otherUser,content,recipients);
        }catch(Exception e){
            e.printStackTrace();
        }
        return succ;
    }

    private boolean sendMessage(String other,String content,ArrayList<Object> recipients) throws Exception{

        PersonalMessage message = new PersonalMessage();
        message.message_type = String.valueOf(0);
        message.other = other;
        message.setDir(true);
        message.delete = "false";
        message.read = String.valueOf(true);
        message.enterprise_id = "1";
        message.status = -1;
        message.message = UUID.randomUUID().toString();
        message.time = Long.toString(SntpTimeService.getInstance().getCurrentTime());

        // A non-blank content string is appended to the recipients list passed to the constructor,
        // so the caller's list changes as well.
        if(!CommonTextUtils.isBlank(content)){
            recipients.add(content);
        }

        UploadManager.getInstance().sendMessage(message, recipients, this);

        return true;
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onResult(final int result) {

        // Show the result no earlier than one second after sending started
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(result == 0){
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.friend_request_sended, Toast.LENGTH_SHORT,1);
                }else{
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.toast_send_friend_request_fail, Toast.LENGTH_SHORT,1);
                }
            }
        },1000+startTime-System.currentTimeMillis());
    }
}
