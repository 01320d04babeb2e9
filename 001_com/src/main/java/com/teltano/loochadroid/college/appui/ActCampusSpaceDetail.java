/*
 * Standard detail screen for a space message, built on the shared detail base with a
 * SpaceMessageDetailHeadView and a presenter bound to SpaceMessageCachePresenter. Its nested
 * provider is also reused by the challenge and double screens. Intent extras set the title and the
 * head view's home flag. When a message loads, the popup offers delete to its owner or to the
 * passed user. Confirming deletes through UploadManager behind a progress dialog and finishes the
 * screen on success. Any scrolling pauses the head view's video, and on pair messages only the
 * publisher can click comments.
 */
package com.teltano.loochadroid.college.appui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.college.mvp.presenter.DetailPresenter2;
import com.teltano.loochadroid.college.mvp.presenter.impl.DetailPresenterImpl;
import com.teltano.loochadroid.college.ui.view.DetailHeadBase;
import com.teltano.loochadroid.college.ui.view.SpaceMessageDetailHeadView;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ActCampusSpaceDetail extends ActSpaceMessageDetailBase {

    private SpaceMessageDetailHeadView headView4;
    protected boolean isHomeSpace = false;
    ProgressDialog progressDialog;

    @Override
    protected DetailPresenter2 createPresenter() {
        return createSpacePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isHomeSpace stays false unless the is_home_space extra exists, and the default detail
        // title is used when no title extra is given.
        Intent intent = getIntent();
        String title = this.getString(R.string.str_space_message_detail);
        if (intent != null) {
            if (intent.hasExtra("is_home_space")) {
                isHomeSpace = intent.getBooleanExtra("is_home_space", true);
            }
            if (intent.hasExtra("title")) {
                title = intent.getStringExtra("title");
            }
        }

        super.onCreate(savedInstanceState);
        setTitleText(title);
        showCommentBar();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            headView4.pauseVideo();
        }
    }

    @Override
    public void onItemSelected(int menuId) {
        switch (menuId) {
            case R.id.id_delete:
                new CustomDialog.Builder(this).setTitle(R.string.alert_title).setMessage(R.string.sure_to_delete_posted_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the cache-data loader before the delete request goes out.
                        ActCampusSpaceDetail.this.getSupportLoaderManager().destroyLoader(R.id.id_cache_data);
                        // headView is the base-class field. Its presenter supplies the loaded
                        // message; if that is null, confirming does nothing.
                        CacheSpaceBase spaceBase = headView.getPresenter().getPublisher();
                        if (spaceBase != null) {
                            List<Object> caches = new ArrayList<>();
                            caches.add(spaceBase);
                            // The dialog is held in a field so the callback can dismiss and clear
                            // it, and touching outside it does not close it.
                            progressDialog = new CustomProgressDialog(ActCampusSpaceDetail.this);
                            progressDialog.setMessage(getString(R.string.process_now));
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                            UploadManager.getInstance().deleteContents(caches, new EmptyStatusListener() {

                                @Override
                                public void onResult(final int state) {
                                    // Posting to headView moves the dialog and toast handling onto
                                    // the UI thread.
                                    headView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                            // For example, state 0 shows delete_success and
                                            // finishes the screen, -1 only closes the dialog, and
                                            // 5 shows delete_fail.
                                            if (state == 0) {
                                                ToastUtil.showToast(ActCampusSpaceDetail.this, R.string.delete_success, Toast.LENGTH_SHORT, 1);
                                                finish();
                                            } else if (state == -1) {
                                            } else {
                                                ToastUtil.showToast(ActCampusSpaceDetail.this, R.string.delete_fail, Toast.LENGTH_SHORT, 1);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
                break;
        }
    }

    /**
     * createPresenter delegates to this protected hook, so a subclass can supply a different
     * DetailPresenter2.
     */
    protected DetailPresenter2 createSpacePresenter() {
        return new ActCampusSpaceDetail.SpaceDetailPresenterProvider();
    }

    @Override
    protected DetailHeadBase createHeadView() {
        // headView4 keeps the concrete type so that pauseVideo can be reached; the home flag is
        // applied before the view is returned.
        headView4 = new SpaceMessageDetailHeadView(this);
        headView4.setHome(isHomeSpace);
        return headView4;
    }

    @Override
    public void onSpaceMessageLoaded(CacheSpaceBase cacheSpaceBase, final String userId) {
        // The popup is cleared on every load and gets delete only for a logged-in user viewing a
        // non-pair message. For example, a pair message leaves the popup empty.
        if (cacheSpaceBase != null) {
            clearPopupItems();
            if (AccountManager.isLoggedIn()) {
                if (!cacheSpaceBase.isPairMessage()) {
                    // Delete is offered when the current user owns the message or equals the
                    // userId that was passed in.
                    if (TextUtils.equals(AccountManager.getUserId(), cacheSpaceBase.getOwner_id()) || (userId != null && TextUtils.equals(AccountManager.getUserId(), userId))) { // 我的主页我的消息
                        addPopupIconItem(R.id.id_delete, getString(R.string.delete),
                                R.drawable.ic_delete, 0);
                    }
                }
            }
        }
    }

    @Override
    protected void onCommentMenuBuild(CacheComment spaceSubComment, Integer selectedPosition, ArrayList<Integer> menuIds) {
        if (headView != null && headView.getPresenter() != null) {
            headView.getPresenter().getPublisher();
        }
    }

    @Override
    protected boolean canClickComment(CacheSpaceComment spaceSubComment) {
        // On a pair message, users other than the publisher cannot click comments; in every other
        // case the base rule decides.
        if (headView != null && headView.getPresenter() != null) {
            CacheSpaceBase spaceBase = headView.getPresenter().getPublisher();
            if (spaceBase != null) {
                if (spaceBase.isPairMessage() && !spaceBase.getPublisher()
                        .publisher_id.equals(AccountManager.getUserId()))
                    return false;
            }
        }
        return super.canClickComment(spaceSubComment);
    }

    /**
     * ActCampusSpaceChallenge and ActCampusSpaceDouble also use this provider, so changing its
     * model class affects all three screens.
     */
    public static class SpaceDetailPresenterProvider extends DetailPresenterImpl {
        @Override
        protected Class getModelClass() {
            return SpaceMessageCachePresenter.class;
        }
    }
}
