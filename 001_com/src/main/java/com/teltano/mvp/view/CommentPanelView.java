/*
 * Contract for a comment input panel that extends MediaView: it shows or hides the panel, switches
 * between the function and emotion panels, resets its state and chooses which function buttons
 * appear. PanelCallback reports a chosen item.
 */
package com.teltano.mvp.view;

import com.teltano.loochadroid.R;

public interface CommentPanelView extends MediaView{

	interface PanelCallback{
		void onItemSelected();
	}

	void setPanelVisible(boolean visible);
	void showFunctionPanel();
	void showEmotionPanel();
	public void resetState() ;
	public void showButtons(PanelButton... types);

	enum PanelButton{
		VOICE(R.drawable.bg_comment_view_voice_item,R.string.function_panel_button_voice),
		PHOTO(R.drawable.bg_comment_view_image_item,R.string.image),
		VIDEO(R.drawable.bg_comment_view_video_item,R.string.dialog_video),
		MUSIC(R.drawable.bg_comment_view_music_item,R.string.dialog_music),
		POSITION(R.drawable.bg_comment_view_position_item,R.string.function_panel_button_position),
		VCARD(R.drawable.bg_comment_view_vcard_item,R.string.function_panel_button_vcard),
        SNAPIMG(R.drawable.bg_comment_view_burn_item,R.string.function_panel_button_burn_after_reading,16),
		REDPACKAGE(R.drawable.bg_comment_view_red_item,R.string.red_package_send,21),
		SENDVIRTUALGIFT(R.drawable.bg_comment_view_send_virtual_gift,R.string.function_panel_button_send_virtual_gift);

		public final int iconRes;
		public final int titleRes;
		public final int[] extras;
		/**
		 * Each button has a drawable and a string resource; extras is an empty array except for
		 * SNAPIMG and REDPACKAGE, which carry one value each.
		 */
		PanelButton(int iconRes, int titleRes, int... extras) {
			this.iconRes = iconRes;
			this.titleRes = titleRes;
			this.extras = extras;
		}
	}
}
