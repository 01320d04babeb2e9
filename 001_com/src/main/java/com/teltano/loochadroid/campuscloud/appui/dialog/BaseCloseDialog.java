/*
 * Shows a non-cancellable confirm dialog. On OK it runs a background request that posts the
 * current user's id together with a `disabled` field set to "0", with a progress dialog on screen
 * while it runs. The resulting status code goes to a weakly held `Callback`, tagged with
 * `getResultCode()`. Cancel only reports `onCancel` with that tag. Subclasses change the dialog
 * through `createDialog`, `submitDisable` and `getResultCode`. The constructors call
 * `createDialog`, so an override runs before the subclass's own fields are initialised.
 */
package com.teltano.loochadroid.campuscloud.appui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 基本的关闭dialog
 */
public class BaseCloseDialog {
    static final String TAG = BaseCloseDialog.class.getSimpleName();
    private Context context;
    protected CustomDialog dialog;
    private CustomProgressDialog progressDialog; // 提交进度
    /**
     * Held weakly so the dialog does not keep its caller alive. Every use checks `get()` for null,
     * and once the callback has been collected, results and cancels are dropped without notice.
     */
    protected WeakReference<Callback> listener;
    /**
     * Handed back unchanged in `onResult`. It stays null when the two-argument constructor is
     * used.
     */
    protected Object param;

    public BaseCloseDialog(Context context, Callback callback) {
        this.context = context;
        this.listener = new WeakReference<>(callback);
        // Called from the constructor, so an overriding `createDialog` may only rely on fields
        // assigned above this line, never on subclass fields.
        createDialog();
    }

    public BaseCloseDialog(Context context, Callback callback, Object param) {
        this.context = context;
        this.listener = new WeakReference<>(callback);
        this.param = param;
        createDialog();
    }

    protected void createDialog() {
        this.dialog = new CustomDialog.Builder(context).setTextContentRes(R.string.your_current_lbs_is_closed_need_open)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitDisable();
                    }

                }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports only the dialog's tag from `getResultCode`, with no
                        // request made.
                        if (listener != null && listener.get() != null) {
                            listener.get().onCancel(getResultCode());
                        }
                    }

                }).build();

        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for every Back key event swallows Back. Together with the
                // outside-touch setting below, the dialog can only be left through its two
                // buttons.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
    }

    protected void submitDisable() {
        // Executed with no arguments, so the task receives an empty `params` array.
        new UpdateDisabledTask().execute();
    }

    public void show() {
        dialog.show();
    }


    /**
     * `onPreExecute` shows the progress dialog on the main thread. `doInBackground` performs the
     * request off it. `onPostExecute` hands the status code back to `showResult` on the main
     * thread.
     */
    class UpdateDisabledTask extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            return updateDisabledState(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            showResult(integer);
        }

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }

        /**
         * Result codes: 0 when `postToCloud` returns without throwing, -1 when an
         * `HttpRequestStatusException` carries status "-1", and -2 for any other exception.
         */
        protected Integer updateDisabledState(Boolean... params) {
            Integer result = -2;
            if (params.length < 0) return -1;

            try {
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                // `user_id` goes in the name/value map, while `disabled` = "0" travels as a
                // separate body entity.
                nameValuePairs.put("user_id", LoochaCookie.getLoochaUserId());
                List<ParamEntity> paramEntities = new ArrayList<>();
                ParamEntity paramEntity = new ParamSendEntity();
                paramEntity.setParaName("disabled");
                paramEntity.setContenBody("0");
                paramEntities.add(paramEntity);
                // The parsed `BaseServerResponse` is not examined. Only the absence of an
                // exception counts as success.
                NewBaseProcessor.postToCloud(nameValuePairs, UrlConstant.updateTrac, null, paramEntities, BaseServerResponse.class);
                result = 0;
            } catch (Exception e) {
                e.printStackTrace();

                if (e instanceof HttpRequestStatusException) {
                    if (((HttpRequestStatusException) e).getStatusCode().equals("-1")) {
                        result = -1;
                    } else {
                        result = -2;
                    }
                } else {
                    // Any other exception is reported as a failure.
                    result = -2;
                }
            }

            return result;
        }

        protected void showResult(Integer state) {
            // The progress dialog is dismissed before the callback runs, so the callback can open
            // other UI without it still on screen.
            getProgressDialog().dismiss();
            if (listener != null && listener.get() != null) {
                listener.get().onResult(getResultCode(), state, param);
            }
        }


    }

    /**
     * Created lazily on first use and reused for later submissions, so repeated OK taps share one
     * progress dialog.
     */
    protected CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(context);
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage(context.getString(R.string.str_campus_handling));
        }
        return progressDialog;
    }

    /**
     * Tags callbacks with the dialog that produced them: 0 here, overridden by subclasses
     * (`PairLimitDialog` returns 1).
     */
    protected int getResultCode() {
        return 0;
    }

    /**
     * `code` is the dialog's tag, `state` is the task's result (0, -1 or -2), and `param` is the
     * object given at construction.
     */
    public interface Callback {
        public void onResult(int code, int state, Object param);

        public void onCancel(int code);
    }

}
