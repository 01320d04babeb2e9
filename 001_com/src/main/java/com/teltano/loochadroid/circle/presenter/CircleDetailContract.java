package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.GroupMembersView;
import com.teltano.mvp.presenter.Presenter;

/**
 * The detail of a circle: its rows, its join type and whether its messages are received.
 */
public interface CircleDetailContract<V extends GroupMembersView> extends Presenter<V> {
    void handleClick(int id);

    void setCircleType(int type);

    void setReceiveMsg(int receiveMsg);
}
