package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

/**
 * copyText copies a text (empty: the message body), setStatus runs a menu action, praiseComment
 * praises a comment by id; send() is the action call, and showFile takes a view used as animation
 * target.
 */
public interface LeavePresenter <V extends ListLoadingView> extends BasePresenter<V>{
    public CacheSpaceMessage getSpaceMessage();
    public void copyText(String text);
    public void setStatus(int state);
    public void praiseComment(String commentId);
    public void showFile(SyncFile syncFile, View animTarget);
    public void send();
}
