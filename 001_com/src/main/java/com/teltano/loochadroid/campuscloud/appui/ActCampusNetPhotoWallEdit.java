/*
 * Screen for editing a photo wall: a pull-to-refresh grid of CacheSpaceMessage items whose
 * contents a CacheUploadPresenter pushes in through the CacheListView callbacks. Each callback
 * hands its data straight to the one adapter created in createPullRefreshView. The presenter can
 * replace the list, prepend one item, remove one by a string key, and set the owner id and upload
 * source on the adapter. It also shows or hides a shared spinner dialog around uploads.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CacheListPresenterContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CacheUploadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CacheListView;
import com.teltano.loochadroid.ui.adapter.AdapterCampusNetEditPhotoWall;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;

import java.util.List;

/**
 * Both flags are set, so this screen demands a logged-in, identified user.
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusNetPhotoWallEdit extends ActSlidingPullToRefreshBase<CacheListPresenterContract<CacheListView<List<CacheSpaceMessage>>>, GridView> implements CacheListView<List<CacheSpaceMessage>> {

    private AdapterCampusNetEditPhotoWall adapter;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title stays null when there is no intent or no "title" extra, and the default string
        // resource is used instead.
        String title = null;
        Intent intent = getIntent();
        if(intent!=null){
            if(intent.hasExtra("title")){
                title = intent.getStringExtra("title");
            }
        }
        // The title is captured before super.onCreate and applied only after it, together with the
        // presenter.
        super.onCreate(savedInstanceState);
        setPresenter(new CacheUploadPresenter());
        // TextUtils.isEmpty counts both null and "" as empty, so an empty "title" extra also falls
        // back to the default title.
        if(!TextUtils.isEmpty(title)){
            setTitleText((CharSequence)title);
        }else{
            setTitleResource(R.string.profile_edit_photo_wall_titled);
        }
    }
    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // The pull gesture is accepted only at the end (bottom) of the grid, not at the top.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<GridView> createPullRefreshView() {
        // The body layout from getBodyLayoutId must contain id_grid as a PullToRefreshGridView, or
        // this cast fails.
        PullToRefreshGridView pullToRefreshListView = (PullToRefreshGridView)findViewById(R.id.id_grid);
        // Every view callback below writes to the adapter created here.
        adapter = new AdapterCampusNetEditPhotoWall(this);
        pullToRefreshListView.setAdapter(adapter);
        return pullToRefreshListView;
    }

    @Override
    public void setUserId(String result) {
        adapter.setOwner(result);
    }

    @Override
    public void setTemplateId(int position) {
        adapter.setUploadSource(position);
    }

    /**
     * The dialog is built lazily on first use and then reused, so showUploadProgress and
     * hideUploadProgress act on the same instance.
     */
    protected CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(LoochaApplication.getInstance().getString(R.string.sending_sms_now));
        }
        return progressDialog;
    }
    @Override
    public void showUploadProgress() {
        getProgressDialog().show();
    }

    @Override
    public void hideUploadProgress() {
        getProgressDialog().dismiss();
    }

    @Override
    public void addItem(Object message) {
        // Objects of any other type are dropped without effect.
        if (!(message instanceof CacheSpaceMessage)) {
            return;
        }
        // A single new message is added at the front of the grid, not appended at the end.
        adapter.prependMessage((CacheSpaceMessage) message);
    }

    @Override
    public void removeItem(String message) {
        // The message to remove is identified by a String, not by the message object.
        adapter.removeMessage(message);
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_activities_users;
    }

    @Override
    public void setItems(List<CacheSpaceMessage> messages, boolean reLoad) {
        // The reLoad flag goes to the adapter unchanged along with the list.
        adapter.updateMessages(messages,reLoad);
    }

}
