/*
 * Shows space messages in a pull-to-refresh list and, while music plays, lets a weakly held
 * message holder display the current track. When the base layout asks for its refreshable view,
 * getPullToRefreshBase finds the list view, attaches the shared adapter and installs the
 * presenter, which hands messages back through showSpaceMessages. The class and its adapter both
 * listen to MusicService: onStateChanged records the latest state and binds or hides the holder,
 * and vertical drags on the list show or hide it. setMusicViewHolder uses listView, so it must run
 * after getPullToRefreshBase; onDestroy removes both music listeners.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MyspaceListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MyspacePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageListView2;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceMsg;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class TemplateOriginalList extends PullToRefreshLayout<MyspacePresenter<SpaceMessageListView2>, ListView> implements SpaceMessageListView2, MusicService.MusicStateChangeListener{
    ListView listView;
    /**
     * Held weakly so the list does not keep the holder alive; every use checks both a null
     * reference and a cleared referent.
     */
    WeakReference<MessageItemHolder> musicViewHolderRef;
    /**
     * Starts at STOP, so drags change nothing until a PLAY state arrives.
     */
    MusicService.State musicState = MusicService.State.STOP;

    public TemplateOriginalList(Context context) {
        super(context);
        // Paired with the removal in onDestroy.
        MusicService.getInstance().addStateListener(this);
    }

    public void setMusicViewHolder(MessageItemHolder holder){
        musicViewHolderRef = new WeakReference<>(holder);
        // Shows or hides the music holder when the list is dragged past the paging slop while music plays
        listView.setOnTouchListener(new OnTouchListener() {
            // A drag must move farther than this paging slop before it counts as a swipe.
            final int touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(LoochaApplication.getInstance()));
            float lastTouchY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    lastTouchY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE){
                    float currentY = event.getY();
                    // Positive when the finger moves down: with a last Y of 100 and a current Y of
                    // 130 the offset is 30, so a slop of 16 gives notifySwipe(true), and
                    // lastTouchY becomes 130, so the next swipe is measured from there.
                    float offset = currentY - lastTouchY;
                    if (Math.abs(offset) > touchSlop){
                        notifySwipe(offset >= 0);
                        lastTouchY = currentY;
                    }
                }
                // Returning false leaves the event to the ListView, so scrolling still works.
                return false;
            }

            private void notifySwipe(boolean up){
                if (musicViewHolderRef == null || musicViewHolderRef.get() == null || musicState != MusicService.State.PLAY) return;
                musicViewHolderRef.get().setMusicVisible(up);
            }
        });
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Refresh is triggered only by pulling past the end of the list.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> getPullToRefreshBase() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list_view);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setPadding(0, 0, 0, ConvertUtil.convertDpToPixel(10.0F));
        // An existing adapter is reused, and setHideOriginal is applied only when the adapter is
        // first created.
        if (adapter == null) {
            adapter = new AdapterSpaceMsg(getContext());
            adapter.setHideOriginal(true);
        }
        // The adapter follows music state too, and onDestroy removes it.
        MusicService.getInstance().addStateListener(adapter);
        listView.setAdapter(adapter);
        setPresenter(new MyspaceListPresenter());
        return pullToRefreshListView;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_topic_view;
    }

    @Override
    public void showSpaceMessages(List<SpaceMessage> data, boolean append) {
        // Null or empty data leaves the list unchanged, even when append is false.
        if (data != null && !data.isEmpty()) {
            if (!append) {
                adapter.clear();
            }
            for (SpaceMessage current : data) {
                adapter.add(current);
            }
        }
    }
    AdapterSpaceMsg adapter;

    @Override
    public void setActivityId(String activityId) {
        // Needs the adapter created in getPullToRefreshBase.
        adapter.setOwnerId(activityId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicService.getInstance().removeStateListener(adapter);
        MusicService.getInstance().removeStateListener(this);
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile cacheFile) {
        musicState = state;
        // The state is stored first, so later swipes use it even when there is no holder.
        if (musicViewHolderRef == null || musicViewHolderRef.get() == null) return;
        // Only PLAY with a sync file binds the track; any other state, and any exception while
        // binding, falls through to hiding the holder.
        if (cacheFile != null && cacheFile.syncFile != null && state == MusicService.State.PLAY) {
            try {
                String id = cacheFile.syncFile.messageId;
                SyncFile file = cacheFile.syncFile;
                FileMetaData metaData = JsonUtil.getObject(file.meta_data, FileMetaData.class);
                musicViewHolderRef.get().bindMusic(1, FileUtils.getMusicNameNoEx(file.name), metaData.fileSize, state, locale, cacheFile, file, id, null);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        musicViewHolderRef.get().setMusicVisible(false);
    }
}
