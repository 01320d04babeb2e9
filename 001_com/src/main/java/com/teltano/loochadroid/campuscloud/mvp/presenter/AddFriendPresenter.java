package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.model.server.AddressBookContact;
import java.util.ArrayList;

public interface AddFriendPresenter<V extends IView> extends BaseViewPresenter<V> {
    void inviteContact(final AddressBookContact contact);
    void queryContacts();
    void sendFriendRequest(String hint, java.util.ArrayList<Object> users, boolean isCloseFriend);
}
