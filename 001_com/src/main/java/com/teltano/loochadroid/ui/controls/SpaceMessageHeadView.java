package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.CacheContent;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.dialog.ContentActionDialog;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;

/**
 * The head of a topic's comment list (TopicCommentControl): who posted the topic, when, and its
 * text, over a box to comment on it. Loading fetches the topic with its first page of comments
 * through the comment list's update; the topic is shown as the database then holds it (and after
 * each later change) and handed to the listener. A topic that the server no longer has shows as
 * deleted.
 */
public class SpaceMessageHeadView extends LinearLayout implements View.OnClickListener {

    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private EditText replyView;
    private CacheContent cacheContent;
    private String spaceMessageId;
    private String spaceOwnerId;
    private boolean loaded;
    private AbstractAsyncControl.AsyncQueryListener queryCompleteListener;
    private final ContentObserver detailObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            showDetail();
        }
    };

    public SpaceMessageHeadView(Context context) {
        super(context);
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_space_message_head, this, true);
        nameView = (TextView) findViewById(R.id.id_name);
        timeView = (TextView) findViewById(R.id.id_time);
        contentView = (TextView) findViewById(R.id.id_content);
        replyView = (EditText) findViewById(R.id.id_space_message_head_reply);
        findViewById(R.id.id_space_message_head_send).setOnClickListener(this);
        context.getContentResolver().registerContentObserver(ContentUris2.themeDetailQueryUri, false, detailObserver);
    }

    public void setQueryCompleteListener(AbstractAsyncControl.AsyncQueryListener listener) {
        this.queryCompleteListener = listener;
    }

    public void setSpaceOwnerId(String spaceOwnerId) {
        this.spaceOwnerId = spaceOwnerId;
    }

    public void setSpaceMessageId(String spaceMessageId) {
        this.spaceMessageId = spaceMessageId;
    }

    public void setCacheContent(CacheContent content) {
        cacheContent = content;
        spaceMessageId = content.getSpaceId();
        spaceOwnerId = content.getOwnerId();
        nameView.setText(content.getPublisherName());
        timeView.setText(DateUtil.formatTimeAgo(getContext(), ConvertUtil.stringToLong(content.getCreateTime())));
        contentView.setText(content.getTextMessage());
    }

    public CacheContent getCacheContent() {
        return cacheContent;
    }

    /** Fetches the topic and its first page of comments; a topic that is gone shows as deleted. */
    public void loadContent() {
        loaded = true;
        if (TextUtils.isEmpty(spaceMessageId)) {
            return;
        }
        showDetail();
        final String[] args = {spaceMessageId, spaceOwnerId, "0", cacheContent != null ? cacheContent.getSpaceType() : "0"};
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (getContext().getContentResolver().update(ProviderUris.URI_TOPIC_COMMENTS_UPDATE, null, null, args) == -2) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            contentView.setText(R.string.space_message_deleted);
                        }
                    });
                }
            }
        });
    }

    /** Shows the topic as the database holds it and hands it to the listener. */
    private void showDetail() {
        Cursor cursor = getContext().getContentResolver().query(ContentUris2.themeDetailQueryUri, null, "_id=?", new String[]{spaceMessageId}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                CacheThemeDetail detail = new CacheThemeDetail();
                detail.fromCursor(cursor);
                CachePublisher publisher = detail.getPublisher();
                CacheContent content = new CacheContent(detail.getMessage_id(), TextUtils.isEmpty(detail.getOwner_id()) ? spaceOwnerId : detail.getOwner_id(),
                        publisher.publisher_id, String.valueOf(detail.getSpace_type()), String.valueOf(detail.getMessage_type()),
                        publisher.publisher_name, publisher.publisher_avatar, String.valueOf(detail.getCreate_time()));
                content.setTextMessage(detail.getMessage_content().text_message);
                setCacheContent(content);
                if (queryCompleteListener != null) {
                    queryCompleteListener.onQueryComplete(content);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void refresh() {
        loadContent();
    }

    /** Puts the cursor in the comment box, with the keyboard. */
    public void showReply() {
        replyView.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(replyView, 0);
    }

    @Override
    public void onClick(View v) {
        ContentActionDialog.sendComment(cacheContent, null, replyView.getText().toString());
        replyView.setText("");
    }

    public void onResume() {
        if (!loaded) {
            loadContent();
        }
    }

    public void onPause() {
    }

    public void onDestroy() {
        getContext().getContentResolver().unregisterContentObserver(detailObserver);
    }
}
