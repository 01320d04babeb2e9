/*
 * Shows a group chat room's QR code together with the room's name and avatar. The presenter
 * supplies the QR bitmap through setAvatar and the room through setChatRoom. The three popup text
 * items are routed to the presenter's start, stop and reset calls in onItemSelected.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatRoomDetailView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.QRCodeSharePresenter;

public class ActGroupChatRoomQrCode extends ActSlidingBase<ActionPresenter<ChatRoomDetailView>> implements ChatRoomDetailView{

    private TextView nameView;
    private UserAvatarView avatarView;
    private ImageView qrImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_group_chats_room_qrcode);
        setPresenter(new QRCodeSharePresenter());
        setTitleResource(R.string.group_chat_qrcode);
        initViews();
    }

    private void initViews() {
        qrImage = (ImageView) findViewById(R.id.id_my_qr_code);
        nameView = (TextView) findViewById(R.id.id_name);
        avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
        // This default picture stays in place until setChatRoom receives a non-null room.
        avatarView.setDefaultImage(R.drawable.ic_chat_room_default);
        addPopupTextItem(R.id.id_share,getString(R.string.share_qr_code));
        addPopupTextItem(R.id.id_save,getString(R.string.save_qr_code));
        addPopupTextItem(R.id.id_scan,getString(R.string.scan_qr_code));
    }
    @Override
    public void setAvatar(Bitmap avatar) {
        // The bitmap received through setAvatar goes into the QR image view, not into avatarView.
        qrImage.setImageBitmap(avatar);
    }

    @Override
    public void setChatRoom(CacheChatRoom chatRoom) {
        // A null room leaves the name text and the default avatar as they were.
        if(chatRoom != null){
            nameView.setText(chatRoom.getDisplayName());
            avatarView.setAvatar(chatRoom.avatar);
        }
    }

    @Override
    public void onItemSelected(int id) {
        // Share calls start, save calls stop and scan calls reset; any other id is ignored.
        switch (id){
            case R.id.id_save:
                getPresenter().stop();
                break;
            case R.id.id_scan:
                getPresenter().reset();
                break;
            case R.id.id_share:
                getPresenter().start();
                break;
        }
    }
}
