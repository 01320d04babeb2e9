/*
 * Forwards a message to a list of user ids in the background and shows a toast for the outcome.
 * forward posts the ids as the request body and the type as a form parameter to the
 * myspaceShareToOthers endpoint through NewBaseProcessor.postToCloud, and returns a status string.
 * showResult, on the main thread, picks the toast from that string.
 */
package com.teltano.loochadroid.ui.controls.a;

import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareToFriendsTask extends LoochaAsyncTask<Void,Void,String> {

    private String messageId;
    private int type;
    private ArrayList<Long> ids;

    public ShareToFriendsTask(String messageId,int type,ArrayList<Long> ids){
        this.messageId = messageId;
        this.type = type;
        this.ids = ids;
    }

    @Override
    protected String doInBackground(Void... params) {
        return forward(params);
    }

    protected String forward(Void... params){
        IdList idList = new IdList();
        // A null id list adds no ids, and the request is still sent.
        if(ids != null){
            for(Long id:ids){
                idList.ids.add(id);
            }
        }

        try{
            HashMap<String, String> query = new HashMap<String, String>();
            query.put("user_id", LoochaCookie.getLoochaUserId());
            query.put("message_id", messageId);

            List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
            ParamEntity typEntity = new ParamSendEntity();
            typEntity.setParaName("type");
            typEntity.setContenBody(String.valueOf(type));
            paramEntities.add(typEntity);

            // The user id and message id travel in the query map, the ids in the posted IdList
            // body, and the type as a form parameter.
            BaseServerResponse response = NewBaseProcessor.postToCloud(query, ApiUrlConstants.myspaceShareToOthers,
                    idList, paramEntities,BaseServerResponse.class);
            // The result is the server's status string. A status error returns its HTTP status
            // code string, and a null response or any other exception gives "-1".
            if (response != null){
                return response.getStatus();
            }
        } catch (HttpRequestStatusException e) {
            e.printStackTrace();
            return e.getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-1";
    }

    @Override
    protected void onPostExecute(String s) {
        showResult(s);
    }

    protected void showResult(String result){
        // "-1" shows the network-error toast, so a server status of "-1" shows it too. "0" is
        // success and "56" shows the not-exist text. Any other string, including an HTTP status
        // code, shows the generic failure toast.
        if(TextUtils.equals(result,"-1")){
            ToastHelper.showToast(LoochaApplication.getInstance(),R.string.forward_friend_fail_network_err,Toast.LENGTH_SHORT);
        }else if(TextUtils.equals(result,"0")){
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.share_to_friends_suc, Toast.LENGTH_SHORT,1);
        }else if(TextUtils.equals(result,String.valueOf(56))){
            ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.share_to_friends_fail_not_exist)
                    , Toast.LENGTH_SHORT,1);
        }else{
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.share_to_friends_fail, Toast.LENGTH_SHORT,1);
        }
    }
}
