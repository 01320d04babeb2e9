/*
 * Shows the campus notice list: a pull-up list whose rows come from a cursor pushed through
 * showCursorData, topped by three header views (a blank spacer, a sight-notice row and a
 * group-notice row). The presenter fills the two rows through showNoticeItem, where type 0 targets
 * the sight row and type 1 the group row. Tapping the sight row reloads by the object id stored on
 * it as a tag, and tapping the group row calls release on the presenter. Each row's observer
 * layout is registered with MessageNoticeManager for its own notice types, and the two popup items
 * map to presenter reload and clear.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ReloadablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.NoticePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeView;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.adapter.AdapterNotices;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.view.NoticeObserverRelativeLayout;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusNotice extends ActSlidingPullToRefreshListView<ReloadablePresenter<NoticeView>,ListView> implements NoticeView{
	
	/**
	 * Header roots inflated in the create methods below; showNoticeItem looks up its title and
	 * time views under them.
	 */
	View sightNoticeView;
	View groupNoticeView;
    /**
     * Observer layouts inside each header; each carries its unread TextView and the notice types
     * it watches (18 for sight, 3 for group) and is registered with MessageNoticeManager.
     */
    NoticeObserverRelativeLayout sightNoticeLayout;
    NoticeObserverRelativeLayout groupNoticeLayout;
	private AdapterNotices noticeAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.conversation_notice);
        setPresenter(new NoticePresenter());
        addPopupIconItem(R.id.id_popup_add, getString(R.string.clear_up_remind),R.drawable.ic_delete,0);
        addPopupIconItem(R.id.id_popup_ignore, getString(R.string.set_read),R.drawable.ic_set_read, 0);
	}

    @Override
    public String getPageId() {
        // Page id for statistics; the click events sent from this screen share its 10_7 part,
        // E_10_7_1 to E_10_7_4.
        return "P_10_7";
    }
	
	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_campus_message;
	}

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list);
        pullToRefreshListView.getRefreshableView().setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.ad_text_margin_bottom));
        pullToRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.notices_divider));
        // A blank wrap-content view is added first, so the list holds three header views and
        // adapter rows start at list position 3.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View footerView = new View(this);
        footerView.setLayoutParams(layoutParams);
        pullToRefreshListView.getRefreshableView().addHeaderView(footerView);
        pullToRefreshListView.getRefreshableView().addHeaderView(createSightNoticeHeader());
        pullToRefreshListView.getRefreshableView().addHeaderView(createGroupNoticeHeader());
        // The adapter exists only from here on, so getNotices returns null before the pull view
        // is built.
        this.noticeAdapter = new AdapterNotices(this);
        pullToRefreshListView.getRefreshableView().setAdapter(noticeAdapter);
        return pullToRefreshListView;
    }   
    
    private View createSightNoticeHeader(){
        sightNoticeView = LayoutInflater.from(this).inflate(R.layout.layout_sight_notice_item, null);
        sightNoticeLayout = (NoticeObserverRelativeLayout) sightNoticeView.findViewById(R.id.id_item_body);
        sightNoticeLayout.noticeView = (TextView) sightNoticeView.findViewById(R.id.id_unread);
        // The TextView and type array are set before registerObserver, so the layout is complete
        // when it is handed to the manager.
        sightNoticeLayout.noticeTypes = new int[]{18};
        MessageNoticeManager.getInstance().registerObserver(sightNoticeLayout);
        sightNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsAgentUtil.onEvent(ActCampusNotice.this,"E_10_7_1");
                // The tag is set in showNoticeItem only for type 0 with a non-empty objId; if it
                // was never set, getTag returns null and that null goes to reloadByKey.
                String objId = (String) v.getTag(R.id.id_query_notices);
                getPresenter().reloadByKey(objId);
            }
        });
        return sightNoticeView;
    }

    @Override
    public void showNoticeItem(int state,int unreadCount,String title,String time, int type,String objId) {
        View curView = null;
        switch (type){
            case 0:
                curView = sightNoticeView;
                // An empty objId keeps the earlier tag, so a later tap still reloads with the last
                // non-empty id.
                if(!TextUtils.isEmpty(objId)){
                    curView.setTag(R.id.id_query_notices,objId);
                }
                break;
            case 1:
                curView = groupNoticeView;
                break;
        }
        if(curView != null) {
            if(state==0){
                ((TextView) curView.findViewById(R.id.id_space_message_item_desc)).setText(title);
                // With no time, the time view is made INVISIBLE and keeps its space; otherwise
                // ConvertUtil parses the string to a long and DateUtil.formatTimeAgo shows it as
                // elapsed time.
                if (TextUtils.isEmpty(time)) {
                    ((TextView) curView.findViewById(R.id.id_space_message_item_time)).setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) curView.findViewById(R.id.id_space_message_item_time)).setVisibility(View.VISIBLE);
                    ((TextView) curView.findViewById(R.id.id_space_message_item_time)).setText(DateUtil.formatTimeAgo(this, ConvertUtil.stringToLong(time)));
                }
            }else{
                // Only the id_item_body inside the header is hidden with GONE, not the header root
                // itself.
                curView.findViewById(R.id.id_item_body).setVisibility(View.GONE);
            }
        }
    }
    private View createGroupNoticeHeader(){
        groupNoticeView = LayoutInflater.from(this).inflate(R.layout.layout_group_notice_item, null);
        groupNoticeLayout = (NoticeObserverRelativeLayout) groupNoticeView.findViewById(R.id.id_item_body);
        groupNoticeLayout.noticeView = (TextView) groupNoticeView.findViewById(R.id.id_unread);
        // The group row observes type 3; its avatar and name come from fixed resources because
        // showNoticeItem sets only the description and time.
        groupNoticeLayout.noticeTypes = new int[]{3};
        MessageNoticeManager.getInstance().registerObserver(groupNoticeLayout);
        ((CropLoadableImageView)groupNoticeView.findViewById(R.id.id_space_message_item_user_avatar)).setImageResource(R.drawable.ic_head_group_notice);
        ((VerifyNameTextView)groupNoticeView.findViewById(R.id.id_space_message_item_name)).setText(R.string.conversation_group_notice);
        groupNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsAgentUtil.onEvent(ActCampusNotice.this,"E_10_7_2");
                getPresenter().release();
            }
        });
        return groupNoticeView;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Only pulling from the end is enabled, so the list can load more at the bottom but has no
        // pull-down refresh.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    public void onItemSelected(int itemId) {
        // id_popup_add triggers a presenter reload and id_popup_ignore triggers clear; any other
        // id is ignored.
        if (itemId == R.id.id_popup_add) {
            StatisticsAgentUtil.onEvent(this,"E_10_7_3");
            getPresenter().reload();
        } else if (itemId == R.id.id_popup_ignore) {
            StatisticsAgentUtil.onEvent(this,"E_10_7_4");
            getPresenter().clear();
        }
    }

    @Override
    public void showCursorData(Cursor cursor, boolean append) {
        // The append flag is ignored: each call swaps in the whole cursor.
        this.noticeAdapter.changeCursor(cursor);
    }
    @Override
    public List<CacheNotice> getNotices() {
        return noticeAdapter!=null?noticeAdapter.notifySelectionChanged():null;
    }

    @Override
    protected void onDestroy() {
        MessageNoticeManager.getInstance().disableTypes(new int[]{2});
        super.onDestroy();
    }
}
