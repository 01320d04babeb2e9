/*
 * A group chat room screen built on ActChatBase. It supplies a GroupChatRoomPresenter (used as a
 * TabPresenter), a ChatSendPresenter for the editor, a ChatRoomMessageAdapter and the room's
 * send-editor layout. The presenter passes the room id, name, title and the jump menu item's
 * visibility through the CommentView2 callbacks. The groupId stored by setCommentId is the id that
 * the delete confirmation passes on.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.ChatRoomSendEditorView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TabPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatSendPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CommentView2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.ChatRoomMessageAdapter;
import com.teltano.loochadroid.ui.adapter.PersonalMessageAdapter;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.CommentBase;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.presenter.EditorPresenter;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActChatRoom extends ActChatBase<BasePresenter<CommentView2>, ChatRoomSendEditorView> implements CommentView2, EditorPresenter.PresenterListener {
    /**
     * Set by setCommentId; passed as a string to setMessageRead when the user confirms a delete.
     */
    long groupId;

    @Override
    protected BasePresenter createPresenter() {
        return createChatRoomPresenter();
    }

    @Override
    public CommentBase getCommentView() {
        return super.getSendEditor();
    }

    protected TabPresenter<CommentView2> createChatRoomPresenter() {
        return new GroupChatRoomPresenter();
    }
   @Override
   protected int getSendEditorLayoutId() {
      return R.layout.layout_chat_room_send_editor;
   }

    @Override
    protected EditorPresenter createEditorPresenter() {
        return new ChatSendPresenter();
    }

    @Override
    protected void setupMenu() {
    }

    @Override
    public String getPageId() {
        return "P_10_8";
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    @Override
    public void onItemSelected(int itemId) {
        // The head menu's items come here. Only the jump item is handled; the base delete action
        // is not reached from this menu.
        if(itemId == R.id.id_jump){
            ((TabPresenter<CommentView2>)getPresenter()).selectTab(itemId);
        }
    }

    @Override
    protected PersonalMessageAdapter createAdapter(ViewGroup viewGroup) {
        return new ChatRoomMessageAdapter(this,viewGroup);
    }

    @Override
    protected void onDeleteAll() {
        if (chatAdapter.getCount() <= 0) {
            ToastHelper.showTextToast(this,getString(R.string.str_no_chat_in_chatroom),Toast.LENGTH_SHORT);
        } else {
            new CustomDialog.Builder(this).setTextContentRes(R.string.confirm_del).setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).setMessageRead(String.valueOf(groupId),false);
                }
            }).setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).build().show();
        }
    }

    @Override
    public void setCommentId(long id) {
        sendEditor.setGroupId(id);
        groupId = id;
    }

    @Override
    public void setContent(String content) {
        sendEditor.setGroupName(content);
    }

    @Override
    public void insertComment(String comment, int selectFrom, int selectEnd) {
        if (TextUtils.isEmpty(comment)) {
            setTitleText("");
        } else {
            setTitleWithIcons(comment, selectFrom, selectEnd);
        }
    }

    @Override
    public void setCommentEnabled(boolean visible) {
       if(!visible){
          removePopupItem(R.id.id_jump);
       }else{
          addPopupIconItem(R.id.id_jump, null, R.drawable.ic_chat_room, 0);
       }

    }

}
