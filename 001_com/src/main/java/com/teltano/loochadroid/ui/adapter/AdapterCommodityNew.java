/*
 * Shows a list of ICommodity items, each as an image or text name, with a credit amount and icon,
 * a title, and a marker for special items. getView inflates each row once, caches its views in a
 * CommodityViewHolder, and tags the row with the item it shows. onClick reads that tag and passes
 * the item to the listener set through setClickListener. Two static helpers build display text.
 * createColoredTitle colors the bracketed suffix of a title, and describeCondition turns the first
 * set purchase condition into a "required (current/required)" string from the user's profile.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.ICommodity;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.GiftLoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;

public class AdapterCommodityNew<T extends ICommodity> extends ArrayAdapter<T> implements View.OnClickListener {
	private LayoutInflater inflater;
	/**
	 * When no listener is set, taps are ignored.
	 */
	private CommodityClickListener<T> clickListener;

	public static interface CommodityClickListener<T> {
		void onCommodityClick(T t);
	}

	public AdapterCommodityNew(Context context) {
		// The resource id 0 is never used for inflation, because getView inflates its own layout.
		super(context, 0);
		inflater = LayoutInflater.from(context);
	}

	public void setClickListener(CommodityClickListener<T> listener) {
		this.clickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommodityViewHolder holder = null;
		// A new row gets its click listener once here. Recycled rows keep theirs and only reuse
		// the cached holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_commodity_item, null);
			holder = new CommodityViewHolder();
			holder.image = (GiftLoadableImageView) convertView.findViewById(R.id.id_commodity_image);
			holder.name = (TextView) convertView.findViewById(R.id.id_commodity_name);
			holder.credit = (TextView) convertView.findViewById(R.id.id_commodity_credit);
			holder.title = (TextView) convertView.findViewById(R.id.id_commodity_title);
			holder.special = convertView.findViewById(R.id.id_commodity_special);
			convertView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (CommodityViewHolder) convertView.getTag();
		}
		T t = getItem(position);
		// A content type of 1 means the content is loaded as an image and the name is hidden. Any
		// other type shows the content as text.
		if (t.getCType() == 1) {
			holder.image.load(t.getContent());
			holder.image.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.GONE);
		} else {
			holder.name.setText(t.getContent());
			holder.image.setVisibility(View.GONE);
			holder.name.setVisibility(View.VISIBLE);
		}
		// The credit icon goes on the left; a value of 0 in the other slots leaves them empty.
		holder.credit.setCompoundDrawablesWithIntrinsicBounds(t.getCreditIcon(), 0, 0, 0);
		holder.credit.setText(t.getCredit());
		holder.title.setText(t.getTitle());
		// A style of 1 switches to the special background and shows the special marker. Any other
		// value resets both, so recycled rows do not keep the special look.
		if (t.getStyle() == 1) {
			holder.title.setBackgroundResource(R.drawable.bg_buy_special);
			holder.special.setVisibility(View.VISIBLE);
		} else {
			holder.title.setBackgroundResource(R.drawable.bg_buy_normal);
			holder.special.setVisibility(View.GONE);
		}

		// This tag is refreshed on every call so onClick always gets the row's current item.
		convertView.setTag(R.id.cache_element, t);
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// The cast is unchecked, so an untagged view yields null, and that case skips the
		// listener.
		T t = (T) view.getTag(R.id.cache_element);
		if (clickListener != null && t != null) {
			clickListener.onCommodityClick(t);
		}
	}

	public static SpannableString createColoredTitle(String title, boolean canBuy) {
		Context context = LoochaApplication.getInstance();
		int index = title.indexOf("(");
		int suffxIndex = title.length();
		// The condition text is taken between "(" and the last character. For "Gift (3/%d)", index
		// is 5 and length is 11, so substring(6,10) gives "3/%d", which is replaced by the
		// dissatisfy_condition string. This runs only when the title contains both "%d" and "(".
		if (title.indexOf("%d") != -1 &&  index != -1) {
			String condition = title.substring(index + 1, suffxIndex - 1);
			String value = context.getResources().getString(R.string.dissatisfy_condition);
			title = title.replace(condition, value);
		}
		SpannableString sp = new SpannableString(title);
		if (index != -1) {
			Resources res = context.getResources();
			// The length is re-read because the replacement can change it. The color then runs
			// from "(" to the end, chosen by canBuy.
			suffxIndex = title.length();
			sp.setSpan(new ForegroundColorSpan(res.getColor(canBuy ? R.color.honorary_remind_sum_can
					: R.color.honorary_remind_sum_not)), index, suffxIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}

	public static String describeCondition(CacheCondition cacheCondition) {
		Context context = LoochaApplication.getInstance();
		Resources res = context.getResources();
		CacheStudent student = CampusSettings.getSelfProfile();
		String conditionString;
		// Conditions are checked in a fixed order, and the first one that is non-null and not "0"
		// wins. For example, praise_sum "50" with a profile praise_count of 12 gives the
		// praise-sum text plus "  (12/50)".
		if (cacheCondition.praise_rank != null
				&& !"0".equals(cacheCondition.praise_rank)) {
			// Only the praise rank goes through CommonTextUtils filtering and formatting before it
			// is shown. The other branches print the raw profile value.
			conditionString = res.getString(R.string.need_condition_praise_rank, cacheCondition.praise_rank)
					+"  ("+CommonTextUtils.getFormatOrDefault(CommonTextUtils.filterNumberByFlags(student.realtimeInfo.praise_rank, 999, 17))+"/"+cacheCondition.praise_rank+")";
		} else if (cacheCondition.praise_sum != null
				&& !"0".equals(cacheCondition.praise_sum)) {
			conditionString = res.getString(R.string.need_condition_praise_sum, cacheCondition.praise_sum)
					+"  ("+student.realtimeInfo.praise_count+"/"+cacheCondition.praise_sum+")";
		} else if (cacheCondition.relation_sum != null
				&& !"0".equals(cacheCondition.relation_sum)) {
			conditionString = res.getString(R.string.need_condition_relation_sum, cacheCondition.relation_sum)
					+"  ("+student.realtimeInfo.relationed_count+"/"+cacheCondition.relation_sum+")";
		} else if (cacheCondition.buy_chest_sum!= null
				&& !"0".equals(cacheCondition.buy_chest_sum)) {
			conditionString = res.getString(R.string.need_condition_chest_sum, cacheCondition.buy_chest_sum)
					+"  ("+student.realtimeInfo.buy_chest_sum+"/"+cacheCondition.buy_chest_sum+")";
		} else if (cacheCondition.level != null
				&& !"0".equals(cacheCondition.level)) {
			conditionString = res.getString(R.string.need_condition_level, cacheCondition.level)
					+"  ("+student.getLevel()+"/"+cacheCondition.level+")";
		} else if (cacheCondition.need_credit != null
				&& !"0".equals(cacheCondition.need_credit)) {
			conditionString = res.getString(R.string.need_condition_use_credit, cacheCondition.need_credit)
					+"  ("+student.getCredit_sum()+"/"+cacheCondition.need_credit+")";
		} else {
			// With no active condition, the plain normal_h_t string is returned without a progress
			// suffix.
			conditionString = res.getString(R.string.normal_h_t);
		}

		return conditionString;
	}

	/**
	 * Holds the row's views; the same instance is reused whenever a convertView is recycled.
	 */
	static class CommodityViewHolder {
		public GiftLoadableImageView image;
		public TextView name;
		public TextView credit;
		public TextView title;
		public View special;

		public CommodityViewHolder() {

		}
	}

}
