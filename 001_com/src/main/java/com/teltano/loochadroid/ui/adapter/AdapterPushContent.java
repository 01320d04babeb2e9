/*
 * Binds cursor rows into one item layout that holds five alternative sections: big text, two small
 * texts, big image, two small images, and a header image with a category badge. newView looks up
 * every child view once and stores them in an ItemViewHolder set as the view's tag. bindView reads
 * that holder back and uses the row's _flag column to choose one bind method, which shows its own
 * section and hides the other four. Each clickable part gets a tag of the form infoId__cid, and
 * onClick splits it to open the detail screen for that info id.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.appui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.DateUtil;

/**
 * The adapter is the click listener for every clickable part of every row, so which item was
 * tapped is carried only in the view tags.
 */
public class AdapterPushContent extends BaseCursorAdapter implements View.OnClickListener {
	
	/**
	 * When true, the _addtime_ columns hold seconds and are multiplied by 1000 before formatting.
	 * When false, which is the default and what the one-argument constructor leaves, they are used
	 * as milliseconds.
	 */
	private boolean timestampInSeconds;
	

	public AdapterPushContent(Context context) {
		super(context, R.layout.layout_campus_push_item);
	}

	public AdapterPushContent(Context context, boolean timestampInSeconds) {
		super(context, R.layout.layout_campus_push_item);
		this.timestampInSeconds = timestampInSeconds;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	

	// Returns the text before the last quote and after the quote preceding it
	public static String parseImageUrl(String srcUrl, String cid){
		if(srcUrl == null || "".equals(srcUrl)) return "";
		try {
			// Example: for <img src="a.jpg"> the last quote sits just before >, so ret becomes
			// <img src="a.jpg and the cut after the quote before it returns a.jpg. With no quote
			// at all the whole string comes back. With a single quote, only the text before it is
			// kept.
			int indexx = srcUrl.lastIndexOf("\"") == -1 ? srcUrl.length() : srcUrl.lastIndexOf("\"");
			String ret = srcUrl.substring(0, indexx);
			
			int index = ret.lastIndexOf("\"") == -1 ? 0 : ret.lastIndexOf("\"") + 1;
			ret = ret.substring(index);
			return ret;
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Shows the icon and title of the given category, or hides the title for an unknown one.
	 */
	private void bindCategory(ItemViewHolder holder, int cid) {
		// The title is made visible first because holders are reused across rows, and only the
		// default branch hides it again. Example: cid 33 shows the constellation drawable and
		// string, while cid 40 hides the title.
		holder.categoryTitle.setVisibility(View.VISIBLE);
		switch (cid) {
		case 32:
			holder.categoryIcon.setImageResource(R.drawable.image_humor);
			holder.categoryTitle.setText(R.string.jokes);
			break;
		case 33:
			holder.categoryIcon.setImageResource(R.drawable.image_constellation);
			holder.categoryTitle.setText(R.string.constellation);
			break;
		case 34:
			holder.categoryIcon.setImageResource(R.drawable.image_hot_topic);
			holder.categoryTitle.setText(R.string.hotpoint);
			break;
		case 30:
			holder.categoryIcon.setImageResource(R.drawable.image_entertainment);
			holder.categoryTitle.setText(R.string.entertainment);
			break;
		case 31:
			holder.categoryIcon.setImageResource(R.drawable.image_sports);
			holder.categoryTitle.setText(R.string.sports);
			break;
		case 35:
			holder.categoryIcon.setImageResource(R.drawable.image_parttime_job);
			holder.categoryTitle.setText(R.string.parttime_job);
			break;
		default:
			holder.categoryTitle.setVisibility(View.GONE);
			break;
		}
	}


	/**
	 * This is the only layout that calls bindCategory, so only flag 4 rows set the badge. The cid
	 * is the part of _type before the first underscore, and Integer.parseInt throws
	 * NumberFormatException when that part is not numeric.
	 */
	private void bindSingleImage(ItemViewHolder holder, Cursor cursor) {
		String title_1 = cursor.getString(cursor.getColumnIndex("_title_1"));
		String image_1 = cursor.getString(cursor.getColumnIndex("_image_1"));
		String type_1 = cursor.getString(cursor.getColumnIndex("_type"));
		String cid = getTypePrefix(type_1);
		
		bindCategory(holder, Integer.parseInt(cid));
		
		// All five sections are set on every bind because the row view and its holder are
		// recycled. A section left unset could stay visible from the row bound before.
		holder.headerImageLayout.setVisibility(View.VISIBLE);
		holder.bigImageLayout.setVisibility(View.GONE);
		holder.smallImagesLayout.setVisibility(View.GONE);
		holder.textSmallLayout.setVisibility(View.GONE);
		holder.textBigLayout.setVisibility(View.GONE);
		
		String url_1 = parseImageUrl(image_1, cid);
		holder.headTitle.setText(title_1);
		holder.headImage.load(url_1);
		// The tag looks like 1024__32. onClick launches only when the split yields exactly two
		// parts, so an id that itself contains __ gives a tap that does nothing.
		holder.headImage.setTag(cursor.getString(cursor.getColumnIndex("_info_id_1"))+"__"+cid);
		holder.headImage.setOnClickListener(this);
		
	}
	
	/**
	 * This works like bindSingleImage but shows the big image section and does not call
	 * bindCategory.
	 */
	private void bindBigImage(ItemViewHolder holder, Cursor cursor) {
		String title_1 = cursor.getString(cursor.getColumnIndex("_title_1"));
		String image_1 = cursor.getString(cursor.getColumnIndex("_image_1"));
		String type_1 = cursor.getString(cursor.getColumnIndex("_type"));
		String cid = getTypePrefix(type_1);
		
		holder.headerImageLayout.setVisibility(View.GONE);
		holder.bigImageLayout.setVisibility(View.VISIBLE);
		holder.smallImagesLayout.setVisibility(View.GONE);
		holder.textSmallLayout.setVisibility(View.GONE);
		holder.textBigLayout.setVisibility(View.GONE);
		
		String url_1 = parseImageUrl(image_1, cid);
		holder.bigTitle.setText(title_1);
		holder.bigImage.load(url_1);
		holder.bigImage.setTag(cursor.getString(cursor.getColumnIndex("_info_id_1"))+"__"+cid);
		holder.bigImage.setOnClickListener(this);
	}
	
	/**
	 * Two items come from one row through the _1 and _2 columns. Both share the row's cid, so both
	 * tags end in the same __cid.
	 */
	private void bindSmallImages(ItemViewHolder holder, Cursor cursor) {
		String title_1 = cursor.getString(cursor.getColumnIndex("_title_1"));
		String image_1 = cursor.getString(cursor.getColumnIndex("_image_1"));
		String title_2 = cursor.getString(cursor.getColumnIndex("_title_2"));
		String image_2 = cursor.getString(cursor.getColumnIndex("_image_2"));
		String type_1 = cursor.getString(cursor.getColumnIndex("_type"));
		String cid = getTypePrefix(type_1);
		
		holder.headerImageLayout.setVisibility(View.GONE);
		holder.bigImageLayout.setVisibility(View.GONE);
		holder.smallImagesLayout.setVisibility(View.VISIBLE);
		holder.textSmallLayout.setVisibility(View.GONE);
		holder.textBigLayout.setVisibility(View.GONE);
		
		String url_1 = parseImageUrl(image_1, cid);
		String url_2 = parseImageUrl(image_2, cid);
		holder.smallTitle01.setText(title_1);
		holder.smallImage01.load(url_1);
		holder.smallTitle02.setText(title_2);
		holder.smallImage02.load(url_2);

		holder.smallImage01.setTag(cursor.getString(cursor.getColumnIndex("_info_id_1"))+"__"+cid);
		holder.smallImage01.setOnClickListener(this);
		holder.smallImage02.setTag(cursor.getString(cursor.getColumnIndex("_info_id_2"))+"__"+cid);
		holder.smallImage02.setOnClickListener(this);
	}
	
	
	/**
	 * Both _addtime_ values must parse as longs. A null or non-numeric value makes Long.parseLong
	 * throw, which stops binding for the whole row.
	 */
	private void bindSmallTexts(ItemViewHolder holder, Cursor cursor) {
		String title_1 = cursor.getString(cursor.getColumnIndex("_title_1"));
		String addTime_1 = cursor.getString(cursor.getColumnIndex("_addtime_1"));
		String title_2 = cursor.getString(cursor.getColumnIndex("_title_2"));
		String addTime_2 = cursor.getString(cursor.getColumnIndex("_addtime_2"));
		String type_1 = cursor.getString(cursor.getColumnIndex("_type"));
		String cid = getTypePrefix(type_1);
		
		holder.headerImageLayout.setVisibility(View.GONE);
		holder.bigImageLayout.setVisibility(View.GONE);
		holder.smallImagesLayout.setVisibility(View.GONE);
		holder.textSmallLayout.setVisibility(View.VISIBLE);
		holder.textBigLayout.setVisibility(View.GONE);

		String timeSpan01 ;
		String timeSpan02 ;
		if(timestampInSeconds){
			// Seconds are scaled to milliseconds here; for example, a stored 90 becomes 90000
			// before formatTimeAgo.
			timeSpan01 = DateUtil.formatTimeAgo(getContext(), Long.parseLong(addTime_1)*1000);
			timeSpan02 = DateUtil.formatTimeAgo(getContext(), Long.parseLong(addTime_2)*1000);
		}else{
			timeSpan01 = DateUtil.formatTimeAgo(getContext(), Long.parseLong(addTime_1));
			timeSpan02 = DateUtil.formatTimeAgo(getContext(), Long.parseLong(addTime_2));
		}
		holder.textSmallTitle01.setText(title_1);
		holder.textSmallTime01.setText(timeSpan01);
		holder.textSmallTitle02.setText(title_2);
		holder.textSmallTime02.setText(timeSpan02);
		
		// The tags go on the two RelativeLayouts rather than on the TextViews, so taps on those
		// layouts reach onClick.
		holder.textSmall01Layout.setTag(cursor.getString(cursor.getColumnIndex("_info_id_1"))+"__"+cid);
		holder.textSmall01Layout.setOnClickListener(this);
		holder.textSmall02Layout.setTag(cursor.getString(cursor.getColumnIndex("_info_id_2"))+"__"+cid);
		holder.textSmall02Layout.setOnClickListener(this);
	}
	
	/**
	 * Only the first item is used: its title, _summary_1 as body text and one relative time. The
	 * tag goes on the whole big-text section.
	 */
	private void bindBigText(ItemViewHolder holder, Cursor cursor) {
		String title_1 = cursor.getString(cursor.getColumnIndex("_title_1"));
		String addTime_1 = cursor.getString(cursor.getColumnIndex("_addtime_1"));
		String desc_1 = cursor.getString(cursor.getColumnIndex("_summary_1"));
		String type_1 = cursor.getString(cursor.getColumnIndex("_type"));
		String cid = getTypePrefix(type_1);
		
		holder.headerImageLayout.setVisibility(View.GONE);
		holder.bigImageLayout.setVisibility(View.GONE);
		holder.smallImagesLayout.setVisibility(View.GONE);
		holder.textSmallLayout.setVisibility(View.GONE);
		holder.textBigLayout.setVisibility(View.VISIBLE);
		
		String timeSpan01 ;
		if(timestampInSeconds){
			timeSpan01 = DateUtil.formatTimeAgo(getContext(), Long.parseLong(addTime_1)*1000);
		}else{
			timeSpan01 = DateUtil.formatTimeAgo(getContext(), Long.parseLong(addTime_1));
		}
		
		holder.textBigTitle.setText(title_1);
		holder.textBigContent.setText(desc_1);
		holder.textBigTime.setText(timeSpan01);
		
		holder.textBigLayout.setTag(cursor.getString(cursor.getColumnIndex("_info_id_1"))+"__"+cid);
		holder.textBigLayout.setOnClickListener(this);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// newView stored this holder as the tag. CursorAdapter binds only views it created through
		// newView, so the cast finds it.
		ItemViewHolder holder = (ItemViewHolder) view.getTag();
		String flag = cursor.getString(cursor.getColumnIndex("_flag"));
		// The flag values map to layouts as 0 big text, 1 big image, 2 two texts, 3 two images, 4
		// header image with category. Any other value binds nothing, and a non-numeric flag throws
		// NumberFormatException.
		switch(Integer.parseInt(flag)){
		case 0:
			bindBigText(holder, cursor);
			break;
		case 2:
			bindSmallTexts(holder, cursor);
			break;
		case 1:
			bindBigImage(holder, cursor);
			break;
		case 3:
			bindSmallImages(holder, cursor);
			break;
		case 4:
			bindSingleImage(holder, cursor);
			break;
		
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Every child of the view returned by the base adapter is looked up once here, so the bind
		// methods never call findViewById.
		View view = super.newView(context, cursor, parent);
		ItemViewHolder holder = new ItemViewHolder();
		
		holder.headerImageLayout = (RelativeLayout)view.findViewById(R.id.id_push_image_header);
		holder.headImage = (LoadableImageView)view.findViewById(R.id.id_campus_push_image_head);
		holder.headTitle = (TextView)view.findViewById(R.id.id_campus_push_title_head);
		holder.categoryIcon = (ImageView)view.findViewById(R.id.id_image_push_icon);
		holder.categoryTitle = (TextView)view.findViewById(R.id.id_push_title);
		
		holder.bigImageLayout = (RelativeLayout)view.findViewById(R.id.id_push_image_big);
		holder.bigImage = (LoadableImageView)view.findViewById(R.id.id_campus_push_image_big);
		holder.bigTitle = (TextView)view.findViewById(R.id.id_campus_push_title_big);
		
		holder.smallImagesLayout = (LinearLayout)view.findViewById(R.id.id_push_image_small);
		holder.smallImage01Layout = (RelativeLayout)view.findViewById(R.id.id_push_image_small01);
		holder.smallImage02Layout = (RelativeLayout)view.findViewById(R.id.id_push_image_small02);
		holder.smallImage01 = (LoadableImageView)view.findViewById(R.id.id_campus_push_image_small01);
		holder.smallTitle01 = (TextView)view.findViewById(R.id.id_campus_push_title_small01);
		holder.smallImage02 = (LoadableImageView)view.findViewById(R.id.id_campus_push_image_small02);
		holder.smallTitle02 = (TextView)view.findViewById(R.id.id_campus_push_title_small02);
		
		holder.textSmallLayout = (LinearLayout)view.findViewById(R.id.id_push_text_small);
		holder.textSmall01Layout = (RelativeLayout)view.findViewById(R.id.id_campus_push_text_small01);
		holder.textSmall02Layout = (RelativeLayout)view.findViewById(R.id.id_campus_push_text_small02);
		holder.textSmallTitle01 = (TextView)view.findViewById(R.id.id_campus_push_text_small_title01);
		holder.textSmallTime01 = (TextView)view.findViewById(R.id.id_campus_push_text_small_time01);
		holder.textSmallTitle02 = (TextView)view.findViewById(R.id.id_campus_push_text_small_title02);
		holder.textSmallTime02 = (TextView)view.findViewById(R.id.id_campus_push_text_small_time02);
		
		holder.textBigLayout = (RelativeLayout)view.findViewById(R.id.id_push_text_big);
		holder.textBigTitle = (TextView)view.findViewById(R.id.id_campus_push_text_big_title);
		holder.textBigContent = (TextView)view.findViewById(R.id.id_campus_push_text_big_content);
		holder.textBigTime = (TextView)view.findViewById(R.id.id_campus_push_text_big_time);
		
		// bindView depends on this tag; without it, the cast there would yield null.
		view.setTag(holder);
		return view;
	}

	
	@Override
	public void onClick(View v) {
		String[] parts = null;
		try {
			parts = v.getTag().toString().split("__");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: tag 1024__32 splits into 1024 and 32. Only the first part is sent as the infoId
		// extra, and the cid part only has to be present.
		if(parts.length == 2){
			Intent intent = new Intent(v.getContext(), ActCampusContentInfoDetail.class);
			intent.putExtra("infoId", parts[0]);
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}
	
	
	/**
	 * 101_0 -> 101
	 */
	private String getTypePrefix(String type_1){
		// Returns the text before the first underscore; a value with no underscore comes back
		// whole, so 32 stays 32.
		return type_1.split("_")[0];
	}

	/**
	 * Holds the row's views with no logic of its own: newView fills it and the bind methods read
	 * it. Fields are grouped by the five sections of the item layout.
	 */
	protected static class ItemViewHolder {
		
		RelativeLayout headerImageLayout;
		LoadableImageView headImage;
		TextView headTitle;
		ImageView categoryIcon;
		TextView categoryTitle;

		RelativeLayout bigImageLayout;
		LoadableImageView bigImage;
		TextView bigTitle;
		
		LinearLayout smallImagesLayout;
		RelativeLayout smallImage01Layout;
		RelativeLayout smallImage02Layout;
		LoadableImageView smallImage01;
		TextView smallTitle01;
		LoadableImageView smallImage02;
		TextView smallTitle02;
		
		LinearLayout textSmallLayout;
		RelativeLayout textSmall01Layout;
		RelativeLayout textSmall02Layout;
		TextView textSmallTitle01;
		TextView textSmallTime01;
		TextView textSmallTitle02;
		TextView textSmallTime02;
		
		RelativeLayout textBigLayout;
		TextView textBigTitle;
		TextView textBigContent;
		TextView textBigTime;

	}

	
}
