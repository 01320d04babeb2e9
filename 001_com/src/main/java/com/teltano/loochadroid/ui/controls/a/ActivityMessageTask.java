/*
 * Posts an activity id against a message for the logged-in user to the telecomMusicPlayCount
 * endpoint in the background and turns the outcome into an integer code. submitActivity builds the
 * query map and a single form parameter, then calls TelecomProcessor. onPostExecute hands the code
 * to notifyResult, which forwards it to the base class.
 */
package com.teltano.loochadroid.ui.controls.a;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityMessageTask extends LoochaAsyncTask<Void,Void,Integer> {

    private String messageId;
    private String activityId;


    public ActivityMessageTask(String messageId,String activityId){
        this.messageId = messageId;
        this.activityId = activityId;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return submitActivity(params);
    }

    protected Integer submitActivity(Void... params){
        HashMap<String,String> query = new HashMap<>();
        query.put("user_id",LoochaCookie.getLoochaUserId());
        query.put("message_id",messageId);

        try{
            List<ParamEntity> paramBodyList = new ArrayList<>();
            ParamEntity activityEntity = new ParamSendEntity();
            activityEntity.setParaName("activity_id");
            activityEntity.setContenBody(activityId);
            paramBodyList.add(activityEntity);
            // Any non-null reply counts as success; a null reply falls through to -1.
            if (TelecomProcessor.getInstance().requestWithParams(query, ApiUrlConstants.telecomMusicPlayCount, paramBodyList) != null){
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Status errors report the server's status code. Connection and HttpException failures
            // report 1, unlike ActivityJudgeTask, which uses -2 for a connection failure. Every
            // other exception ends at -1.
            if (e instanceof HttpRequestStatusException){
                return Integer.parseInt(((HttpRequestStatusException)e).getStatusCode());
            }else if (e instanceof ConnectException || e instanceof HttpException){
                return 1;
            }
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyResult(result);
    }

    protected void notifyResult(Integer result){
        // Calls the base implementation directly because onPostExecute here is overridden to route
        // through this method.
        super.onPostExecute(result);
        if (result == 0){

        }
    }

}
