/*
 * Shows the images of space messages in a pager, with deletion and an optional custom foot bar.
 * MessageListPresenter3 is the main presenter, and when the foot bar exists its presenter is added
 * as a sub-presenter. Paging looks up the message whose id matches the page label and shows it in
 * the foot bar. onValue refreshes a pager item from a message's image content. Deletion, from the
 * header icon or the menu, goes through one reused confirmation dialog.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceBasePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpacePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MessageListPresenter3;
import com.teltano.loochadroid.campuscloud.ui.view.PhotoGalleryFootBarForSpaceMessage;
import com.teltano.loochadroid.c.NameAliasPair;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.ActPhotoGallery;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActPhotoGalleryForSpaceMessage extends ActPhotoGallery implements SpacePresenter.SpaceValueCallback,
        PhotoGalleryFootBarForSpaceMessage.DownloadImageClickListener {
    private CustomDialog deleteDialog;
    PhotoGalleryFootBarForSpaceMessage footBar;
    private MessageListPresenter3 presenter4;
    private boolean customFootBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read with a default of true before the base onCreate runs; initWindowState branches on
        // it.
        customFootBar = getIntent().getBooleanExtra("need_custom_foot_bar", true);
        super.onCreate(savedInstanceState);
        // The header icon stays hidden until showPage(1) turns it into the delete button.
        if (headRightArea != null) {
            headRightArea.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPageName() {
        return "P_24_5";
    }

    @Override
    public void attachPresenter() {
        presenter4 = new MessageListPresenter3();
        setPresenter2(presenter4);
        // The foot bar's presenter is attached only if initWindowState has already created the
        // bar.
        if (footBar != null) {
            this.getPresenter().addSubPresenter(footBar.getPresenter());
        }
    }

    @Override
    public void showPage(int page) {
        // Only page 1 shows the delete icon; other values leave the header untouched.
        if (page == 1) {
            headRightArea.setImageResource(R.drawable.ic_delete);
            headRightArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_right_area) {
            StatisticsAgentUtil.onEvent(this, "E_24_5_4");//版块消息单个页面,查看图片界面删除按钮
            // The header icon and the id_delete menu item both open the same delete confirmation.
            shareCurrentImage();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemSelected(int menuId) {
        switch (menuId) {
            case R.id.id_delete:
                StatisticsAgentUtil.onEvent(this, "E_24_5_4");//版块消息单个页面,查看图片界面删除按钮
                shareCurrentImage();
                break;
        }
    }

    private void shareCurrentImage() {
        // The dialog is built once; its confirm action reads the pager's current item when
        // clicked, so it removes whichever image is then showing.
        if (deleteDialog == null) {
            deleteDialog = new CustomDialog.Builder(this).setTextContentRes(R.string.tips_delete_photo).setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getPresenter().removeMessage(viewPager.getCurrentItem());
                }
            }).setNegativeButtonRes(R.string.cancel, null).build();
        }
        deleteDialog.show();
    }

    @Override
    protected void updateBottomBar(int position) {

        if (footBar != null) {
            NameAliasPair pair = adapter.getItem(position);
            // Download is hidden for pages whose pair has aliasDisabled set.
            footBar.setDownLoadVisiable(pair.aliasDisabled ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void initWindowState() {
        if (customFootBar) {
            // The custom foot bar starts hidden and receives both the space-detail and download
            // listeners from this activity.
            footBar = new PhotoGalleryFootBarForSpaceMessage(this);
            footBar.setOnLoadSpaceDetailListener(this);
            this.setCustomFootBar(footBar);
            hideFootBar();
            footBar.setOnDownloadImageClickListener(this);
        } else {
            super.initWindowState();
        }
    }

    @Override
    public void onDownloadClicked() {
        downloadCurrentImage();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The current pager item is looked up again; a missing pair or foot bar ends the update.
        NameAliasPair pair = adapter.getItem(viewPager.getCurrentItem());
        if (pair == null || footBar == null) {
            return;
        }
        // Linear scan for the message whose id equals the pair label; the first match is shown,
        // and no match leaves the foot bar as it was.
        for (CacheSpaceBase message : presenter4.getMessages()) {
            if (message.getMessage_id().equals(pair.label)) {
                ((SpaceBasePresenter) footBar.getPresenter()).showSpace(message);
                break;
            }
        }

    }

    @Override
    public void onValue(final CacheSpaceBase object) {
        // Posting to the pager runs the adapter update on the main thread.
        viewPager.post(new Runnable() {

            @Override
            public void run() {
                MessageContent messageContent = object.getMessage_content();
                if (null != messageContent) {
                    // Only content of type 7 with a SyncFile base updates the item, and the last
                    // argument is true when the base type equals the string "5".
                    MContent imgContent = messageContent.getMContentByType(7);
                    if (null != imgContent) {
                        SyncFile base = (SyncFile) imgContent.getBase();
                        if (base != null) {
                            adapter.updateItem(base.uri, base.sub_uri, object.getMessage_id(), String.valueOf(5).equals(base.type));
                        }
                    }
                }
            }
        });
    }
}
