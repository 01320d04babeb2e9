/*
 * Shows a popup after a dig that reports the credit earned and the running total, then previews up
 * to two space messages or up to three news items as tappable slots. A caller sets the listener
 * and type, then calls showCreditResult. That method checks the credit strings and shows a toast
 * when nothing was earned; otherwise it fills the title, the earned-credit view and one content
 * layout before showing the dialog. Content is inflated into contentLayout, and each filled slot
 * carries its source object as a view tag, so the single onClick can tell a News from a
 * CacheSpaceMessage, hand it to the listener and dismiss.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.cachebean.CacheDigMessage;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.News;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.List;

public class DigCreditGetDialog extends AbstractDialog {

	RelativeLayout contentLayout;
	TextView creditPointView;
	ListView campusList;
	/**
	 * Receives slot taps; while it is null, taps on filled slots do nothing and the dialog stays
	 * open.
	 */
	ContentSelectListener listener;
	/**
	 * Chooses the news layout in showNewsMessages: only the string "3" selects the three-slot
	 * variant, and null or any other value falls back to the two-slot one, so it has to be set
	 * before showCreditResult.
	 */
	String type ;
	@Override
	protected View bindCloseButton() {
		// The title bar's close button only dismisses the dialog; the listener is not told.
		titleBar.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigCreditGetDialog.this.dismiss();
			}
		});
		return null;
	}

	public DigCreditGetDialog(Context context) {
		super(context);
	}

	@Override
	protected View createContentView() {
		// Inflated with a null parent and returned whole; the views looked up here are kept in
		// fields so showCreditResult and the show methods can fill them later.
		View mContentView = LayoutInflater.from(context).inflate(
				R.layout.layout_campus_credit, null);
		creditPointView = (TextView) mContentView
				.findViewById(R.id.id_earned_credit_point);
		contentLayout = (RelativeLayout) mContentView
				.findViewById(R.id.id_credit_content);
		campusList = (ListView) mContentView.findViewById(R.id.id_campus_list);
		 // The confirm button likewise just closes the dialog without any callback.
		 mContentView.findViewById(R.id.id_campus_confirm).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DigCreditGetDialog.this.dismiss();
			}
			 
		 });
		return mContentView;
	}

	public void setListener(ContentSelectListener listener) {
		this.listener = listener;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns true only when the dialog was actually shown. A null message or an empty now_credit
	 * or all_credit returns false with no feedback, and a now_credit of exactly "0" shows the
	 * duplicate toast and also returns false; for example, now_credit "0" with all_credit "120"
	 * never opens the dialog.
	 */
	public boolean showCreditResult(CacheDigMessage campusMessage) {
		boolean result = false ;
		if(campusMessage != null && !TextUtils.isEmpty(campusMessage.now_credit)
				&& !TextUtils.isEmpty(campusMessage.all_credit)){
			if("0".equals(campusMessage.now_credit)){
				// nothing earned: the dig was a duplicate.
				Context appContext = AppContext.getInstance().getApplicationContext();
				ToastUtil.show(appContext, appContext.getString(R.string.toast_dig_duplicated),
						Toast.LENGTH_SHORT, 1);
			} else {
				result = getCreditAndShowList(campusMessage);
			}
			
		}
		return result;
	}
	
	private boolean getCreditAndShowList(CacheDigMessage campusMessage){
		// The title and earned-credit text are written before the content check, so they are set
		// even when there is no content and the method returns false without showing.
		titleBar.setTitleText(getContext().getString(R.string.dig_credit, campusMessage.all_credit));
		creditPointView.setText(campusMessage.now_credit);
		// Space messages take priority over news: if both lists are non-empty, only the messages
		// are shown.
		if(campusMessage.messages!= null && !campusMessage.messages.isEmpty()){
			showSpaceMessages(campusMessage.messages);
			super.show();
			return true;
		}else if(campusMessage.news != null && !campusMessage.news.isEmpty()){
			showNewsMessages(campusMessage.news);
			super.show();
			return true;
		}
		return false;
	}
	
	
	/**
	 * Fills two fixed slots from the first two messages; further entries are ignored, and a
	 * one-element list leaves the second slot as inflated. Each slot is filled in two independent
	 * parts: text, image and click tag only when the message has content, and avatar plus name
	 * only when it has a publisher, so a slot can show a name yet not be clickable.
	 */
	public void showSpaceMessages(List<CacheSpaceMessage> spaceMessageList){
		View contentView ;
		campusList.setVisibility(View.GONE);
		
		// add big content space view
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_credit_space, null);
		contentLayout.addView(contentView);
		
		// assign content
		TextView top_text;
		TextView top_text1;
		View top_view;
		View top_view1;
		LoadableImageView top_image;
		LoadableImageView top_image1;
		TextView avatarName;
		TextView avatarName1;
		UserAvatarView avatarView;
		UserAvatarView avatarView1;
		top_view = contentLayout.findViewById(R.id.id_campus_push_text_small0);
		top_view1 = contentLayout.findViewById(R.id.id_campus_push_text_small1);
		top_image = (LoadableImageView) contentLayout.findViewById(R.id.id_campus_credit_image0);
		top_image1 = (LoadableImageView) contentLayout.findViewById(R.id.id_campus_credit_image1);
		top_text = (TextView) contentLayout.findViewById(R.id.id_campus_credit_title0);
		top_text1 = (TextView) contentLayout.findViewById(R.id.id_campus_credit_title1);
		avatarView =(UserAvatarView)contentLayout.findViewById(R.id.id_space_message_item_avatar0);
		avatarView1 =(UserAvatarView)contentLayout.findViewById(R.id.id_space_message_item_avatar1);
		avatarName = (TextView) contentLayout.findViewById(R.id.id_space_message_item_name0);
		avatarName1 = (TextView) contentLayout.findViewById(R.id.id_space_message_item_name1);
		int size = spaceMessageList.size();
		if(size >0){
			CacheSpaceMessage spaceMessage0 = spaceMessageList.get(0);
			SpaceContent spaceContent = spaceMessage0.getMessage_content();
			if (spaceContent != null) {
				top_view.setTag(spaceMessage0);
				top_view.setOnClickListener(this);
				top_text.setVisibility(View.VISIBLE);
				top_image.setVisibility(View.VISIBLE);
				top_text.setText(spaceContent.text_message);
				top_image.load(spaceContent.thumb_1_url);
			}
			CachePublisher publisher = spaceMessage0.getPublisher();
			if(publisher != null){
				// Builds a display user from the publisher fields so the avatar and the name come
				// from the same data; the name view then gets its verified-name handling from the
				// publisher id.
				CacheUser cacheUser = new CacheUser(publisher.publisher_id,publisher.publisher_name,publisher.publisher_avatar);
				avatarView.setCacheUser(cacheUser);
				avatarName.setText(cacheUser.getDisplayName());
				LoochaNavigation.setVerifyNameText(avatarName, publisher.publisher_id);
			}
			
		}
		
		if(size >1){
			CacheSpaceMessage spaceMessage1 = spaceMessageList.get(1);
			SpaceContent spaceContent = spaceMessage1.getMessage_content();
			if (spaceContent != null) {
				top_view1.setTag(spaceMessage1);
				top_view1.setOnClickListener(this);
				top_text1.setVisibility(View.VISIBLE);
				top_image1.setVisibility(View.VISIBLE);
				top_text1.setText(spaceContent.text_message);
				top_image1.load(spaceContent.thumb_1_url);
			}
			CachePublisher publisher = spaceMessage1.getPublisher();
			if(publisher != null){
				CacheUser cacheUser = new CacheUser(publisher.publisher_id,publisher.publisher_name,publisher.publisher_avatar);
				avatarView1.setCacheUser(cacheUser);
				avatarName1.setText(cacheUser.getDisplayName());
				LoochaNavigation.setVerifyNameText(avatarName1, publisher.publisher_id);
			}

		}
		
	
		
	}
	
	/**
	 * Entry 0 is read unconditionally, relying on the caller's non-empty check. Both layouts are
	 * inflated straight into contentLayout, and their shared content title view is hidden.
	 */
	private void showNewsMessages(List<News> newsList){
		// Type "3" uses the three-slot news layout and reads entries 0 to 2, filling only the slots
		// the list has items for. Any other type reads entries 0 and 1 in the same way.
		if("3".equals(type)){
			LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_credit_info_news, contentLayout);
			TextView contentTitle = (TextView) contentLayout.findViewById(R.id.id_textview_content_title);
			View top_view;
			View top_view1;
			View top_view2;
			TextView avatarName;
			TextView avatarName1;
			TextView avatarName2;
			TextView top_text1;
			TextView top_text_vide1;
			TextView top_text_vide2;
			TextView top_text;
			top_view = contentLayout.findViewById(R.id.id_campus_push_text_small0);
			top_view1 = contentLayout.findViewById(R.id.id_campus_push_text_small01);
			top_view2 = contentLayout.findViewById(R.id.id_campus_push_text_small02);
			avatarName = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_big_title);
			avatarName1 = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_small_title01);
			avatarName2 = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_small_title02);
			top_text = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_big_content);
			top_text1 = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_big_time);
			top_text_vide1 = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_small_time01);
			top_text_vide2 = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_small_time02);
			contentTitle.setVisibility(View.GONE);
			News news = newsList.get(0);
			top_view.setTag(news);
			top_view.setOnClickListener(this);
			avatarName.setText(news.title);
			top_text.setText(news.summary);
			// news.time is parsed as a long before formatting, so it has to hold a numeric string.
			// The large slot shows title, summary and time, while the small slots below show only
			// title and time.
			top_text1.setText(DateUtil.formatTimeAgo(getContext(), Long.parseLong(news.time)));
			if (newsList.size() > 1) {
				news = newsList.get(1);
				top_view1.setTag(news);
				top_view1.setOnClickListener(this);
				avatarName1.setText(news.title);
				top_text_vide1.setText(DateUtil.formatTimeAgo(getContext(), Long.parseLong(news.time)));
			}
			if (newsList.size() > 2) {
				news = newsList.get(2);
				top_view2.setTag(news);
				top_view2.setOnClickListener(this);
				avatarName2.setText(news.title);
				top_text_vide2.setText(DateUtil.formatTimeAgo(getContext(), Long.parseLong(news.time)));
			}
		}else{
			LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_credit_info_other, contentLayout);
			TextView contentTitle = (TextView) contentLayout
					.findViewById(R.id.id_textview_content_title);
			View top_view;
			View top_view1 ;
			LoadableImageView top_image;
			LoadableImageView top_image1;
			TextView top_text_vide;
			TextView top_text_vide1;
			top_view = contentLayout.findViewById(R.id.id_campus_push_text_small0);
			top_view1 = contentLayout.findViewById(R.id.id_campus_push_text_small1);
			top_image = (LoadableImageView) contentLayout.findViewById(R.id.id_campus_credit_image0);
			top_image1 = (LoadableImageView) contentLayout.findViewById(R.id.id_campus_credit_image1);
			top_text_vide = (TextView) contentLayout.findViewById(R.id.id_campus_credit_title0);
			top_text_vide1 = (TextView) contentLayout.findViewById(R.id.id_campus_credit_title1);
			// hide content title.
			contentTitle.setVisibility(View.GONE);
			News news = newsList.get(0);
			top_view.setTag(news);
			top_view.setOnClickListener(this);
			top_text_vide.setText(news.title);
			// The image field holds markup, so the URL is extracted first; an absent or unparsable
			// value loads an empty string.
			top_image.load(extractImageUrl(news.image));
			if (newsList.size() > 1) {
				news =  newsList.get(1);
				top_view1.setTag(news);
				top_view1.setOnClickListener(this);
				top_text_vide1.setText(news.title);
				top_image1.load(extractImageUrl(news.image));
			}
		}
		
		
	}
	
	// takes the last double-quoted value from the image markup
	private String extractImageUrl(String img){
		String imageUrl = "";
		if(img != null && !"".equals(img)){
			try{
				// Cutting at the last quote and then taking what follows the new last quote yields
				// the final quoted value: for <img src="a.jpg"/>, the first step leaves <img
				// src="a.jpg and the second returns a.jpg.
				img = img.substring(0,img.lastIndexOf("\""));
				imageUrl = img.substring(img.lastIndexOf("\"") + 1);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return imageUrl;
	}

	/**
	 * Callback for slot taps: news arrive converted to CacheNewsContents, and space messages are
	 * passed through exactly as tagged.
	 */
	public interface ContentSelectListener {
		void onNewsSelected(CacheNewsContents news);

		void onSpaceMessageSelected(CacheSpaceMessage spaceMessage);
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Every filled slot registers the dialog itself as its click listener, so the tag type
		// alone decides the branch; untagged views and other tag types are ignored.
		Object tag = v.getTag();
		if(tag != null){
			if(tag instanceof News){
				if (listener != null) {
					News news = (News) v.getTag();
					// Only the id, the message type parsed from cid and the image width and height
					// are set here before the listener gets the object.
					CacheNewsContents contents = new CacheNewsContents();
					contents.id = news.getId();
					contents.setMessageType(ConvertUtil.stringToInt(news.cid));
					contents.setImage_w(news.md_w);
					contents.setImage_h(news.md_h);
					listener.onNewsSelected(contents);
					dismiss();
				}
			}else if (tag instanceof CacheSpaceMessage){
				if (listener != null) {
					CacheSpaceMessage spaceMessage = (CacheSpaceMessage) v.getTag();
					listener.onSpaceMessageSelected(spaceMessage);
					dismiss();
				}
			}
		}
		
	}

}
