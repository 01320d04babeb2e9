/*
 * Full-screen group space page, driven by a GroupDetailPresenter and backed by a GroupSpaceView.
 * It follows the same pattern as the members page: a null group from the presenter closes the
 * page. Any other group is bound to the view, and the view's presenter is linked as a
 * sub-presenter and started. It also adds a popup action for publishing and sends popup selections
 * back to the presenter, either to open the group detail or to open the message editor.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupDetailContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageActionView;
import com.teltano.loochadroid.ui.controls.GroupSpaceView;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActCampusNewGroupSpace extends ActSlidingBase<GroupDetailContract<SpaceMessageActionView>> implements View.OnClickListener, SpaceMessageActionView {

    private GroupSpaceView spaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title here is a fixed string resource, not the group name.
        setTitleText(getString(R.string.str_group_space_title));
        if (spaceView == null) {
            spaceView = new GroupSpaceView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            spaceView.setLayoutParams(lp);
        }
        setBody(spaceView);
        setPresenter(new GroupDetailPresenter());
    }

    @Override
    public String getPageId() {
        return "P_15_17";
    }

    @Override
    public int getThemeResId() {
        return R.style.WhiteBgTheme;
    }

    @Override
    public void showGroup(CacheGroup group) {
        if (group == null) {
            finish();
        } else {
            // The publish popup item is added only once a non-null group has arrived, so the
            // action cannot appear before the group loads.
            addPopupIconItem(R.id.id_publish_more, "", R.drawable.ic_switch_camera, 0);

            bindGroupView(group);
        }
    }

    @Override
    public void showSpaceMessage(CacheSpaceMessage spaceMessage) {

    }

    @Override
    public void setTabIndex(int count) {

    }

    @Override
    public void removeSpaceMessage(CacheSpaceMessage spaceMessage) {

    }

    @Override
    public void onItemSelected(int viewId) {
        // Only two ids are handled, and any other selected id is ignored.
        if (viewId == R.id.id_profile) {
            // A statistics event is logged before the group detail is opened.
            StatisticsAgentUtil.onEvent(this,"E_15_12_1");
            getPresenter().openGroupDetail();
        } else if (viewId == R.id.id_publish_more) {
            getPresenter().openMessageEditor();
        }
    }

    private void bindGroupView(CacheGroup group) {
        if (spaceView != null) {
            spaceView.setGroup(group);
            // If the page has no presenter, the view's presenter still gets onStart but is not
            // linked as a sub-presenter.
            if (getPresenter() != null)
                getPresenter().addSubPresenter(spaceView.getPresenter());
            spaceView.getPresenter().onStart();
        }
    }

    @Override
    public void onClick(View v) {
        // The view id goes to the presenter unchanged as a tab click.
        getPresenter().onTabClick(v.getId());
    }


}
