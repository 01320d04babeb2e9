/*
 * Lists gifts in a pull-to-refresh list that refreshes only from the bottom. GiftListPresenter
 * pushes pages through showGifts, which appends to or replaces the private GiftAdapter's list.
 * Each row shows the product icon and name, the other party, the time and a status text. Tapping a
 * row or its rebate view sends the product link to the presenter, and a long press asks the
 * presenter to show that gift.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GiftPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GiftListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.GiftListView;
import com.teltano.loochadroid.model.server.campus.Gift;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActStoreGiftList extends ActSlidingPullToRefreshListView<GiftPresenter<GiftListView>, ListView> implements View.OnClickListener , GiftListView {

	GiftAdapter giftAdapter;
	ImageView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.top_ten_list_gift);
		setHeadBackgroundColor(getResources().getColor(R.color.red));
		setNavigationButtonResource(R.drawable.ic_page_home_back_white);
		setTitleMenuTextColor(Color.WHITE);
		setPresenter(new GiftListPresenter());
	}

	@Override
	public void showGiftCount(int count) {
		// The value goes unchanged to setVisibility, so it is used as a View visibility constant,
		// not as a number of gifts.
		emptyView.setVisibility(count);
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Only pulling past the end of the list triggers the refresh.
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		// Divider and selector are set transparent and the divider height to 0, so rows sit flush
		// with no highlight.
		PullToRefreshListView listView = (PullToRefreshListView)findViewById(R.id.id_list);
		listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
		listView.getRefreshableView().setDividerHeight(0);
		listView.getRefreshableView().setSelector(R.drawable.transparent);
		emptyView = (ImageView)findViewById(R.id.id_empty_view);
		// The adapter exists only from here on, so a showGifts call before this point is dropped
		// by its null check.
		giftAdapter = new GiftAdapter(this);
		listView.getRefreshableView().setAdapter(giftAdapter);
		return listView;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_store_gift_list;
	}

	@Override
	public void setProgressVisibility(int visibility) {
		super.setProgressVisibility(visibility);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()){

		}
	}

	@Override
	public void showGifts(List<Gift> gifts, boolean append) {
		if(giftAdapter!=null){
			giftAdapter.updateGifts(gifts, append);
		}
	}

	private class GiftAdapter extends BaseAdapter implements View.OnClickListener , View.OnLongClickListener{
		Context context;
		private List<Gift> gifts;

		public GiftAdapter(Context context){
			this.context = context;
			gifts = new ArrayList<Gift>();
		}

		public void updateGifts(List<Gift> gifts , boolean isAppend){
			// Append adds after the existing gifts; otherwise the list is cleared first. Either
			// way a single notifyDataSetChanged redraws the list.
			if(isAppend){
				this.gifts.addAll(gifts);
			}else {
				this.gifts.clear();
				this.gifts.addAll(gifts);
			}
			notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			return gifts.size();
		}

		@Override
		public Object getItem(int i) {
			return gifts.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Ids are positions, so they change when the list is replaced.
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			GiftViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new GiftViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_order_gift_list_item , null);
				viewHolder.logoView = (LoadableImageView)convertView.findViewById(R.id.id_order_logo);
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.id_order_name);
				viewHolder.fromView = (TextView)convertView.findViewById(R.id.id_order_from);
				viewHolder.dateView = (TextView)convertView.findViewById(R.id.id_order_date);
				viewHolder.optionView = (TextView)convertView.findViewById(R.id.id_order_option);
				viewHolder.rebateView = (TextView)convertView.findViewById(R.id.id_order_rebate);
				viewHolder.fromHintView = (TextView)convertView.findViewById(R.id.id_order_from_hint);
				// canSendGift is checked only when a row is inflated, so recycled rows keep the
				// choice made at that time.
				if(getPresenter().canSendGift()){
					viewHolder.rebateView.setVisibility(View.GONE);
					viewHolder.fromHintView.setText(getString(R.string.str_gift_send));
				}
				// The row and its rebate view share this adapter's onClick, and both carry their
				// gift under the R.id.child tag it reads.
				viewHolder.rebateView.setOnClickListener(this);
				convertView.setOnClickListener(this);
				convertView.setOnLongClickListener(this);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (GiftViewHolder)convertView.getTag();
			}
			Gift gift = gifts.get(i);
			// A null gift leaves the recycled row showing the previous gift, tags included.
			if(gift!=null){
				viewHolder.logoView.load(gift.product.icon);
				viewHolder.nameView.setText(gift.product.name);
				viewHolder.fromView.setText(gift.otherName);
				viewHolder.dateView.setText(DateUtil.formatDateTime(gift.time));
				// Unlisted states give null, which TextView shows as empty text.
				viewHolder.optionView.setText(getStatusText(gift.state));
				viewHolder.rebateView.setTag(R.id.child , gift);
				convertView.setTag(R.id.child , gift);
			}
			return convertView;
		}

		@Override
		public void onClick(View view) {
			Gift gift = (Gift)view.getTag(R.id.child);
			// Nothing happens for a gift with an empty link.
			if(gift!=null && !TextUtils.isEmpty(gift.product.link)){
				getPresenter().sendGift(gift.product.link);
			}
		}

		@Override
		public boolean onLongClick(View view) {
			Gift gift = (Gift)view.getTag(R.id.child);
			if(gift!=null){
				getPresenter().showGift(gift);
				// Returning true consumes the press, so no click follows it.
				return true;
			}
			return false;
		}

		private String getStatusText(int state){
			String result = null;
			// Maps 2, 1, 0 and 3 to the accepted, refused, waiting and not-invalid texts; any
			// other value gives null.
			if(state == 2){
				result = getString(R.string.str_gift_accepted);
			}else if(state == 1){
				result = getString(R.string.str_gift_refused);
			}else if(state == 0){
				result = getString(R.string.str_send_gift_wait_2);
			}else if(state == 3){
				result = getString(R.string.str_store_gift_not_invalid);
			}
			return result;
		}

		/**
		 * Holds the row's views, looked up once at inflate time and stored as the row's tag.
		 */
		private class GiftViewHolder{
			LoadableImageView logoView;
			TextView nameView;
			TextView fromView;
			TextView dateView;
			TextView optionView;
			TextView rebateView;
			TextView fromHintView;
		}
	}

}
