/*
 * Lists honorary titles to buy and, after a purchase, offers to use the title right away.
 * bindItemView shows the name as text, the price as a negative credit and a special badge when the
 * type is 2. onBuySuccess opens a lazily built use dialog. Its positive button calls useTitle,
 * which runs UseTitleTask in the background behind a progress dialog. When the task finishes it
 * dismisses the progress dialog, clears the running flag and reports the result by toast and
 * through the listener.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.service.GoodsItemProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastUtil;

public class AdapterCommodityHonoraryTitle extends CommodityListItems {
    /**
     * Built once by getUseDialog; onClick uses its identity to tell its button from other dialogs.
     */
    private CustomDialog dialog;
    private UseTitleTask useTitleTask;
    private OnChangeHonoraryListener listener;
    /**
     * Set in onPreExecute and cleared in onUseResult, both on the main thread.
     */
    boolean useTitleRunning = false;// use title task lock.

    public AdapterCommodityHonoraryTitle(Context context) {
        super(context, R.layout.layout_honorary_title_item);
    }

    public AdapterCommodityHonoraryTitle(Context context, int resourceID) {
        super(context, resourceID);
    }

    public void setListener(OnChangeHonoraryListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindItemView(View view, PropItemHolder propItemHolder, Context context, Cursor cursor, int position) {
        view.setVisibility(View.VISIBLE);
        view.setTag(com.teltano.loochadroid.R.id.indexPosition, Integer.valueOf(position));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        String price = cursor.getString(cursor.getColumnIndex("_price"));
        long type = cursor.getLong(cursor.getColumnIndex("_type"));
        ((TextView) propItemHolder.itemView).setText(name);
        propItemHolder.creditView.setText("-" + price);
        // Unlike the other commodity adapters, a title counts as special only when its type is
        // exactly 2.
        boolean isSpecialCommodtiy = type == 2;
        if (isSpecialCommodtiy) {
            propItemHolder.specialView.setVisibility(View.VISIBLE);
            propItemHolder.buyView.setBackgroundResource(R.drawable.bg_buy_special);
        } else {
            propItemHolder.specialView.setVisibility(View.GONE);
            propItemHolder.buyView.setBackgroundResource(R.drawable.bg_buy_normal);
        }
    }

    @Override
    protected boolean needsConfirmDialog() {
        return false;
    }

    private CustomDialog getUseDialog() {
        if (dialog == null) {
            // Created once and reused; the positive button is routed to this adapter's onClick.
            dialog = new CustomDialog.Builder(getContext()).
                    setIcon(R.drawable.ic_honorary_title_use).
                    setTitle(R.string.honorary_use_title).
                    setMessage(getAppResources().getString(R.string.buy_success_and_use)).
                    setPositiveButton(R.string.honorary_title_use, this).
                    setNegativeButton(com.xinli.portalclient.R.string.cancel, null).create();
        }
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clicks from the use dialog apply the selected title; clicks from any other dialog go to
        // the base handler.
        if (dialog == this.dialog) {
            useTitle(selectedId);
        } else {
            super.onClick(dialog, which);
        }
    }

    @Override
    protected void onBuySuccess() {
        getUseDialog().show();
    }

    protected void useTitle(String id) {

        // AsyncTask.execute runs onPreExecute on the calling thread before returning, so the flag
        // is already set when a second call arrives and no second task starts.
        if (!useTitleRunning) {
            useTitleTask = new UseTitleTask();
            useTitleTask.execute(id);
        }
    }

    protected void handleUseResult(Boolean result) {
        // A false result includes the case where the request threw an exception.
        if (!result) {
            ToastUtil.show(getContext(), getContext().getString(R.string.update_honorary_title_fail), 0, 1);
        } else {
            ToastUtil.show(getContext(), R.string.honorary_use_title_success, 0, 1);
            if (listener != null) {
                // On success the listener, when set, receives selectedTitle.
                listener.onChangeHonorary(selectedTitle);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // cancel(true) interrupts the background request, and AsyncTask then does not deliver
        // onPostExecute, so no result toast appears.
        if (useTitleTask != null && !useTitleTask.isCancelled()) {
            useTitleTask.cancel(true);
        }
        useTitleTask = null;
    }

    private class UseTitleTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            return requestUseTitle(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onUseResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            createProgressDialog(getContext().getString(R.string.update_honorary_title)).show();
            useTitleRunning = true;
        }

        protected Boolean requestUseTitle(String... params) {
            Boolean result = false;
            try {
                // The first parameter is the selected id passed by useTitle; any exception is
                // printed and the result stays false.
                result = ProcessorFactory.getProcessor(GoodsItemProcessor.class).removeGoods(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onUseResult(Boolean result) {
            super.onPostExecute(result);
            // progressDialog is the dialog shown from createProgressDialog in onPreExecute.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            useTitleRunning = false;
            handleUseResult(result);
        }
    }
}
