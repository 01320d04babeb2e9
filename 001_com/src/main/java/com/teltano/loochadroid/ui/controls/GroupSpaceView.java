/*
 * A group space screen: a list, pullable from both ends, shows space messages through a
 * SpaceMessageAdapter fed by cursors from a GroupSpaceMessagePresenter, and an empty-state layout
 * is shown or hidden after each cursor. setGroup hands the group's id and type to the presenter,
 * visibility changes resume or pause it, and the publish and signup views both log a statistics
 * event and call the presenter's confirm.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ActionPairPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupSpaceMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorEmptyView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.adapter.SpaceMessageAdapter;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class GroupSpaceView extends PullToRefreshLayout<ActionPairPresenter<CursorEmptyView>, ListView> implements
	        View.OnClickListener, CursorEmptyView {
	/**
	 * Null until getPullToRefreshBase has run, which also limits when setGroup can set the user
	 * id.
	 */
	public SpaceMessageAdapter adapter;
	private View publishView;
	private View emptyView;
	private View signupView;

	public GroupSpaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GroupSpaceView(Context context, AttributeSet attribute) {
		super(context, attribute);
	}

	public GroupSpaceView(Context context) {
		super(context);
	}

    public void setGroup(CacheGroup group) {
        // The presenter receives the group's id and type as a pair, and the adapter receives the
        // manager's id.
        getPresenter().submitPair(group.id, group.type);
        if (adapter != null) {
            adapter.setUserId(group.managerId);
        }
}

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (ViewGroup.VISIBLE == visibility)
            getPresenter().onResume();
        else
            getPresenter().onPause();
    }

    @Override
    public void showCursor(Cursor cursor, boolean b) {
        // The flag is ignored; the empty view is updated after the swap so it reflects the new
        // cursor's count.
        adapter.changeCursor(cursor);
        updateEmptyView();
    }

    @Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

    @Override
    protected PullToRefreshBase<ListView> getPullToRefreshBase() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_loocha_base_list);
        // A zero cache color hint and no divider leave the rows drawn without separators.
        pullToRefreshListView.getRefreshableView().setCacheColorHint(0);
        pullToRefreshListView.getRefreshableView().setDividerHeight(0);
        pullToRefreshListView.getRefreshableView().setDivider(null);
        publishView = findViewById(R.id.id_group_publish_l);
        emptyView = findViewById(R.id.id_group_empty_l);
        signupView = findViewById(R.id.id_campus_activity_to_signup);
        signupView.setOnClickListener(this);
        publishView.setOnClickListener(this);
        setPresenter(new GroupSpaceMessagePresenter());
        // The adapter takes the presenter, so it is created after setPresenter.
        adapter = new SpaceMessageAdapter(getContext(), getPresenter());
        pullToRefreshListView.getRefreshableView().setAdapter(adapter);
        return pullToRefreshListView;
    }

    private void updateEmptyView() {
		// The empty layout shows whenever the adapter has no rows.
		if (adapter.getCount() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_new_group_space_control;
    }

	@Override
	public void onClick(View v) {
		// Publish and signup both lead to the same event log and confirm call.
		if (v.getId() == R.id.id_group_publish_l
			|| v.getId() == R.id.id_campus_activity_to_signup) {
			StatisticsAgentUtil.onEvent(getContext(),"E_15_17_1");
			getPresenter().confirm();
		}
	}
}
