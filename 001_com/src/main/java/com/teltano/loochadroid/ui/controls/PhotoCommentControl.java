/*
 * Lists the comments on one space message, newest first, in a pull-to-refresh list backed by an
 * AdapterSpaceComment. Callers supply the message id, owner id, space type and message type
 * through setters, and resetSelectionArgs passes these with the base query argument to the
 * SPACE_COMMENT query. The adapter is registered for music service callbacks from initView to
 * onDestroy, and pause and resume calls are forwarded to it. Each loaded cursor toggles an
 * empty-state text, and the load error token -2 closes the hosting activity.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceComment;
import com.teltano.loochadroid.util.Toaster;

public class PhotoCommentControl extends AbstractControlPullToRefresh {
    private String spaceMessageId;
    private String spaceOwnerId;
    private String spaceType;
    private String messageType;

    public PhotoCommentControl(Context context) {
        super(context);
    }

    public PhotoCommentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Found in initView and shown with a no-comment message when a load returns nothing.
     */
    private TextView emptyText;

    /**
     * When contentView is present it gets a transparent background, so the white set on this
     * control shows through.
     */
    @Override
    public void initView(Context context) {
        super.initView(context);
        emptyText = (TextView) findViewById(R.id.id_loocha_list_empty_text);
        setBackgroundColor(0xFFFFFFFF);
        if (contentView != null)
            contentView.setBackgroundResource(com.teltano.loochashareutil.R.drawable.transparent);
        // The adapter is registered only if the music service exists at init. onDestroy()
        // unregisters it under the same check.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().registerCallback(adapter);
        }
    }

    @Override
    protected boolean isRefreshOnInit() {
        return false;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_space_comment_control_pull_to_refresh;
    }

    /**
     * Created lazily in getLoadContentAdapter(), so it can be null before then; the setters and
     * the pause and resume forwards check for that.
     */
    protected AdapterSpaceComment adapter;

    /**
     * The adapter captures messageType and spaceType when it is first created. setMessageType()
     * and setSpaceType() must therefore run before the first call for the adapter to see them.
     */
    @Override
    public com.teltano.loochadroid.ui.adapter.CursorAdapterBase getLoadContentAdapter() {
        if (adapter == null) {
            adapter = new AdapterSpaceComment(getContext(), messageType, spaceType);
        }
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 91001;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.SPACE_COMMENT;
    }

    @Override
    protected String getOrderBy() {
        return "_create_time DESC ";
    }

    /**
     * The five arguments are added in a fixed order: message id, owner id, base argument, space
     * type, message type. That order must match the placeholders of the SPACE_COMMENT selection.
     */
    @Override
    public void resetSelectionArgs() {
        selectionArgs.clear();
        selectionArgs.add(spaceMessageId);
        selectionArgs.add(spaceOwnerId);
        selectionArgs.add(baseQueryArg);
        selectionArgs.add(spaceType);
        selectionArgs.add(messageType);
    }

    public void setSpaceOwnerId(String spaceOwnerId) {
        this.spaceOwnerId = spaceOwnerId;
    }

    /**
     * Reaches only an adapter that already exists; if called earlier, the value is dropped.
     */
    public void setSpacePublisherId(String spacePublisherId) {
        if (adapter != null) {
            adapter.setSpacePublisherId(spacePublisherId);
        }
    }

    public void setSpaceMessageId(String spaceMessageId) {
        this.spaceMessageId = spaceMessageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    /**
     * Like setSpacePublisherId, this does nothing until the adapter exists.
     */
    public void setReplyListener(AdapterSpaceComment.ReplyListener replyListener) {
        if (adapter != null) {
            adapter.setReplyListener(replyListener);
        }
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getContext().getResources().getDrawable(com.teltano.loochadroid.R.drawable.sc_space_message_divider);
    }

    @Override
    protected boolean getVerticalScrollBarEnabled() {
        return false;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 91002;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.SPACE_COMMENT_UPDATE;
    }

    /**
     * A null cursor counts as empty. The empty text is updated before the superclass handles the
     * cursor.
     */
    @Override
    public void onCursorLoaded(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            emptyText.setVisibility(GONE);
        } else {
            emptyText.setVisibility(VISIBLE);
            emptyText.setText(getResources().getString(R.string.str_no_comment));
        }
        super.onCursorLoaded(cursor);
    }

    /**
     * For token -2 the control's context must be an Activity, because it is cast and finished
     * after the toast. Every other token goes to the default handling.
     */
    @Override
    protected void onLoadError(int token, boolean result) {
        // -2: the space message has been deleted
        if (token == -2) {
            Toaster.show(getContext(), getContext().getString(R.string.space_message_deleted), Toast.LENGTH_SHORT);
            ((Activity) getContext()).finish();
        }else{
            super.onLoadError(token,result);
        }

    }

    /**
     * Unregisters under the same null check as initView, before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().unregisterCallback(adapter);
        }
        super.onDestroy();
    }


    /**
     * Forwards to the adapter after the superclass has paused. The null check covers a control
     * whose adapter was never created.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.onResume();
        }
    }
}
