/*
 * Builds and sends a post from the editor screen, either into an existing space element or under a
 * chosen tag. loadIntent fills cacheElement, homeMenu and the view flags from the launching
 * intent, and onActivityResult replaces homeMenu after openTagSelector returns. publish checks the
 * items, may pause on a mobile-data dialog that calls publish again with the same items, then
 * queues the upload with UploadManager and finishes the activity. The submitting flag blocks a
 * second publish while one is running, and every early return sets it back to true.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSelectTagForEditor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IEditorPublishPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.EditorPublishView;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.SendEvent;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.LocalFileManager;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表编辑内容的presenter
 */
public class EditorPublishPresenter extends BasePresenter2<EditorPublishView> implements IEditorPublishPresenter<EditorPublishView> {

    protected CacheSpaceBase cacheElement = null;
    protected CacheHomeMenu homeMenu;
    private CustomDialog dialog;
    /*是否选择加到主页*/
    private boolean choiceForHome = false;
    /*是否隐藏选择标签*/
    private boolean hideSelectTag = false;
    private boolean needJump = true;
    private boolean trafficConfirmed;
    /* 传入进来的Editor类型 */
    private String selectType;
    /*是否允许提交*/
    private boolean submitting = true;

    @Override
    public void initUIData() {
        super.initUIData();
        loadIntent();
        // The home option is offered only when an element was passed in, its uploadInfo is already
        // marked for home, and its owner is the logged-in user.
        boolean isForHome = cacheElement != null && cacheElement.uploadInfo.isForHome;
        boolean isMine = cacheElement != null && LoochaCookie.getLoochaUserId().equals(cacheElement.getOwner_id());
        getView().setForHomeOption(isForHome && isMine, choiceForHome);
    }

    protected void loadIntent() {
        Intent intent = getContext().getIntent();
        if (intent != null) {
            // Null when the extra is absent; the block below then tries to build an element from
            // separate extras.
            cacheElement = (CacheSpaceBase) intent.getSerializableExtra("cache_element");
            choiceForHome = intent.getBooleanExtra("choice_for_home", false);
            try {
                // The same "select_type" key is also read as an int below; Bundle typed getters
                // return the default on a type mismatch, so only one of the two reads can see the
                // stored value.
                selectType = intent.getStringExtra("select_type");
            } catch (Exception  e) {
                e.printStackTrace();
            }
            // A select type of "2" always turns off the home choice, even when the intent asked
            // for it.
            if(!TextUtils.isEmpty(selectType) && TextUtils.equals(selectType,String.valueOf(2))){
                choiceForHome = false;
            }
            if (cacheElement == null) {
                String space_type = intent.getStringExtra("space_type");
                String message_type = intent.getStringExtra("message_type");
                String owner_id = intent.getStringExtra("owner_id");
                boolean for_homepage = intent.getBooleanExtra("for_homepage", true);
                // An element is built only when all three strings are present; Integer.parseInt
                // throws NumberFormatException if the space or message type is not numeric.
                if (space_type != null && message_type != null && owner_id != null) {
                    cacheElement = new CacheSpaceMessage(for_homepage);
                    cacheElement.setSpace_type(Integer.parseInt(space_type));
                    cacheElement.setMessage_type(Integer.parseInt(message_type));
                    cacheElement.setOwner_id(owner_id);
                }
            }
            homeMenu = (CacheHomeMenu) intent.getSerializableExtra("cache_menu");
            // Falls back to a tag id and name pair; both must be non-empty or homeMenu stays null.
            if (homeMenu == null && intent.hasExtra("cache_menu_id") && intent.hasExtra("cache_menu_name")) {
                String tagId = intent.getStringExtra("cache_menu_id");
                String tagName = intent.getStringExtra("cache_menu_name");
                if (!TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(tagName)) {
                    homeMenu = new CacheHomeMenu(ConvertUtil.stringToLong(tagId), tagName);
                }
            }
            if (homeMenu != null) {
                getView().setTagName(homeMenu.name);
            }
            hideSelectTag = intent.getBooleanExtra("hide_select_tag", false);
            getView().setSelectTagHidden(hideSelectTag);
            //need_jump不传的时候，默认与hide_select_tag相反
            needJump = intent.getBooleanExtra("need_jump", !hideSelectTag);
            try {
                int selectType = intent.getIntExtra("select_type", 3);
                // 3 (also the default when the extra is missing) shows the plain editor, 4 the
                // reward editor, 5 the ticket editor; any other value leaves the view as it is.
                switch (selectType){
                    case 3:
                        getView().showDefaultEditor();
                        break;
                    case 4:
                        getView().showRewardEditor();
                        break;
                    case 5:
                        getView().showTicketEditor();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that loadIntent reads from the intent.
        outState.putBoolean("choice_for_home", choiceForHome);
        if (cacheElement != null) {
            outState.putSerializable("cache_element", cacheElement);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //92: 选择标签的请求码
        if(requestCode == 92 && resultCode == Activity.RESULT_OK){
            // The tag picker returns the chosen tag under "cache_element"; a null tag resets the
            // label to the select prompt.
            homeMenu = (CacheHomeMenu) data.getSerializableExtra("cache_element");
            if(homeMenu != null){
                getView().setTagName(homeMenu.name);
            }else{
                getView().setTagName(getContext().getString(R.string.str_click_select_ba));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setForHome(boolean isForHome) {
        // Does nothing when no element was passed in, so posts made under a tag alone ignore this
        // choice.
        if (cacheElement != null) {
            cacheElement.uploadInfo.isForHome = isForHome;
        }
    }

    @Override
    public void openTagSelector() {
        Intent intent = new Intent(getContext(), ActSelectTagForEditor.class);
        CampusActivityManager.launchIntentForResult(getContext(), intent, 92);
    }

    @Override
    public void publish(final List<Object> items) {
        // Without an element a tag is required, and tags 3004 and 3006 are refused here; for
        // example a null element with tag 3006 shows the change-tag toast and returns.
        if(cacheElement == null){
            if(homeMenu == null){
                ToastUtil.showToast(getContext(), R.string.str_please_select_tag, 0, 1);
                return;
            }
            if(homeMenu.id == 3004 || homeMenu.id == 3006){
                ToastUtil.showToast(getContext(), R.string.str_change_select_tag, 0, 1);
                return;
            }
        }
        // Re-entry guard: false means a publish is in progress, so a second tap returns here.
        if (!submitting) return;
        submitting = false;

        if (!NetworkUtils.isNetworkConnected(getContext())) {
            SystemUtil.showShortToast(getContext().getString(R.string.network_unavailable_cannot_write));
            submitting = true;
            return;
        }


        // An empty list, or a list holding only one String that is null or empty, is refused; any
        // other mix of items passes this check.
        boolean empty = true;
        if (items.isEmpty()) {
            ToastUtil.showToast(getContext(), R.string.mood_cannot_empty, 0, 1);
            submitting = true;
            return;
        } else if (items.size() == 1 && (items.get(0) instanceof String)) {
            if (items.get(0) != null && !TextUtils.isEmpty(((String) items.get(0)))) {
                empty = false;
            }
            if (empty) {
                ToastUtil.showToast(getContext(), R.string.mood_cannot_empty, 0, 1);
                submitting = true;
                return;
            }
        }

        boolean hasImage = false;
        boolean hasVideo = false;
        List<String> imageUrls = new ArrayList<String>();
        for (Object item : items) {
            if (item instanceof CacheFile) {
                CacheFile cacheFile = (CacheFile) item;
                int type = ConvertUtil.stringToInt(cacheFile.syncFile.type);
                // Once true, each flag stays true. Types 3 and 5 count as image and only 5 counts
                // as video, so file types [3, 5] give hasImage true after the first file and
                // hasVideo true after the second.
                hasImage = hasImage == false ? (type == 3 || type == 5) == true ? true : false : true;
                hasVideo = hasVideo == false ? type == 5 ? true : false : true;
                // The local path of every CacheFile is collected, whatever its type.
                imageUrls.add(cacheFile.localPath);
            }
        }
        // At least one file of type 3 or 5 is required.
        if (hasImage == false) {
            ToastUtil.showToast(getContext(), R.string.str_cannot_empty_image, 0, 1);
            submitting = true;
            return;
        }

        // Tag 3006 also needs a video file.
        if (null != homeMenu && (homeMenu.id == 3006) && !hasVideo) {
            ToastUtil.showToast(getContext(), R.string.str_cannot_empty_video, 0, 1);
            submitting = true;
            return;
        }

        // 移动网络下提示用户是否消耗流量
        if (hasVideo && !trafficConfirmed && NetworkUtils.isMobileConnected(getContext())) {
            trafficConfirmed = false;
            submitting = true;
            if (null == dialog) {
                // The dialog is built once and reused. setTag below replaces the items on each
                // show, and onClick reads them back from the dialog.
                dialog = new CustomDialog.Builder(getContext())
                        .setTitle(R.string.alert_title)
                        .setMessage(R.string.live_traffic_remind_dialog_4)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                trafficConfirmed = true;
                                publish((List<Object>) EditorPublishPresenter.this.dialog.getTag());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            }
            dialog.setTag(items);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return;
        }
        // Paths are registered only after every check and the traffic prompt have passed.
        LocalFileManager.getInstance().addLocalPaths(imageUrls);

        // Only the first CacheFile in the list decides containVideo, because the loop breaks after
        // it.
        boolean containVideo = false;
        for (Object item : items) {
            if (item instanceof CacheFile) {
                CacheFile cacheFile = (CacheFile) item;
                containVideo = ConvertUtil.stringToInt(cacheFile.syncFile.type) == 5 ? true : false;
                break;
            }
        }
        if (containVideo && !trafficConfirmed) {
            if (NetworkUtils.isMobileConnected(getContext())) {
                // 提示用户是否消耗流量
                trafficConfirmed = false;
                submitting = true;
                if (null == dialog) {
                    dialog = new CustomDialog.Builder(getContext())
                            .setTitle(R.string.alert_title)
                            .setMessage(R.string.live_traffic_remind_dialog_4)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    trafficConfirmed = true;
                                    publish((List<Object>) EditorPublishPresenter.this.dialog.getTag());
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create();
                }
                dialog.setTag(items);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return;
            }
        }

        // Status -1 is broadcast before the send is queued; the listener below broadcasts 0 on
        // success.
        Intent resendIntent = new Intent(BroadcastActions.resendMemedaMessageAction);
        resendIntent.putExtra("upload_status", -1);

        LoochaApplication.getInstance().sendBroadcast(resendIntent);
        // If cacheElement is null, the checks above guarantee homeMenu is set and is neither 3004
        // nor 3006, so that case always takes this branch and the else branch always gets a
        // non-null element. A set ordinary tag also wins over a passed-in element.
        if (null != homeMenu && (3004 != homeMenu.id) && (3006 != homeMenu.id)) {
            // This local variable hides the field; the field is not changed.
            CacheThemeDetail cacheElement = new CacheThemeDetail();

            cacheElement.tagId = homeMenu.id;
            cacheElement.template = 2;
            cacheElement.setMessage_type(17);
            UploadManager.getInstance().sendMessage(
                    cacheElement, items,
                    new EmptyStatusListener());
        } else {
            UploadManager.getInstance().sendMessage(cacheElement, items, new UploadListener() {

                @Override
                public void onResult(int uploadStatus) {
                    // Only status 0 is reported, by the broadcast and by a SendEvent(0) on the
                    // EventBus; other statuses are ignored.
                    if (0 == uploadStatus) {
                        Intent resendIntent = new Intent(BroadcastActions.resendMemedaMessageAction);
                        resendIntent.putExtra("upload_status", 0);
                        LoochaApplication.getInstance().sendBroadcast(resendIntent);
                        EventBus.getDefault().post(new SendEvent(0));
                    }
                }

                @Override
                public void onProgress(int startBackgroundTask) {
                    //onStart no op;
                }
            });
        }
        // Asks the tab logic to switch to the chosen tag, or to 3004 when no tag was chosen.
        if (needJump) {
            long tagId = homeMenu == null ? 3004L : homeMenu.id;
            EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id", String.valueOf(tagId)));
        }
        // The activity finishes right after the send is queued, without waiting for onResult.
        getContext().finish();
    }



}
