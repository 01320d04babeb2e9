/*
 * Lists nearby users in a pull-to-refresh list with pulling disabled, filtered by a gender the
 * user can switch from a title icon. The presenter supplies the list through showNearbyList and
 * the current gender through updateGender. The activity also listens for an
 * AddFriendWithVoiceDialog closing and sends the friend request it collected.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NearbyUserPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.NearbyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbyUserView;
import com.teltano.loochadroid.campuscloud.ui.adapter.SearchFriendCommonAdapter;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;

import java.util.List;

public class ActNearbyUser extends ActSlidingPullToRefreshListView<NearbyUserPresenter<NearbyUserView>, ListView> implements DialogInterface.OnDismissListener, NearbyUserView {
    private SearchFriendCommonAdapter adapter;
    private AddFriendWithVoiceDialog voiceDialog;
    /**
     * Gender filter, 1 or 2, starting at 2; any other value shows no title icon.
     */
    private int gender = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.nearby_person);
        setPresenter(new NearbyPresenter());
    }

    @Override
    public String getPageName() {
        return "P_26_5";
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        // The adapter is created here, so showNearbyList relies on this having run first. The
        // divider is transparent with zero height so rows sit directly against each other.
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.id_list);
        listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
        listView.getRefreshableView().setDividerHeight(0);
        adapter = new SearchFriendCommonAdapter<>(this);
        listView.getRefreshableView().setAdapter(adapter);
        return listView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_nearby_user;
    }

    @Override
    public void showNearbyList(List<UserNearBy> nearByList, boolean refresh) {
        adapter.setItems(nearByList, refresh);
    }

    @Override
    public void updateGender(int gender) {
        // Popup items are cleared first so only one icon shows: 1 shows the man icon and 2 the
        // woman icon.
        clearPopupItems();
        this.gender = gender;
        if (gender == 1) {
            addPopupIconItem(R.id.id_gender_man, "", R.drawable.ic_pop_gender_man, 0);
        } else if (gender == 2) {
            addPopupIconItem(R.id.id_gender_woman, "", R.drawable.ic_pop_gender_woman, 0);
        }
    }

    @Override
    public void onItemSelected(int id) {
        // Tapping the icon flips the filter: the man icon sets gender 2 and the woman icon sets 1,
        // and the presenter is told before the icon is redrawn.
        switch (id) {
            case R.id.id_gender_man: {
                gender = 2;
                getPresenter().setGender(gender);
                updateGender(gender);
            }
            break;
            case R.id.id_gender_woman: {
                gender = 1;
                getPresenter().setGender(gender);
                updateGender(gender);
            }
            break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only AddFriendWithVoiceDialog results trigger anything: code 1 sends the message and
        // recordings with false, code 3 sends them with true, and any other code sends nothing.
        if (dialog instanceof AddFriendWithVoiceDialog) {
            voiceDialog = (AddFriendWithVoiceDialog) dialog;
            switch (voiceDialog.getResultCode()) {
                case 1: {
                    getPresenter().sendFriendRequest(voiceDialog.getMessage(), voiceDialog.getRecordings(), false);
                    break;
                }
                case 3: {
                    getPresenter().sendFriendRequest(voiceDialog.getMessage(), voiceDialog.getRecordings(), true);
                    break;
                }
            }
        }
    }
}
