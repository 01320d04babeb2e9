package com.teltano.loochadroid.ui.controls.task;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.AsyncTasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the user's credit level and sums (CreditManage) from the server and hands them to the
 * listener on the main thread; null when the request fails.
 */
public class ContentLoadTask extends AsyncTasks.AsyncLoadTask<Void, Void, CreditManage> {

    public interface Listener {
        void onCreditManageLoaded(CreditManage manage);
    }

    public interface OnCreditLoadedListener {
        void onCreditLoaded(CreditManage result);
    }

    private Listener listener;
    private OnCreditLoadedListener creditListener;

    public ContentLoadTask(Listener listener) {
        this.listener = listener;
    }

    public ContentLoadTask(OnCreditLoadedListener listener) {
        this.creditListener = listener;
    }

    public final AsyncTasks.LoochaAsyncTask<Void, Void, CreditManage> executeTask(int priority, Void... params) {
        return start(priority, params);
    }

    @Override
    protected CreditManage runInBackground(Void... params) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        try {
            ServerResponseCreditMessage response = NewBaseProcessor.queryFromCloud(headers, UrlConstant.creditEnter, null,
                    ServerResponseCreditMessage.class);
            return response != null ? response.creditManage : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onResult(CreditManage result) {
        if (listener != null) {
            listener.onCreditManageLoaded(result);
        }
        if (creditListener != null) {
            creditListener.onCreditLoaded(result);
        }
    }
}
