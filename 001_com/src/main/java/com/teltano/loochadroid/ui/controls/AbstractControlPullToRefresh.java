/*
 * Adds a pull-to-refresh list to AbstractControl. Pulling down asks for the first page with flag
 * "0", pulling up asks for the next with "1", and the flag is sent as the last selection argument.
 * Update results arrive through onUpdateDone (row counts) or onUpdateResult (router collections).
 * Both end the refresh animation and narrow the pull mode once no more pages remain: BOTH becomes
 * pull-down only, and pull-up only becomes disabled. refreshing allows one pull at a time, and
 * firstPage marks whether the next result belongs to the first page.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.util.ToastHelper;

public abstract class AbstractControlPullToRefresh extends AbstractControl implements OnClickListener,
        OnRefreshListener2<ListView> {

    public PullToRefreshListView pullToRefreshList;
    protected boolean refreshing = false;
    /**
     * The mode saved before a complete collection narrowed it. It is restored when a later
     * collection is not complete.
     */
    private Mode lastMode;
    /**
     * Set by requestRefresh and resetPage, and cleared by the first update that returns 0 or more.
     */
    protected boolean firstPage = true;
    /** The rows a page holds, where a list sets it. */
    protected int pageSize;

    public AbstractControlPullToRefresh(Context context) {
        super(context);
    }

    public AbstractControlPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When auto-load is on, any scroll-state change that finds a non-empty list at its end, in
        // a mode that allows pulling from the end, starts load-more as if the user had pulled up.
        if(isAutoLoadEnabled() && pullToRefreshList != null && pullToRefreshList.getRefreshableView().getAdapter() != null && !pullToRefreshList.getRefreshableView().getAdapter().isEmpty()){
            if(getPullViewMode().permitsPullFromEnd()  && pullToRefreshList.isScrolledToEnd()){
                pullToRefreshList.startLoadMore();
            }
        }
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_base_content_control_pull_to_refresh;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_loocha_base_list;
    }

    @Override
    protected ListView getListView() {
        // initView reaches this method through getListView, so the mode and listeners are set
        // here. A click on the head loading area starts refreshing (see onClick).
        pullToRefreshList = (PullToRefreshListView) findViewById(getListViewId());
        pullToRefreshList.setMode(getMode());
        pullToRefreshList.setOnRefreshListener(this);
        pullToRefreshList.getHeadLoadingLayout().setOnClickListener(this);
        return pullToRefreshList.getRefreshableView();
    }

    @Override
    public void resetSelectionArgs(){
        super.resetSelectionArgs();
        // refreshFlag goes last, after the keywords added by the parent.
        selectionArgs.add(refreshFlag);
    }

    /** The next load starts from the first page. */
    public void resetPage() {
        firstPage = true;
    }

    /** The page flag the next load sends ("0" the first page). */
    public void setIndex(String index) {
        refreshFlag = index;
    }

    /** Shows the list's stored rows and asks the server for the page of the flag set. */
    public void startLoading() {
        onResume();
        // onResume runs first, so the view exists and stored rows show. Then the server is asked
        // for the page of the current flag.
        startUpdate(refreshFlag);
    }

    /** Forgets the loaded state: the list counts as empty until its next rows come. */
    public void reset() {
        dataLoaded = false;
        clearContent();
    }

    @Override
    public void requestRefresh(){
        firstPage = true;
        // Without data, loading is shown. A resolver-backed control then only marks the request as
        // automatic and starts no update here. With data, or for router-backed controls, the
        // parent's refresh runs.
        if(!dataLoaded) {
            showLoading();
            if(usesContentResolver()){
                setFromAutomaticRequest(true);
            }else{
                super.requestRefresh();
            }
        }else{
            super.requestRefresh();
        }
    }
    @Override
    protected void onUpdateDone(int result,boolean r){
        // Loading is always hidden. A result of 0 under a flag other than "0" means the next page
        // was empty, so the pull mode narrows. A result of -1 shows the network-error toast when
        // allowed. A positive result, or a call that is not a running update result, resets the
        // mode to getMode.
        hideLoading();
        if(result >= 0 && r){
            if(firstPage)
                firstPage = false;
        }
        if (result <= 0 && updating && r) {
            if (refreshing) {
                refreshing = false;
                pullToRefreshList.onRefreshComplete();
            }
            if (result == 0) {
                if(!"0".equals(refreshFlag))
                updatePullMode();
            }
            if(result == -1 ){
                if(shouldShowErrorToast()){
                    ToastHelper.showTextToast(getContext(), getContext().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), Toast.LENGTH_SHORT);
                }
            }
        }else{
            pullToRefreshList.setMode(getMode());
        }
        // Only an update result (r true) ends the update in the parent. The load-more call from
        // onCursorLoaded passes false, so updating stays set.
        if(r){
            super.onUpdateDone(result,r);
        }
    }
    @Override
    protected void onUpdateResult(Object object){
        // The parent reports result 1 to onUpdateDone, which resets the mode to getMode. A
        // collection whose all value is "true" then narrows it again, saving the earlier mode.
        super.onUpdateResult(object);
        if (refreshing) {
            refreshing = false;
            pullToRefreshList.onRefreshComplete();
        }
        if(isPullModeEnabled() && object instanceof QueryCollection){
            if(String.valueOf(true).equals(((QueryCollection)object).getAll())){
                lastMode = pullToRefreshList.getMode();
                updatePullMode();
            }else if(lastMode != null){
                pullToRefreshList.setMode(lastMode);
                lastMode = null;
            }
        }
    }
    /**
     * 如果重写此方法，请返回pull 和push 此方法必须返回模式或备注实现逻辑 isPullModeEnabled
     */
    protected Mode getMode(){
        return Mode.BOTH;
    }
    private Mode getPullViewMode(){
        return pullToRefreshList.getMode();
    }

    /**
     * Does nothing when pull mode is off, or for modes other than these two.
     */
    protected void updatePullMode(){
        if(isPullModeEnabled()){
            if(pullToRefreshList.getMode() == Mode.PULL_UP_TO_REFRESH){
                pullToRefreshList.setMode(Mode.DISABLED);
            }else if(pullToRefreshList.getMode() == Mode.BOTH){
                pullToRefreshList.setMode(Mode.PULL_DOWN_TO_REFRESH);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!refreshing) {
            // The label shows the time of this pull.
            String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.setLastUpdatedLabel(label);
            refreshing = true;
            startUpdate("0");
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!refreshing) {
            refreshing = true;
            // Flag "1" asks the server for the following page.
            startUpdate("1");
        }
    }

    /**
     * Off by default. When it is on, onScrollStateChanged loads more at the end of the list.
     */
    protected boolean isAutoLoadEnabled(){
        return false;
    }

    protected boolean isPullModeEnabled(){
        return true;
    }

    @Override
    protected void showLoading() {
        // Loading always shows as a forced refresh of the list head.
        showRefreshing(true);
    }

    /**
     * With forceRefresh the list enters its refreshing state. Otherwise the head text is set to
     * the new-messages string before setRefreshing(false).
     */
    protected void showRefreshing(boolean forceRefresh) {
        super.showLoading();
        if (forceRefresh) {
            if (pullToRefreshList != null) {
                pullToRefreshList.setRefreshing();
            }
        } else {
            if (pullToRefreshList != null) {
                pullToRefreshList.setHeadText(getContext().getString(com.teltano.loochadroid.R.string.pull_to_refresh_new_messages));
                pullToRefreshList.setRefreshing(false);
            }
        }
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
        if (pullToRefreshList != null) {
            // Clearing refreshing here lets a new pull start once loading is hidden.
            this.refreshing = false;
            pullToRefreshList.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        if (pullToRefreshList != null) {
            pullToRefreshList.setRefreshing();
        }
    }

}
