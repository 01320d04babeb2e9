/*
 * Shows a weekly ranking list whose header has five category icons. Tapping an icon switches the
 * active tab, restyles the header, binds that tab's list adapter and asks the presenter to load
 * it. The tab index in rankTab drives all of this: selectTab sets it and starts a statistics
 * event, and getOrCreateAdapter keys a per-tab adapter cache on it. The presenter reads counts and
 * paging state back through the CampusRankView methods, and delivers rows as a Cursor through
 * onCursorChanged. The user's own rank for each tab comes from shared preferences and is shown in
 * the header.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.mvp.view.CampusRankView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CampusRankPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RankTabPresenter;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.adapter.AdapterMessageRank;
import com.teltano.loochadroid.ui.adapter.AdapterUserRanks;
import com.teltano.loochadroid.ui.adapter.RankAdapterBase;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActCampusUserRanks extends ActSlidingPullToRefreshListView<CampusRankPresenter<CampusRankView>, ListView> implements View.OnClickListener,CampusRankView{
	private PullToRefreshListView listView;
	/**
	 * One adapter per tab index, created on first use. Switching back to a tab reuses the adapter
	 * already built for it instead of creating a new one.
	 */
	private SparseArray<RankAdapterBase> adapterCache;
	/**
	 * Index of the selected tab. The code handles 0, 1, 2, 3, 4 and 6. Tab 2 is the only one
	 * backed by AdapterMessageRank.
	 */
	private int rankTab=0;


	private ImageView praiseImage;//赞
	private ImageView spaceImage;//空间消息
	private ImageView giftImage;//礼物
	private ImageView creditImage;//信用
	private ImageView pkImage;
	private TextView praiseMost;//谁受到的赞最多
	private TextView spaceMost;
	private TextView giftMost;//谁送的礼物最多
	private TextView creditMost;//谁的信用度最高
	private TextView pkMost;
    private TextView titleText;
    private TextView otherText;
    private TextView rankLevelText;

	@Override
	public String getPageId() {
		return "P_20_1";
	}

	/**
	 * Routes clicks from every given view to this activity's onClick, which tells the header icons
	 * apart by view id.
	 */
	protected void setClickListeners(View... views) {
		for (View v : views) {
			v.setOnClickListener(this);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab is read first as an int extra. A missing int gives -1, and the code then parses
		// a string extra under the same key, defaulting to 0. For example, a string extra "3"
		// selects tab 3, and no extra at all selects tab 0.
		Intent intent = getIntent();
		if (intent != null) {
			rankTab = intent.getIntExtra("rank_tab", -1);
			if (rankTab == -1) {
				rankTab = ConvertUtil.stringToInt(intent.getStringExtra("rank_tab"),0);
			}
		}
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.top_week_rank);
		setPresenter(new RankTabPresenter());
		// selectTab writes to titleText and the header image views. These are assigned only in
		// createPullRefreshView, so this call must stay after the header has been built.
		selectTab(rankTab);
	}

	@Override
	public int getThemeResId() {
		return R.style.WhiteBgTheme;
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Both pull directions are enabled, so the list can be refreshed from the top and loaded
		// further from the bottom.
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		listView = (PullToRefreshListView) findViewById(R.id.id_list);
		// The divider height is zeroed and the divider drawable removed, so rows sit directly
		// against each other.
		this.listView.getRefreshableView().setDividerHeight(0);
		this.listView.getRefreshableView().setDivider(null);
		View head=LayoutInflater.from(this).inflate(R.layout.layout_campus_user_rank_header_view, null);
		praiseImage=(ImageView)head.findViewById(R.id.id_praise_image);
		spaceImage=(ImageView)head.findViewById(R.id.id_space_image);
		giftImage=(ImageView)head.findViewById(R.id.id_gift_image);
		creditImage=(ImageView)head.findViewById(R.id.id_credit_image);
		pkImage=(ImageView)head.findViewById(R.id.id_pk_image);
		praiseMost=(TextView)head.findViewById(R.id.id_praise_most);
		spaceMost=(TextView)head.findViewById(R.id.id_space_most);
		giftMost=(TextView)head.findViewById(R.id.id_gift_most);
		creditMost=(TextView)head.findViewById(R.id.id_credit_most);
		pkMost=(TextView)head.findViewById(R.id.id_pk_most);

        titleText = (TextView) head.findViewById(R.id.id_campus_head_title);
        otherText = (TextView) head.findViewById(R.id.id_campus_head_other);
        rankLevelText = (TextView) head.findViewById(R.id.id_rank_level);
        // The "my rank" texts start hidden. refreshSelfRank makes them visible only when a nonzero
        // rank is stored for the current tab.
        otherText.setVisibility(View.INVISIBLE);
        rankLevelText.setVisibility(View.INVISIBLE);

		setClickListeners(praiseImage,spaceImage,giftImage,creditImage,pkImage);
		// The header is added before bindAdapter calls setAdapter, which is the order older
		// ListView versions require for header views.
		this.listView.getRefreshableView().addHeaderView(head);

		// The cache must exist before bindAdapter below reads it. getRankCount,
		// getMessageRankIndex and getSelectedMessageId also dereference it, so they must not run
		// before this method.
		adapterCache = new SparseArray<RankAdapterBase>();

		bindAdapter();
		return this.listView;
	}

	/**
	 * 绑定adapter
	 */
	public void bindAdapter(){
		// Swaps in the cached adapter for the current rankTab, creating it on first use. The
		// header view added earlier stays above whichever adapter is set.
		this.listView.getRefreshableView().setAdapter(getOrCreateAdapter());
	}

	/**
	 * 根据点击的微缩图筛选排行榜
	 */
	public RankAdapterBase getOrCreateAdapter() {
		// On a cache miss, tab 2 gets an AdapterMessageRank and tabs 0, 1, 3, 4 and 6 get an
		// AdapterUserRanks. Either way the new adapter is stored under the tab index. For example,
		// the first switch to tab 2 creates a message adapter under key 2, and later calls return
		// that same instance. Any other index leaves rankAdapter null, and that null is stored and
		// returned.
		RankAdapterBase rankAdapter = adapterCache.get(rankTab);
		if (rankAdapter == null) {
			switch (rankTab) {
				case 0:
				case 1:
				case 3:
				case 4:
				case 6:
					rankAdapter = new AdapterUserRanks(this);
					break;
				case 2:
					rankAdapter=new AdapterMessageRank(this);
					break;
			}
			adapterCache.put(rankTab, rankAdapter);
		}
		return rankAdapter;
	}

	@Override
	public int getRankCount() {
		// Reads the cache without creating anything. It returns 0 when the current tab has no
		// adapter yet.
		RankAdapterBase rankAdapter = adapterCache.get(rankTab);
		return rankAdapter == null ? 0 : rankAdapter.getCount();
	}

	@Override
	public String getMessageRankIndex() {
		RankAdapterBase rankAdapter = adapterCache.get(rankTab);
		// Only the message-rank adapter tracks a paging index, so every other tab yields null. The
		// instanceof test alone already fails on null.
		return rankAdapter != null && rankAdapter instanceof AdapterMessageRank ? ((AdapterMessageRank)rankAdapter).getLastIndex(): null;
	}

	@Override
	public String getSelectedMessageId() {
		RankAdapterBase rankAdapter = adapterCache.get(rankTab);
		// As with the paging index, only tab 2's message adapter has a selected message id, and
		// every other tab returns null.
		return rankAdapter instanceof AdapterMessageRank ? ((AdapterMessageRank) rankAdapter).getSelectedMessageId() : null;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_campus_message;
	}

	private CustomDialog noticeDialog;

	/**
	 * The rules dialog is built on first request and kept for later shows. Its only button just
	 * dismisses it.
	 */
	private CustomDialog getNoticeDialog() {
		if (noticeDialog == null) {
			noticeDialog = new CustomDialog.Builder(this)
					.setTitle(R.string.message_rank_notice)
					.setIcon(R.drawable.transparent)
					.setCustomView(LayoutInflater.from(this).inflate(R.layout.layout_message_rank_regular, null))
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).build();
		}
		return noticeDialog;
	}

	@Override
	public void onHeadButtonClick(int viewId) {
		// Only the help item reacts here. refreshSelfRank adds that item to the popup on tab 2,
		// and only when no rank is stored for it. The help item logs an event and then shows the
		// rules dialog.
		switch (viewId) {
			case R.id.id_space_message_item_help:
				StatisticsAgentUtil.onEvent(this, "E_20_2_1");
				getNoticeDialog().show();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCursorChanged(Cursor cursor, boolean isSyncSucess) {
		// The cursor goes to the adapter of the tab selected at the time of the call.
		// getOrCreateAdapter makes sure that adapter exists even if the tab was never bound.
		RankAdapterBase rankAdapter = getOrCreateAdapter();
		if (rankAdapter != null) {
			rankAdapter.changeCursor(cursor);
		}
	}

	@Override
	public void onClick(View view) {
		// Tapping the icon of the already selected tab clears needRefresh, so nothing reloads. The
		// pk icon has no such check, so tapping it while tab 6 is selected reloads it again.
		boolean needRefresh =true;
		switch (view.getId()) {
			case R.id.id_praise_image:
				if (rankTab == 0) {
					needRefresh = false;
				} else {
					selectTab(0);
				}
				break;
			case R.id.id_gift_image:
				if (rankTab == 1) {
					needRefresh = false;
				} else {
					selectTab(1);
				}
				break;
			case R.id.id_space_image:
				if (rankTab == 2) {
					needRefresh = false;
				} else {
					selectTab(2);
				}
				break;
			case R.id.id_credit_image:
				if (rankTab == 3) {
					needRefresh = false;
				} else {
					selectTab(3);
				}
				break;
			case R.id.id_pk_image:
				selectTab(6);
				break;
			default:
				break;
		}
		// The order is: update the header's own-rank line for the new tab, bind its cached
		// adapter, then tell the presenter. By the time a cursor comes back through
		// onCursorChanged, the adapter for rankTab is already on the list.
		if(needRefresh){
			refreshSelfRank();
			bindAdapter();
			getPresenter().switchRankTab(rankTab);
		}
	}

	/**
	 * Sets rankTab, restyles the icons, sets the header title and begins a statistics session
	 * named for the tab. It does not rebind the adapter or contact the presenter; onClick does
	 * that afterwards. An index outside the handled set changes nothing and starts no session.
	 */
	public void selectTab(int tab) {
		SimpleStatisticModel simpleStatisticModel=null;
		switch (tab) {
			case 0:
				rankTab = 0;
				refreshTabStyles(false);
                titleText.setText(R.string.campus_praise_most);
				simpleStatisticModel=new SimpleStatisticModel("RankPraise");
				break;
			case 1:
				rankTab = 1;
				refreshTabStyles(false);
                titleText.setText(R.string.campus_gift_most);
				simpleStatisticModel=new SimpleStatisticModel("RankGift");
				break;
			case 2:
				rankTab = 2;
				refreshTabStyles(false);
                titleText.setText(R.string.campus_hot_message);
				simpleStatisticModel=new SimpleStatisticModel("RankHotMessage");
				break;
			case 3:
				rankTab = 3;
				refreshTabStyles(false);
                titleText.setText(R.string.campus_credit_most);
				simpleStatisticModel=new SimpleStatisticModel("RankCredit");
				break;
			case 4:
				rankTab = 4;
				refreshTabStyles(false);
                titleText.setText(R.string.campus_message_most);
				simpleStatisticModel=new SimpleStatisticModel("RankSendMessage");
				break;
			case 6:
				rankTab = 6;
				refreshTabStyles(false);
                titleText.setText(R.string.campus_pk_message);
				simpleStatisticModel=new SimpleStatisticModel("RankPK");
				break;
			default:
				break;
		}
		if(simpleStatisticModel!=null){
			StatisticManager.getInstance().onBegin(simpleStatisticModel);
		}
	}
	/**
	 * The selected tab's icon gets its selected image and background, and its label is drawn at
	 * 14dip in fully opaque white (0xffffffff). Every other label is drawn at 13dip in white with
	 * alpha 0xe6, which is about 90% opacity. For tab 4, all five icons and labels keep their
	 * unselected styles. The isMe argument is not read.
	 */
	private void refreshTabStyles(boolean isMe) {
		switch (rankTab) {
			case 0:
				praiseImage.setImageResource(R.drawable.icon_praise_rank_selected);
				spaceImage.setImageResource(R.drawable.icon_space_message_rank);
				giftImage.setImageResource(R.drawable.icon_gift_rank);
				creditImage.setImageResource(R.drawable.icon_credit_rank);
				pkImage.setImageResource(R.drawable.icon_pk_rank);

				praiseImage.setBackgroundResource(R.drawable.bg_rank_praise_select);
				spaceImage.setBackgroundResource(R.drawable.bg_rank_message);
				giftImage.setBackgroundResource(R.drawable.bg_rank_gift);
				creditImage.setBackgroundResource(R.drawable.bg_rank_credit);
				pkImage.setBackgroundResource(R.drawable.bg_rank_pk);

				praiseMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
				spaceMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				giftMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				creditMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				pkMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				praiseMost.setTextColor(0xffffffff);
				spaceMost.setTextColor(0xe6ffffff);
				giftMost.setTextColor(0xe6ffffff);
				creditMost.setTextColor(0xe6ffffff);
				pkMost.setTextColor(0xe6ffffff);
				break;
			case 1:
				praiseImage.setImageResource(R.drawable.icon_praise_rank);
				spaceImage.setImageResource(R.drawable.icon_space_message_rank);
				giftImage.setImageResource(R.drawable.icon_gift_rank_selected);
				creditImage.setImageResource(R.drawable.icon_credit_rank);
				pkImage.setImageResource(R.drawable.icon_pk_rank);

				praiseImage.setBackgroundResource(R.drawable.bg_rank_praise);
				spaceImage.setBackgroundResource(R.drawable.bg_rank_message);
				giftImage.setBackgroundResource(R.drawable.bg_rank_gift_select);
				creditImage.setBackgroundResource(R.drawable.bg_rank_credit);
				pkImage.setBackgroundResource(R.drawable.bg_rank_pk);

				praiseMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				spaceMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				giftMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
				creditMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				pkMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				praiseMost.setTextColor(0xe6ffffff);
				spaceMost.setTextColor(0xe6ffffff);
				giftMost.setTextColor(0xffffffff);
				creditMost.setTextColor(0xe6ffffff);
				pkMost.setTextColor(0xe6ffffff);
				break;
			case 2:
				praiseImage.setImageResource(R.drawable.icon_praise_rank);
				spaceImage.setImageResource(R.drawable.icon_space_message_rank_selected);
				giftImage.setImageResource(R.drawable.icon_gift_rank);
				creditImage.setImageResource(R.drawable.icon_credit_rank);
				pkImage.setImageResource(R.drawable.icon_pk_rank);
				praiseImage.setBackgroundResource(R.drawable.bg_rank_praise);
				spaceImage.setBackgroundResource(R.drawable.bg_rank_message_select);
				giftImage.setBackgroundResource(R.drawable.bg_rank_gift);
				creditImage.setBackgroundResource(R.drawable.bg_rank_credit);
				pkImage.setBackgroundResource(R.drawable.bg_rank_pk);

				praiseMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				spaceMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
				giftMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				creditMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				pkMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				praiseMost.setTextColor(0xe6ffffff);
				spaceMost.setTextColor(0xffffffff);
				giftMost.setTextColor(0xe6ffffff);
				creditMost.setTextColor(0xe6ffffff);
				pkMost.setTextColor(0xe6ffffff);
				break;
			case 3:
				praiseImage.setImageResource(R.drawable.icon_praise_rank);
				spaceImage.setImageResource(R.drawable.icon_space_message_rank);
				giftImage.setImageResource(R.drawable.icon_gift_rank);
				creditImage.setImageResource(R.drawable.icon_credit_rank_selected);
				pkImage.setImageResource(R.drawable.icon_pk_rank);
				praiseImage.setBackgroundResource(R.drawable.bg_rank_praise);
				spaceImage.setBackgroundResource(R.drawable.bg_rank_message);
				giftImage.setBackgroundResource(R.drawable.bg_rank_gift);
				creditImage.setBackgroundResource(R.drawable.bg_rank_credit_select);
				pkImage.setBackgroundResource(R.drawable.bg_rank_pk);

				praiseMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				spaceMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				giftMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				creditMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
				pkMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				praiseMost.setTextColor(0xe6ffffff);
				spaceMost.setTextColor(0xe6ffffff);
				giftMost.setTextColor(0xe6ffffff);
				creditMost.setTextColor(0xffffffff);
				pkMost.setTextColor(0xe6ffffff);
				break;
			case 4:
				praiseImage.setImageResource(R.drawable.icon_praise_rank);
				spaceImage.setImageResource(R.drawable.icon_space_message_rank);
				giftImage.setImageResource(R.drawable.icon_gift_rank);
				creditImage.setImageResource(R.drawable.icon_credit_rank);
				pkImage.setImageResource(R.drawable.icon_pk_rank);
				praiseImage.setBackgroundResource(R.drawable.bg_rank_praise);
				spaceImage.setBackgroundResource(R.drawable.bg_rank_message);
				giftImage.setBackgroundResource(R.drawable.bg_rank_gift);
				creditImage.setBackgroundResource(R.drawable.bg_rank_credit);
				pkImage.setBackgroundResource(R.drawable.bg_rank_pk);

				praiseMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				spaceMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				giftMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				creditMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				pkMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				praiseMost.setTextColor(0xe6ffffff);
				spaceMost.setTextColor(0xe6ffffff);
				giftMost.setTextColor(0xe6ffffff);
				creditMost.setTextColor(0xe6ffffff);
				pkMost.setTextColor(0xe6ffffff);
				break;
			case 6:
				praiseImage.setImageResource(R.drawable.icon_praise_rank);
				spaceImage.setImageResource(R.drawable.icon_space_message_rank);
				giftImage.setImageResource(R.drawable.icon_gift_rank);
				creditImage.setImageResource(R.drawable.icon_credit_rank);
				pkImage.setImageResource(R.drawable.icon_pk_rank_selected);

				praiseImage.setBackgroundResource(R.drawable.bg_rank_praise);
				spaceImage.setBackgroundResource(R.drawable.bg_rank_message);
				giftImage.setBackgroundResource(R.drawable.bg_rank_gift);
				creditImage.setBackgroundResource(R.drawable.bg_rank_credit);
				pkImage.setBackgroundResource(R.drawable.bg_rank_pk_select);

				praiseMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				spaceMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				giftMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				creditMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
				pkMost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
				praiseMost.setTextColor(0xe6ffffff);
				spaceMost.setTextColor(0xe6ffffff);
				giftMost.setTextColor(0xe6ffffff);
				creditMost.setTextColor(0xe6ffffff);
				pkMost.setTextColor(0xffffffff);
				break;
		}
	}

    /**
     * Rebuilds the header's own-rank line for the current tab from the "store_self_rank_xml"
     * preferences, keyed by the tab index as a string.
     */
    private void refreshSelfRank()
    {
        SharedPreferences preferences = AppContext.getInstance().getSharedPreferences("store_self_rank_xml", MODE_PRIVATE);
        // Popup items are cleared and both texts hidden first, so nothing from the previously
        // selected tab carries over.
        otherText.setClickable(false);
        clearPopupItems();
        otherText.setVisibility(View.INVISIBLE);
        rankLevelText.setVisibility(View.INVISIBLE);
        if (preferences.contains(String.valueOf(rankTab)))
        {
            // A stored nonzero value is shown as the user's weekly rank; for example, key "1"
            // holding 5 formats rank_count with 5. A stored 0 keeps the texts hidden.
            int rankIndex = preferences.getInt(String.valueOf(rankTab), 0);
            if (rankIndex != 0)
            {
                otherText.setVisibility(View.VISIBLE);
                rankLevelText.setVisibility(View.VISIBLE);
                otherText.setText(R.string.my_week_rank);
                rankLevelText.setText(getResources().getString(R.string.rank_count, rankIndex));
            }
            else
            {
                otherText.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            // The help popup item is added only when tab 2 has no stored rank at all. Once a rank
            // is stored for tab 2, the help entry stops appearing.
            if (rankTab == 2)
            {
                // 设置帮助
                addPopupTextItem(R.id.id_space_message_item_help, getString(R.string.help));
            }
        }
    }
}
