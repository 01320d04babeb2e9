/*
 * Builds a screen that lists red package records below a header inflated from a layout, keeping
 * the header's avatar, message, wallet-sum and count views as fields. The base activity's hooks
 * are overridden to supply the body layout, the refresh mode and the list view. onCreate sets the
 * title and attaches the presenter behind the RedPackageRecordView interface.
 */
package com.teltano.loochadroid.college.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.view.RedPackageRecordView;
import com.teltano.loochadroid.college.mvp.presenter.RedPackageRecordPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.RedPackageRecordPresenterImpl;

public class ActRedPackageRecord extends ActSlidingPullToRefreshListView<RedPackageRecordPresenter<RedPackageRecordView>, ListView> implements View.OnClickListener, RedPackageRecordView {

    /**
     * Header views, assigned only in createRefreshView, so they are null until that hook has run.
     */
    private UserAvatarView avatarView;
    private TextView messageView;
    private TextView messageView2;
    private TextView messageView3;
    private TextView walletSumView;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.red_package_record);
        attachPresenter(new RedPackageRecordPresenterImpl());
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // DISABLED turns off both pull directions, so the list neither refreshes nor loads more by
        // gesture.
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        // The list comes from the layout given by getBodyLayout, so that layout must hold id_list
        // as a PullToRefreshListView or the cast fails.
        PullToRefreshListView refreshView = (PullToRefreshListView) findViewById(R.id.id_list);
        // Inflated with a null parent, so layout params on the header's root are not applied; the
        // view is attached below through addHeaderView instead.
        View headerView = getLayoutInflater().inflate(R.layout.layout_red_package_for_group_head_small_avatar,null);
        avatarView = (UserAvatarView)headerView.findViewById(R.id.id_avatar);
        messageView = (TextView)headerView.findViewById(R.id.id_red_package_message);
        messageView2 = (TextView)headerView.findViewById(R.id.id_red_package_message_2);
        messageView3 = (TextView)headerView.findViewById(R.id.id_red_package_message_3);
        walletSumView = (TextView)headerView.findViewById(R.id.id_my_wallet_sum);
        countView = (TextView)headerView.findViewById(R.id.id_count);
        // Of the header's text lines, only the third message line and the wallet sum stay visible
        // here, next to the avatar.
        messageView.setVisibility(View.GONE);
        messageView2.setVisibility(View.GONE);
        countView.setVisibility(View.GONE);
        // Added to the inner ListView, so the header scrolls with the records and sits above the
        // first one.
        refreshView.getRefreshableView().addHeaderView(headerView);
        return refreshView;
    }

    @Override
    protected int getBodyLayout() {
        return R.layout.layout_new_friends_list;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void loadRecords(Cursor cursor, boolean clearData) {

    }
}
