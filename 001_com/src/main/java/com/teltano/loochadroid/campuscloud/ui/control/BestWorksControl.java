/*
 * Shows the award-winning works of one activity as a pull-to-refresh list backed by
 * AdapterSpaceMsg, loading from the end of the list and merging each Myspace result into the one
 * held so far. It also listens to MusicService. onStateChanged fills or hides a separately
 * supplied music item holder, and the touch listener that setMusicViewHolder installs shows or
 * hides that holder as the user drags while music plays. setActivityId and setType should be
 * called before the first bind and request, because bindAdapter and resetSelectionArgs read them.
 * onDestroy removes both listeners that were added to the service.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceMsg;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;

import java.lang.ref.WeakReference;

/**
 *         获奖作品的列表
 */
public class BestWorksControl extends AbstractControlPullToRefresh implements MusicService.MusicStateChangeListener {

    /**
     * Held weakly so the control does not keep the holder alive; once the holder is collected,
     * both onStateChanged and dispatchScroll skip it.
     */
    WeakReference<MessageItemHolder> musicViewHolder;
    private String type;
    private String activityId;
    private Myspace myspace;
    private AdapterSpaceMsg spaceMsgAdapter;
    /**
     * Last state reported by the service. It starts at STOP, so drags change nothing until a PLAY
     * event arrives.
     */
    MusicService.State musicState = MusicService.State.STOP;

    public BestWorksControl(Context context) {
        super(context);
        registerListener();
    }

    public BestWorksControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListener();
    }

    /**
     * Called from both constructors, so each instance is a listener from creation until onDestroy
     * removes it.
     */
    public void registerListener() {
        MusicService.getInstance().addStateListener(this);
    }

    /**
     * Records the state before anything else, even with no holder, so the drag logic sees it. The
     * holder is bound only on a PLAY event with a file and its syncFile, using the name without
     * extension and the size parsed from the syncFile's meta_data JSON. Any other state, missing
     * data, or exception in parsing or binding leaves needRemove true and hides the holder.
     */
    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile file) {
        musicState = state;
        boolean needRemove = true;
        if (musicViewHolder != null && musicViewHolder.get() != null) {
            try {
                if (file != null && file.syncFile != null) {
                    if (state == MusicService.State.PLAY) {
                        SyncFile syncFile = file.syncFile;
                        FileMetaData fileMetaData = JsonUtil.getObject(syncFile.meta_data,
                                FileMetaData.class);
                        musicViewHolder.get().bindMusic(1,
                                FileUtils.getMusicNameNoEx(syncFile.name), fileMetaData.fileSize,
                                state, locale, file, syncFile, syncFile.messageId, null);
                        needRemove = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (needRemove) {
                musicViewHolder.get().setMusicVisible(false);
            }
        }
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected void bindAdapter() {
        // The adapter and its owner id are set only on first creation; a later setActivityId does
        // not reach an existing adapter.
        if (spaceMsgAdapter == null) {
            spaceMsgAdapter = new AdapterSpaceMsg(getContext());
            spaceMsgAdapter.setOwnerId(activityId);
        }
        // The adapter listens to the service's playback state from every bind until onDestroy.
        MusicService.getInstance().addStateListener(spaceMsgAdapter);
        listView.setAdapter(spaceMsgAdapter);
    }

    /**
     * Stores the holder and attaches a touch listener that always returns false, so the list still
     * receives every event and scrolls normally.
     */
    public void setMusicViewHolder(MessageItemHolder musicViewHolder) {
        this.musicViewHolder = new WeakReference<MessageItemHolder>(musicViewHolder);
        listView.setOnTouchListener(new View.OnTouchListener() {
            private float touchStartY = 0;
            private int touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(LoochaApplication.getInstance()));

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float currentY = event.getY();
                    float deltaY = currentY - touchStartY;
                    // Direction is judged one slop-sized step at a time. With a slop of 16 px, a
                    // press at y=100 and a move to y=120 gives deltaY=20, which shows the holder
                    // and resets the start to 120. A later move to y=100 gives -20 and hides it.
                    if (Math.abs(deltaY) > touchSlop) {
                        dispatchScroll(deltaY >= 0);
                        touchStartY = currentY;
                    }
                }
                return false;
            }

            // Dragging down (deltaY >= 0) shows the holder and dragging up hides it, but only
            // while the last reported state is PLAY.
            private void dispatchScroll(boolean isScrollBack) {
                if (BestWorksControl.this.musicViewHolder != null && BestWorksControl.this.musicViewHolder.get() != null) {
                    if (musicState == MusicService.State.PLAY) {
                        BestWorksControl.this.musicViewHolder.get().setMusicVisible(isScrollBack);
                    }
                }
            }

        });
    }

    @Override
    protected boolean shouldUseEmptyView() {
        return false;
    }

    @Override
    protected void showLoading() {
    }

    @Override
    public String getPageName() {
        return "P_22_14";
    }

    @Override
    protected boolean usesContentResolver() {
        return false;
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 1347;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.telecomRankWorkUri;
    }

    /**
     * Builds four positional values: refreshFlag, activityId, type, and a fixed "0" last.
     */
    @Override
    public void resetSelectionArgs() {
        selectionArgs.clear();
        selectionArgs.add(refreshFlag);//refreshType
        selectionArgs.add(activityId); //activityId
        selectionArgs.add(type);     //type
        selectionArgs.add(String.valueOf(0));
    }

    @Override
    protected void onUpdateResult(Object result) {
        // mergeCollections gets true only when refreshFlag is "0". The adapter is then refilled
        // from the merged result, and results that are not Myspace are ignored here.
        super.onUpdateResult(result);
        if (result instanceof Myspace) {
            myspace = mergeCollections(myspace, (Myspace) result, "0".equals(refreshFlag));
            fillAdapter(myspace, spaceMsgAdapter);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the adapter's listener as well as this control's, since both were added to the
        // service singleton.
        super.onDestroy();
        MusicService.getInstance().removeStateListener(spaceMsgAdapter);
        MusicService.getInstance().removeStateListener(this);
    }
}
