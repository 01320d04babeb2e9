/*
 * View-bound presenter contract for chat room members: it loads them, changes one member's int
 * role by user id, removes one or bulk-adds cached members, and searches by nickname.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface ChatRoomMemberPresenter<V extends IView> extends BaseViewPresenter<V> {
    public void loadMembers();
    public void updateMemberRole(int role, String userId);
    public void removeMember(CacheChatRoomMember member);
    public void searchMember(String nick);
    public void addMembers(List<CacheChatRoomMember> members);
}
