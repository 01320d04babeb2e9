/*
 * Shows a chat popup panel for either a received gift or a "fall in love" request. The panel holds
 * an image, a title, a message and two buttons whose labels depend on the mode. bindGift and
 * bindLove write into the same inflated children and each sets the visibility of the money and
 * score texts, so the most recent bind decides what shows. The underlined score text opens a rules
 * page.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ChatGiftView extends RelativeLayout {

	public ChatGiftView(Context context) {
		super(context);
		initView(context);
	}

	public ChatGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public ChatGiftView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);

	}

	/**
	 * Inflates into this view, then looks up the children by id, drawing on several R classes; the
	 * layout must provide every id used here.
	 */
	void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_chat_receive_gift,
				this, true);
		firstButton = (Button) findViewById(R.id.id_bet_btn_1);
		secondButton = (Button) findViewById(R.id.id_bet_btn_2);
		giftImage = (LoadableImageView) findViewById(com.teltano.loochadroid.vr.R.id.id_image);
		messageText = (TextView) findViewById(R.id.id_message_content);
		titleText = (TextView) findViewById(com.teltano.loochadroid.vr.R.id.id_title);
		scoresText = (TextView) findViewById(R.id.id_total_scores);
		moneyText = (TextView) findViewById(R.id.id_money);
		// A tap on the score text logs event "E_32_1" and opens the rule page, passing a title and
		// a relative page path as extras.
		scoresText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsAgentUtil.onEvent(getContext(), "E_32_1");
				Intent intent = new Intent(getContext(),
						ActCampusPkRuleLink.class);
				intent.putExtra("title", getContext().getString(R.string.my_level_credit));
				intent.putExtra("intent_url", "rules/grade.html");
				CampusActivityManager.launchIntent(getContext(), intent);
			}
		});
	}

	LoadableImageView giftImage;
	Button firstButton;
	Button secondButton;
	TextView messageText;
	TextView titleText;
	TextView scoresText;
	TextView moneyText;

	/**
	 * haveGift picks both the title and the second button label; the first button always reads
	 * "close".
	 */
	public void bindGift(String imgUrl, String message, boolean haveGift) {

		giftImage.load(imgUrl);
		if (haveGift) {
			titleText.setText(R.string.str_chat_has_gift);
		} else {
			titleText.setText(R.string.send_gift_space);
		}
		firstButton.setText(com.teltano.loochadroid.R.string.close);
		if (haveGift) {
			secondButton.setText(R.string.send_gift_back);
		} else {
			secondButton.setText(com.teltano.loochadroid.vr.R.string.confirm);
		}

		messageText.setText(message);
		messageText.setVisibility(VISIBLE);
		// The money and score texts are hidden so they do not stay visible after an earlier
		// bindLove.
		moneyText.setVisibility(GONE);
		scoresText.setVisibility(GONE);

	}

	public void bindLove(String imgUrl, String scores, String message) {
		giftImage.load(imgUrl);
		titleText.setText(R.string.str_fall_inlove_view);

		firstButton.setText(R.string.str_fall_in_love_refuse);
		secondButton.setText(R.string.str_fall_in_love_send);

		// A null score is shown as "0".
		moneyText.setText(scores == null ? "0" : scores);
		messageText.setText(message);
		moneyText.setVisibility(VISIBLE);
		scoresText.setVisibility(VISIBLE);
		// The hint is wrapped in <u> and parsed as HTML to render it underlined, which marks it as
		// tappable.
		scoresText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.str_howto_get_score) + "</u>"));
	}

}
