/*
 * Supplies cells for a waterfall grid from an in-memory list of CacheWaterfall items. Each cell's
 * height is computed before layout from its image size, description text and fixed zones. Heights
 * are cached per position in the inherited heightCache, which is cleared when items are removed
 * because positions then shift. Data changes go through a private lock: new lists are merged by
 * appending unseen items, and removal is by info id.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallCell;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class WaterfallAdapter extends BaseGridAdapter {

	/**
	 * Ties each cell to the grid's lifecycle: released with the grid, cleared when recycled.
	 */
	static final class WaterfallCellCallback implements CellCallback {
		/**
		 * The inflated cell. Its callback is kept in the convertView's tag, so a recycled view
		 * reaches its cell again.
		 */
		public WaterFallCell cell;

		@Override
		public void release() {
			if (cell != null)
				cell.release();
		}

		@Override
		public void unbind() {
			if (cell != null)
				cell.clear();
		}
	}

	// data
	private List<CacheWaterfall> data = new ArrayList<CacheWaterfall>();
	private int margin;
	private int sideMargin;
	/**
	 * Height of the bottom zone, set in the constructor: one margin plus the comment icon bitmap's
	 * height plus the grid divider padding.
	 */
	private int footerHeight;
	private int profileZoneHeight;
	private final Object lock = new Object();
	/**
	 * Configured like the description text and used only to measure how tall a description is.
	 */
	private TextPaint textPaint;
	private int fromWhere;

	private boolean showDelete = false;
	private boolean fromHomeHot = false;

	@Override
	public Object getItem(int position) {
		return getWaterfall(position);
	}

	public WaterfallAdapter(Context context, WaterFallGridView gridView) {
		super(context, gridView);
		sideMargin = context.getResources().getDimensionPixelSize(R.dimen.water_fall_margin_side);
		margin = context.getResources().getDimensionPixelSize(R.dimen.water_fall_margin);
		footerHeight = context.getResources().getDimensionPixelSize(R.dimen.water_fall_margin);
		// The cast assumes the comment icon resource is a bitmap drawable.
		Bitmap comment = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_comment_gray)).getBitmap();
		footerHeight += comment.getHeight();
		footerHeight += context.getResources().getDimensionPixelSize(R.dimen.grid_divide_padding);
		profileZoneHeight = context.getResources().getDimensionPixelSize(R.dimen.grid_profile_zone_height);
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setColor(context.getResources().getColor(R.color.water_fall_description_color));
		textPaint.setTextSize(context.getResources().getDimensionPixelSize(com.teltano.loochadroid.R.dimen.theme_dimen_text_tag));
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public CacheWaterfall getWaterfall(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int position) {
		return ConvertUtil.stringToLong(getWaterfall(position).getId());
	}

	@Override
	protected View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		WaterfallCellCallback cellCallback;
		// A new view sets up its callback, listeners and click type once. A recycled view only
		// reads its callback back from the tag. Both then get the current flags and data below.
		if (convertView == null) {
			cellCallback = new WaterfallCellCallback();
			convertView = inflater.inflate(R.layout.item_waterfall_view, null);
			cellCallback.cell = (WaterFallCell) convertView;
			cellCallback.cell.setFromWhere(this.getFromWhere());
			convertView.setTag(cellCallback);
			cellCallback.cell.setOnClickListener(cellCallback.cell);
			cellCallback.cell.setOnLongClickListener(cellCallback.cell);
			cellCallback.cell.setClickType(clickType);
		} else {
			cellCallback = (WaterfallCellCallback) convertView.getTag();
		}
		cellCallback.cell.setShowDelete(showDelete);
		cellCallback.cell.setFromHomeHot(fromHomeHot);
		// The precomputed height is passed in so the cell matches the height the grid laid out.
		cellCallback.cell.bindWaterfall(getWaterfall(position), getItemHeight(position));
		return convertView;
	}

	@Override
	public int getItemHeight(int position) {
		// The cache stays valid while items are only appended, which is all updateData does.
		Integer height = heightCache.get(position);
		if (height == null) {
			// The width comes from the grid's column width; computeCellHeight never reads the
			// height spec.
			height = computeCellHeight(View.MeasureSpec.makeMeasureSpec(gridView.getColumnWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.EXACTLY), getWaterfall(position));
			heightCache.put(position, height);
		}
		return height;
	}

	private int computeCellHeight(int widthMeasureSpec, int heightMeasureSpec, CacheWaterfall waterfall) {
		int viewHeight = 0;
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		if (width < 0) {
			width = 100;
		}
		// Nearby items have a fixed height of 259 dp and none of the zones below.
		if (waterfall.isNearBy()) {
			viewHeight = ConvertUtil.convertDpToPixel(259);
		} else {
			// GDT ads are forced to 1200 by 800, which makes the image 1.5 times the column width.
			if (waterfall.isGDTAdvert()) {
				waterfall.setImageH(1200);
				waterfall.setImageW(800);
			}
			// Example: width 300 with a 400 high, 600 wide image gives 400 * 300 / 600 = 200 px,
			// and a cut image is twice the width. Unless the item is cut, its image width must be
			// non-zero.
			int imageHeight = waterfall.isCutted() ? width * 2 : waterfall.getImageH() * width / waterfall.getImageW();
			// The image part is never shorter than one margin.
			viewHeight += Math.max(margin, imageHeight);
			// Non-GDT ads add only the profile zone; every other item can add a description and
			// the footer.
			if (!waterfall.isAdvert() || waterfall.isGDTAdvert()) {
				String description = waterfall.getSubTitle();
				if (waterfall.isGDTAdvert() && TextUtils.isEmpty(description)) {
					description = this.getContext().getResources().getString(R.string.str_gdt_hint);
				}
				if (!TextUtils.isEmpty(description)) {
					viewHeight += margin; // space between image and description
					// The text is first cut to about two lines' width, with a minimum of 50 px. It
					// is then laid out at the cell width minus both side margins to measure its
					// real height.
					int maxTextViewWidth = Math.max(50, (width - sideMargin * 3) * 2 - 5);
					description = TextUtils.ellipsize(description, textPaint, maxTextViewWidth, TextUtils.TruncateAt.END).toString();
					CharSequence text = description == null ? "" : TextFormatUtil.format(description, getContext(), true);
					StaticLayout staticLayout = new StaticLayout(text, textPaint, Math.max(50, width - sideMargin * 2), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					viewHeight += staticLayout.getHeight();
				}
				// FallInLove items have no footer zone.
				if (!waterfall.isFallInLove()) {
					viewHeight += footerHeight;
				}
			}
			viewHeight += profileZoneHeight;
		}
		return viewHeight;
	}

	private void checkNotNull(List<CacheWaterfall> list) {
		if (list == null) {
			throw new NullPointerException("CacheWaterfall can't be null");
		}
	}

	public void updateData(List<CacheWaterfall> list) {
		this.checkNotNull(list);
		synchronized (lock) {
			// Merges into the existing list in place. Heights are not cleared, because existing
			// positions keep their items.
			this.data = this.mergeLists(this.data, list);
		}
	}

	public List<CacheWaterfall> mergeLists(List<CacheWaterfall> listSelf, final List<CacheWaterfall> listNew) {
		long ct = System.currentTimeMillis();
		// An empty list takes every new item, duplicates included. Otherwise only items not equal
		// to one already present are appended, in order.
		if (listSelf.isEmpty()) {
			listSelf.clear();
			listSelf.addAll(listNew);
		} else {
			for (CacheWaterfall s : listNew) {
				if (!listSelf.contains(s)) {
					listSelf.add(s);
				}
			}
		}
		return listSelf;
	}

	public boolean removeByInfoId(String infoId) {
		if (infoId == null) {
			return false;
		}
		this.checkNotNull(data);
		synchronized (lock) {
			List<CacheWaterfall> removable = new ArrayList<CacheWaterfall>();
			for (CacheWaterfall item : this.data) {
				// infoId is parsed to an int and compared with each item's int info id.
				if (ConvertUtil.stringToInt(infoId) == item.getInfoId())
					removable.add(item);
			}
			if (!removable.isEmpty()) {
				this.data.removeAll(removable);
				// Removal shifts positions, so cached heights and items are dropped; no change
				// notification is sent here.
				heightCache.clear();
				itemCache.clear();
				return true;
			}
			return false;
		}
	}

	public void clearAll() {
		synchronized (lock) {
			data.clear();
			heightCache.clear();
			itemCache.clear();
		}
	}

	public void updateInfo(String infoId, int likeCount, String liker, String comment) {
		for (CacheWaterfall waterfall : data) {
			// Stops at the first item that reports an update and refreshes the whole list once.
			if (waterfall.updateRealtimeInfo(infoId, likeCount, liker, comment)) {
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Returns the adapter's own list rather than a copy.
	 */
	public List<CacheWaterfall> getWaterfalls() {
		return data;
	}

	public int getFromWhere() {
		return fromWhere;
	}

	public void setFromWhere(int fromWhere) {
		this.fromWhere = fromWhere;
	}

}
