/*
 * Binds one task row's texts and routes its button clicks to a TaskActionListener. Each setter
 * looks up its TextView in itemView on every call and does nothing when the layout lacks that id;
 * setTaskNum and setPay put their argument into a string resource format. onClick picks the
 * listener method by the clicked view's id and does nothing while listener is null.
 */
package com.teltano.loochadroid.circle.taskitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.circle.R;

public class TaskItemHolder implements View.OnClickListener {

    public interface TaskActionListener {
        void onAbandon();

        void onDone();

        void onChat();

        void onAccept();

        void onRepost();

        void onSelect();

        void onPay();
    }

    View itemView;
    TextView contentText;
    TextView payText;
    TextView taskNumText;
    Context context;

    /**
     * Package-private; set it before clicks arrive, since onClick ignores clicks while it is null.
     */
    TaskActionListener listener;

    public TaskItemHolder(Context context, View itemView) {
        this.context = context;
        this.itemView = itemView;
    }

    public void setContent(String content) {
        contentText = (TextView) itemView.findViewById(R.id.id_content_text);
        if (contentText != null) {
            contentText.setText(content);
        }
    }

    public void setTaskNum(String remain) {
        taskNumText = (TextView) itemView.findViewById(R.id.id_content_task_num);
        if (taskNumText != null) {
            taskNumText.setText(context.getString(R.string.str_task_per_num, remain));
        }
    }

    public void setPay(String pay) {
        payText = (TextView) itemView.findViewById(R.id.id_content_task_pay);
        if (payText != null) {
            payText.setText(context.getString(R.string.str_task_per_price, pay));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (listener != null) {
            if (id == R.id.id_content_abandon) {
                listener.onAbandon();
            } else if (id == R.id.id_content_done) {
                listener.onDone();
            } else if (id == R.id.id_content_chat) {
                listener.onChat();
            } else if (id == R.id.id_content_accept) {
                listener.onAccept();
            } else if (id == R.id.id_content_repost) {
                listener.onRepost();
            } else if (id == R.id.id_content_select) {
                listener.onSelect();
            } else if (id == R.id.id_content_pay) {
                listener.onPay();
            } else if (id == R.id.id_applyer_1) {

            } else if (id == R.id.id_applyer_2) {

            } else if (id == R.id.id_applyer_3) {

            }
        }
    }
}
