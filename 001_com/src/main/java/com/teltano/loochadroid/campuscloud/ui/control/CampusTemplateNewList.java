/*
 * Shows a ranked list of new players for one activity and type, with a header image chosen by
 * type, and pages upward with a local page counter. resetSelectionArgs sends the current page, and
 * onUpdateResult advances it until the server reports the full list. Each TelecomUsers result is
 * merged into the running list before AdapterTemplatePop is refilled.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterTemplatePop;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

/**
 * 新秀排行榜页面
 */
public class CampusTemplateNewList extends AbstractControlPullToRefresh {
    /**
     * Page index sent as the first selection argument; only onUpdateResult changes it.
     */
    private int page = 0;
    private String type;
    private String activityId;
    private AdapterTemplatePop adapter;
    private TelecomUsers telecomUsers;
    private int template;
    private int activityRound;

    public CampusTemplateNewList(Context context) {
        super(context);
    }

    public CampusTemplateNewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * Read only when bindAdapter first creates the adapter, so it must be set before the first
     * bind to take effect.
     */
    public void setActivityRound(int round) {
        this.activityRound = round;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stored only; nothing shown in this class reads it.
     */
    public void setTemplate(int template) {
        this.template = template;
    }

    @Override
    protected boolean shouldUseEmptyView() {
        return false;
    }

    @Override
    protected void showLoading() {
    }

    @Override
    protected boolean usesContentResolver() {
        return false;
    }

    @Override
    public View getHeadView() {
        // The image path is built from type. For example, type "music" loads
        // "/telecom/music/new.png".
        LoadableImageView logoImageView = (LoadableImageView) LayoutInflater.from(getContext()).inflate(R.layout.page_logo_image,null);
        logoImageView.load("/telecom/"+type+"/new.png");
        return logoImageView;
    }

    @Override
    protected void bindAdapter() {
        if (adapter == null) {
            adapter = new AdapterTemplatePop(getContext());
            // Display mode and rank style are applied once, when the adapter is created.
            adapter.setDisplayMode(1);
            adapter.setRankStyle(activityRound);
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_UP_TO_REFRESH;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 1346;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.toptenNewListUpdateUri;
    }

    @Override
    public void resetSelectionArgs() {
        selectionArgs.clear();
        // Order is page, activityId, type.
        selectionArgs.add(String.valueOf(this.page));
        selectionArgs.add(activityId);
        selectionArgs.add(type);
    }

    @Override
    protected void onUpdateResult(Object result) {
        super.onUpdateResult(result);
        if (result instanceof TelecomUsers) {
            TelecomUsers users = (TelecomUsers) result;
            String all = String.valueOf(true);
            // The page advances unless getAll() equals "true". A first reply with "false" moves
            // the next request to page 1, while "true" keeps requesting the same page.
            if (!all.equals(users.getAll())) {
                page++;
            }
            // mergeCollections gets true when refreshFlag is "0"; the merged list then refills the
            // adapter.
            telecomUsers = mergeCollections(telecomUsers, users, "0".equals(refreshFlag));
            fillAdapter(telecomUsers, adapter);
        }
    }
}
