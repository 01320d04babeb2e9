/*
 * Expandable pull-to-refresh list of the user's videos, using the same query and update URIs and
 * tokens (5107, 5108) as the flat list. Clicking a group reads its position and expanded state
 * from view tags and asks ProcessorManager to load the channel's schedule, then toggles the group;
 * expanding one group collapses all others. If the schedule is not loaded yet, a loading dialog
 * stays up until the callback runs. Each cursor load swaps the adapter's cursor and decides
 * whether the first pending request refreshes or only shows loading.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.callback.ResultCallback;
import com.teltano.loochadroid.provider.processor.schedule.ProcessorManager;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.ui.adapter.AbstractLoochaExpandAdapter;
import com.teltano.loochadroid.ui.adapter.VideoMyListExpandAdapter;
import com.teltano.loochadroid.utils.Logger;

public class VideoMyListExpandControl extends AbstractExpandListViewPullToRefresh {

    private VideoMyListExpandAdapter adapter;
    private String channelId;
    private LoadingDialog progressDialog;
    private static final String TAG = VideoMyListExpandControl.class.getSimpleName();

    public VideoMyListExpandControl(Context context) {
        super(context);
    }

    public VideoMyListExpandControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isAutoLoadMoreEnabled() {
        return false;
    }

    @Override
    protected AbstractLoochaExpandAdapter getAbstractLoochaExpandAdapter() {
        // Created once; the click listener and channel id are attached only here, so
        // setMyChannelId has to come before the first adapter request.
        if (adapter == null) {
            adapter = new VideoMyListExpandAdapter(getContext());
            adapter.setItemClickListener(itemClickListener);
            adapter.setChannelId(channelId);
        }
        return adapter;
    }

    public void setMyChannelId(String channel_id) {
        this.channelId = channel_id;
    }

    private OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view must carry an Integer position tag and a Boolean isExpanded tag, or
            // unboxing fails.
            final int position = (Integer) v.getTag(R.id.position);
            final boolean isExpanded = (Boolean) v.getTag(R.id.isExpanded);
            if (!ProcessorManager.getInstance().isLoaded()) {
                // The dialog is shown only when loadSchedule returns true; the toggle waits for
                // the callback and happens whatever result it reports.
                if (ProcessorManager.getInstance().loadSchedule(channelId, new ResultCallback() {

                    @Override
                    public void onResult(final boolean result) {
                        // Posted to this view so the dialog dismissal and the group toggle run on
                        // the view's UI thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                getProgressDialog().dismiss();
                                toggleGroup(position, isExpanded);
                            }
                        });
                    }
                }))
                    getProgressDialog().show();
            } else {
                // Already loaded: loadSchedule is still called for this channel without a
                // callback, and the group toggles at once with no dialog.
                ProcessorManager.getInstance().loadSchedule(channelId, null);
                toggleGroup(position, isExpanded);
            }
        }
    };

    /**
     * Created lazily on first use and then reused, with its message set only once.
     */
    private Dialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getContext());
            progressDialog.setMessage(getContext().getString(R.string.loading_schedule_information));
        }
        return progressDialog;
    }

    /**
     * Expanding walks every group: with 4 groups, clicking collapsed group 2 expands 2 and
     * collapses 0, 1 and 3. Clicking an expanded group collapses only that one. Nothing happens
     * while there is no expandable list view.
     */
    private void toggleGroup(int groupPosition, boolean isCurrentExpand) {
        if (getExpandableListView() != null) {
            if (!isCurrentExpand) {
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (i == groupPosition) {
                        getExpandableListView().expandGroup(i);
                    } else {
                        getExpandableListView().collapseGroup(i);
                    }
                }
            } else {
                getExpandableListView().collapseGroup(groupPosition);
            }
        }
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        Logger.log(TAG, "onQueryComplete.");
        listLoaded = true;
        // A null cursor leaves the adapter's current cursor in place.
        if (cursor != null) {
            swapCursor(cursor);
        }
        // A pending load-more ends here and is reported to onUpdateDone with result 0 and false.
        if (loadMore) {
            loadMore = false;
            onUpdateDone(0, false);
        }
        // With a reload pending, content reloads if the adapter is empty or forceReload is set;
        // otherwise loading is shown. listLoaded is already true here. The flag is cleared
        // afterwards. Without a pending reload, refreshing stops.
        if (firstRequest) {
            // The adapter must already exist before the first cursor arrives, because its group
            // count is read here.
            if (adapter.getGroupCount() == 0) {
                requestRefresh();
            } else if (AccountManager.FORCE_REFRESH) {
                requestRefresh();
            } else if (listLoaded) {
                showLoading();
            } else {
                requestRefresh();
            }
            firstRequest = false;
        } else
            hideLoading();
    }

    @Override
    public void swapCursor(Cursor cursor) {
        // The empty text is reset on every swap, before the cursor changes.
        if (emptyText != null) {
            emptyText.setText(getEmptyString());
        }
        if (adapter != null) {
            // Skipped while no adapter exists, so a cursor that arrives before the adapter is
            // created is not kept.
            adapter.changeCursor(cursor);
        }
    }

    @Override
    public int getAsyncQueryToken() {
        return 5107;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.URI_MY_VIDEOS;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 5108;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.URI_MY_VIDEOS_UPDATE;
    }
}
