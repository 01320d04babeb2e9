/*
 * Fetches an activity's judge state in the background from the ActivityJudgePresenter processor
 * and reports an integer result code to a weakly held callback when it finishes. judge runs on the
 * worker thread and stores the fetched state in judgeState, which getJudgeState returns once the
 * callback has fired.
 */
package com.teltano.loochadroid.ui.controls.a;

import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.mvp.service.ActivityJudgePresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public class ActivityJudgeTask extends LoochaAsyncTask<String,Void,Integer>{

    /**
     * Held weakly so the task does not keep the callback's owner alive; if the owner has been
     * collected, the result is dropped.
     */
    private WeakReference<JudgeCallback> listener;

    /**
     * Set only when the fetch succeeds; it stays null after any failure.
     */
    private ActivityJudgeState judgeState;

    public ActivityJudgeTask(JudgeCallback listener){
        this.listener = new WeakReference<JudgeCallback>(listener);
    }

    public ActivityJudgeState getJudgeState(){
        return judgeState;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return judge(params);
    }

    // 0 on success, -2 on connection failure, the HTTP status code on a status error, else -1
    protected Integer judge(String... params){
        try {
            // A null or empty activity id returns -1 without a request; a zero-length params array
            // throws on params[0], and the generic catch also yields -1.
            if (params == null || TextUtils.isEmpty(params[0])){
                return -1;
            }
            judgeState = ProcessorFactory.getProcessor(ActivityJudgePresenter.class).fetchJudgeState(params[0]);
            return 0;
        } catch (ConnectException e) {
            e.printStackTrace();
            return -2;
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (HttpRequestStatusException e) {
            e.printStackTrace();
            return ConvertUtil.stringToInt(e.getStatusCode());
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyResult(result);
    }

    protected void notifyResult(Integer result) {
        if (listener != null && listener.get() != null) {
            listener.get().onJudged(result);
        }
    }

    public interface JudgeCallback{
        public void onJudged(int code);
    }
}
