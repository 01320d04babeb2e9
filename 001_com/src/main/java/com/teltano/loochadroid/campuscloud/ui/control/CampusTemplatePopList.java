/*
 * Shows either the popular ranking (mode 0) or the friends ranking (mode 1) for one activity and
 * type. The mode chooses the adapter display mode, request token, update URI and page name. Paging
 * continues from the index and limit carried by the last result, and each TelecomUsers result is
 * merged into the held list before AdapterTemplatePop is refilled. It also listens to
 * MusicService, filling or hiding a music holder and showing or hiding it as the user drags while
 * music plays; onDestroy unregisters it.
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
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterTemplatePop;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;

import java.lang.ref.WeakReference;

/**
 * 流行和好友榜排行榜
 */
public class CampusTemplatePopList extends AbstractControlPullToRefresh implements MusicService.MusicStateChangeListener{
    private String type;
    private String activityId;
    private AdapterTemplatePop adapter;
    private TelecomUsers telecomUsers;
    private int template;
    /**
     * 0 selects the popular list and 1 the friends list. Any other value gets the 1345 token and
     * popular URI, no display-mode call, and the base page name.
     */
    private int mode = 0;

    /**
     * Held weakly so the list does not keep the holder alive; once it is collected, state changes
     * and drags skip it.
     */
    WeakReference<MessageItemHolder> musicViewHolder;
    /**
     * Starts at STOP, so drags do nothing until the service reports PLAY.
     */
    MusicService.State musicState = MusicService.State.STOP;

    public CampusTemplatePopList(Context context) {
        super(context);
        registerListener();
    }

    public CampusTemplatePopList(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListener();
    }

    /**
     * Called from both constructors; onDestroy removes it.
     */
    public void registerListener(){
        MusicService.getInstance().addStateListener(this);
    }

    /**
     * The state is stored first so dispatchScroll can check it even with no holder. Only a PLAY
     * event with a file and its syncFile binds the holder, using the name without extension and
     * the size parsed from meta_data. Every other case, including an exception while parsing or
     * binding, hides the holder.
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
                                state, locale, file, syncFile, syncFile.messageId,null);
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

    /**
     * Stores the holder and installs a touch listener that returns false, so the list keeps
     * handling scrolling itself.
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
                    // The start point resets after each step beyond the slop. With a slop of 16
                    // px, a move from y=200 to y=180 gives -20 and hides the holder, and the next
                    // step is measured from 180.
                    if (Math.abs(deltaY) > touchSlop) {
                        dispatchScroll(deltaY >= 0 );
                        touchStartY = currentY;
                    }
                }
                return false;
            }
            // A downward drag shows the holder and an upward drag hides it, only while the last
            // state is PLAY.
            private void dispatchScroll(boolean isScrollBack) {
                if (CampusTemplatePopList.this.musicViewHolder != null && CampusTemplatePopList.this.musicViewHolder.get() != null) {
                    if (musicState == MusicService.State.PLAY) {
                        CampusTemplatePopList.this.musicViewHolder.get().setMusicVisible(isScrollBack);
                    }
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicService.getInstance().removeStateListener(this);
    }

    /**
     * If the adapter already exists, applies the new display mode (mode 0 gives 0, mode 1 gives 2)
     * and redraws it; otherwise bindAdapter applies the mode when it creates the adapter. The
     * activity id takes effect at the next resetSelectionArgs.
     */
    public void setActivity(int mode , String activityId){
        this.mode = mode;
        if(adapter != null){
            if(this.mode == 0){
                adapter.setDisplayMode(0);
                adapter.notifyDataSetChanged();
            }else if (this.mode == 1){
                adapter.setDisplayMode(2);
                adapter.notifyDataSetChanged();
            }
        }
        this.activityId = activityId;
    }

    @Override
    public String getPageName() {
        // Each mode reports its own page name; other modes fall back to the base class.
        if(mode == 0){
            return "P_22_12";
        }if(mode == 1){
            return "P_22_13";
        }
        return super.getPageName();
    }

    @Override
    protected boolean shouldUseEmptyView() {
        return false;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    @Override
    protected void showLoading() {
    }

    @Override
    protected boolean usesContentResolver() {
        return false;
    }

    @Override
    protected void bindAdapter() {
        if (adapter == null) {
            adapter = new AdapterTemplatePop(getContext());
            // The mode is applied here only at creation; later changes go through setActivity.
            if(mode == 0){
                adapter.setDisplayMode(0);
                adapter.notifyDataSetChanged();
            }else if (mode == 1){
                adapter.setDisplayMode(2);
                adapter.notifyDataSetChanged();
            }
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_UP_TO_REFRESH;
    }

    @Override
    protected int getAsyncUpdateToken() {
        // Mode 1 pairs token 1348 with the fans URI; every other mode pairs 1345 with the popular
        // URI.
        if(mode == 1){
            return 1348;
        }
        return 1345;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        if(mode == 1){
            return CampusUris.toptenFansListUpdateUri;
        }
        return CampusUris.toptenPopListUpdateUri;
    }

    @Override
    public void resetSelectionArgs() {
        selectionArgs.clear();
        // When refreshFlag is not "0" and the last result carries a non-blank index, the request
        // continues from that index with the server's limit; otherwise it starts over at "0" with
        // a limit of 24. For example, a request with flag "0" sends "0" and "24" even if an index
        // is held.
        if(!String.valueOf(0).equals(refreshFlag) && telecomUsers != null && !CommonTextUtils.isBlank(telecomUsers.getIndex())){
            selectionArgs.add(telecomUsers.getIndex());
            selectionArgs.add(telecomUsers.getLimit());
        }else {
            selectionArgs.add("0");
            selectionArgs.add(String.valueOf(24));
        }
        // activityId and type always follow as the third and fourth values.
        selectionArgs.add(activityId);
        selectionArgs.add(type);
    }

    @Override
    protected void onUpdateResult(Object result) {
        super.onUpdateResult(result);
        if (result instanceof TelecomUsers) {
            TelecomUsers users = (TelecomUsers) result;
            // mergeCollections gets true when refreshFlag is "0". The merged result also supplies
            // the index and limit for the next resetSelectionArgs.
            telecomUsers = mergeCollections(telecomUsers, users, "0".equals(refreshFlag));
            fillAdapter(telecomUsers, adapter);
        }
    }
}
