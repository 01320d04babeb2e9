/*
 * Activity that shows a group chat room's QR code image with the room's name and avatar, and
 * offers share, save and scan actions in a popup menu. The attached presenter pushes content in
 * through showQrCode and showRoom, and each popup choice goes back to the presenter through
 * onItemSelected. The screen itself holds no room state beyond its three views.
 */
package com.teltano.loochadroid.college.appui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.view.GroupChatRoomQrCodeView;
import com.teltano.loochadroid.college.mvp.presenter.GroupChatRoomQrCodePresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.GroupChatRoomQrCodePresenterImpl;

public class ActGroupChatRoomQrCode extends ActSlidingBase<GroupChatRoomQrCodePresenter<GroupChatRoomQrCodeView>>
        implements GroupChatRoomQrCodeView {

    private ImageView qrCodeImage;
    private TextView nameText;
    private UserAvatarView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The body layout must be set before initViews, because the view lookups there search this
        // layout.
        setBodyLayout(R.layout.layout_group_chats_room_qrcode);
        attachPresenter(new GroupChatRoomQrCodePresenterImpl());
        setTitleResource(R.string.group_chat_qrcode);
        initViews();
    }

    private void initViews() {
        qrCodeImage = (ImageView) findViewById(R.id.id_my_qr_code);
        nameText = (TextView) findViewById(R.id.id_name);
        avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
        // The default image stays visible until showRoom supplies an avatar.
        avatarView.setDefaultImage(R.drawable.ic_chat_room_default);
        // Each popup entry is keyed by a view id, and onItemSelected receives that id back.
        addPopupTextItem(R.id.id_share, getString(R.string.share_qr_code));
        addPopupTextItem(R.id.id_save, getString(R.string.save_qr_code));
        addPopupTextItem(R.id.id_scan, getString(R.string.scan_qr_code));
    }

    @Override
    public void showQrCode(Bitmap qrCode) {
        qrCodeImage.setImageBitmap(qrCode);
    }

    @Override
    public void showRoom(CacheChatRoom data) {
        // A null room leaves the name and avatar as they were.
        if (data != null) {
            nameText.setText(data.getDisplayName());
            avatarView.setAvatar(data.avatar);
        }
    }

    @Override
    public void onItemSelected(int resId) {
        // Ids other than the three popup entries are ignored.
        switch (resId) {
            case R.id.id_share:
                getPresenter().shareQrCode();
                break;
            case R.id.id_save:
                getPresenter().saveQrCode();
                break;
            case R.id.id_scan:
                getPresenter().scanQrCode();
                break;
        }
    }
}
