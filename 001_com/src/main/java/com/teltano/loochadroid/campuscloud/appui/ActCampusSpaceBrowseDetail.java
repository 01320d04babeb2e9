/*
 * Shows the detail of one space message with its comment bar, set up by intent extras for the
 * title, the home-space flag and whether the author block is shown. When the message arrives,
 * showSpaceInfo rebuilds the popup with a collection item and, where allowed, a delete item.
 * Delete asks for confirmation, calls UploadManager.deleteContents and closes the screen on
 * success. Replies are blocked on pair messages for anyone but the publisher, and data comes
 * through a MessageDetailPresenter2 processed by SpaceMessageCachePresenter.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MessageDetailPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.ui.view.DetailHeadBase;
import com.teltano.loochadroid.campuscloud.ui.view.SpaceBrowseDetailHeadView;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class ActCampusSpaceBrowseDetail extends ActSpaceMessageDetailBase {
    /**
     * Set from the is_home_space extra in onCreate and passed to the head view; it stays false
     * when the extra is absent.
     */
    protected boolean isHomeSpace = false;
    ProgressDialog progressDialog;
    /**
     * False hides the author info in the head view. It becomes false for space type 4 with message
     * type 1610, and the _show_flag extra overrides either value.
     */
    boolean showFlag = true;
    private SpaceBrowseDetailHeadView headView2;
    String spaceTitle;

    @Override
    protected BasePresenter createPresenter() {
        return createPresenter4();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so isHomeSpace, showFlag and spaceTitle are
        // already set if the base class builds the head view during its onCreate.
        Intent intent = getIntent();
        String title = getString(R.string.str_space_message_detail);
        if(intent!=null){
            if(intent.hasExtra("is_home_space")){
                isHomeSpace = intent.getBooleanExtra("is_home_space",true);
            }
            String spaceType = intent.getStringExtra("space_type");
            String messageType = intent.getStringExtra("message_type");
            // Later checks win. For example, space_type "4" and message_type "1610" with no other
            // extras give the strategy title and no author info, a title extra replaces that
            // title, and _show_flag true brings the author info back.
            if(TextUtils.equals(String.valueOf(4),spaceType)&&TextUtils.equals(String.valueOf(1610),messageType)){
                showFlag = false;
                title = getString(R.string.str_school_strategy);
            }
            if(intent.hasExtra("title")){
                title = intent.getStringExtra("title");
            }
            if(intent.hasExtra("_show_flag")){
                showFlag = intent.getBooleanExtra("_show_flag",true);
            }
            if(intent.hasExtra("space_title")){
                spaceTitle = intent.getStringExtra("space_title");
            }
        }
        super.onCreate(savedInstanceState);
        setTitleText(title);
        showCommentBar();
    }

    @Override
    public void onItemSelected(int itemId) {
        if(itemId==R.id.id_delete){
            new CustomDialog.Builder(this)
                    .setTextContentRes(R.string.sure_to_delete_posted_message)
                    .setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cache-data loader is destroyed first, so its callbacks stop for
                            // content that is being deleted.
                            getSupportLoaderManager().destroyLoader(R.id.id_cache_data);
                            CacheSpaceBase cacheSpace = headView.getCacheSpace();
                            // With no loaded message, nothing is deleted and no progress dialog
                            // appears.
                            if (cacheSpace != null) {
                                List<Object> datas = new ArrayList<Object>();
                                datas.add(cacheSpace);
                                progressDialog = new CustomProgressDialog(ActCampusSpaceBrowseDetail.this);
                                progressDialog.setMessage(getString(R.string.str_process_now));
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();
                                UploadManager.getInstance().deleteContents(datas, new EmptyStatusListener() {
                                    @Override
                                    public void onResult(final int result) {
                                        // Posting through headView runs the result handling on the
                                        // UI thread, whatever thread delivers the result.
                                        headView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The field is cleared after dismissing, so a later
                                                // result finds null and does not dismiss again.
                                                if(progressDialog!=null){
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                }
                                                // A result of 0 shows success and closes the screen,
                                                // -1 leaves the screen with no toast, and any other
                                                // code shows the failure toast.
                                                if (result == 0) {
                                                    ToastHelper.showToastWithDuration(ActCampusSpaceBrowseDetail.this, R.string.delete_success, Toast.LENGTH_SHORT, 1);
                                                    finish();
                                                } else {
                                                    if(result!=-1)
                                                        ToastHelper.showToastWithDuration(ActCampusSpaceBrowseDetail.this, R.string.delete_fail, Toast.LENGTH_SHORT, 1);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    })
                    .setNegativeButtonRes(R.string.cancel,null)
                    .build().show();
        }else if(itemId==R.id.id_collection){
            findViews().dismiss();
        }
    }

    protected ListPresenter2 createPresenter4() {
        return new ActCampusSpaceBrowseDetail.BrowseDetailPresenterHolder();
    }

    @Override
    protected DetailHeadBase createHeadView() {
        // Reads isHomeSpace, showFlag and spaceTitle, so it relies on onCreate having set them;
        // the campus title appears only when the author info is hidden and spaceTitle is
        // non-empty.
        headView2 =new SpaceBrowseDetailHeadView(this);
        headView2.setHome(isHomeSpace);
        if(!showFlag){
            headView2.hideUserInfo();
            if(!TextUtils.isEmpty(spaceTitle)){
                headView2.showCampusTitle(spaceTitle);
            }
        }
        return headView2;
    }

    @Override
    public void showSpaceInfo(CacheSpaceBase cacheSpace, String url) {
        if(cacheSpace!=null) {
            // Items are cleared first, so repeated calls do not stack duplicates, and a logged-out
            // user ends with an empty popup.
            clearPopupItems();
            if(LoochaCookie.isLoggedIn()){
                // When logged in, the collection item is always added; only its label depends on
                // isCollected.
                if(findViews().isCollected(cacheSpace.getMessage_id())){
                    addPopupStyledItem(R.id.id_collection,getString(R.string.str_collected), R.drawable.ic_collection, 0, -1, true);
                }else {
                    addPopupStyledItem(R.id.id_collection,getString(R.string.str_collection), R.drawable.ic_collection, 0, -1, true);
                }
                if(!cacheSpace.isPairMessage()){
                    // Delete appears when the user owns the message or when url equals the user
                    // id. For example, owner "7", user "9" and url "9" still get delete.
                    if(TextUtils.equals(LoochaCookie.getLoochaUserId(), cacheSpace.getOwner_id())||(url!=null&&TextUtils.equals(LoochaCookie.getLoochaUserId(),url))){
                        addPopupIconItem(R.id.id_delete, getString(R.string.delete),R.drawable.ic_delete, 0);
                    }else if(cacheSpace instanceof CacheSpaceMessage){
                        String owner_id = ((CacheSpaceMessage)cacheSpace).shareInfo.ownerId;
                        // A share-type message gets a delete item only when the current user is its
                        // share owner.
                        if(TextUtils.equals(LoochaCookie.getLoochaUserId(),owner_id)&&((CacheSpaceMessage)cacheSpace).isTypeShare()){
                            addPopupIconItem(R.id.id_delete, getString(R.string.delete),R.drawable.ic_delete, 0);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void buildCommentMenu(CacheComment comment, Integer countInPage, ArrayList<Integer> menuIds) {
        if (headView != null && headView.getPresenter() != null) {
            headView.getCacheSpace();
        }
    }

    @Override
    protected boolean canReply(CacheSpaceComment comment) {
        // Reply is refused only for a pair message whose publisher is not the current user; every
        // other case, including a missing head view or message, uses the base rule.
        if(headView!=null &&headView.getPresenter()!=null){
            CacheSpaceBase cacheSpaceBase = headView.getCacheSpace();
            if(cacheSpaceBase!=null&& cacheSpaceBase.isPairMessage()&&!cacheSpaceBase.getPublisher().publisher_id.equals(LoochaCookie.getLoochaUserId())){
                return false;
            }
        }
        return super.canReply(comment);
    }

    /**
     * Same shape as the signature screen's holder, but it returns SpaceMessageCachePresenter as
     * the processor class.
     */
    static class BrowseDetailPresenterHolder extends MessageDetailPresenter2{
        @Override
        protected Class getProcessorClass() {
            return SpaceMessageCachePresenter.class;
        }
    }

}
