/*
 * An emoji grid that previews an emoji in a popup on long press and keeps the preview under the
 * finger until the finger lifts. A long press caches the grid's children and reads the emoji list
 * from the pressed view's tag. It then opens the popup with that emoji's gif. During the same
 * gesture, onTouchEvent hit-tests the cached children through findChildAt, which records the hit
 * cell's position and index, and re-shows the popup for that cell; ACTION_UP dismisses it.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.ui.controls.download.AnimationEmojiLoadableImageView;
import com.teltano.loochadroid.ui.view.EmojiPopupWindow;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.ViewHitUtil;

import java.util.ArrayList;
import java.util.List;

public class EmojiDetailGridView extends GridView implements AdapterView.OnItemLongClickListener{
	private Context context;
	private List<View> childViews;
	private List<Emoji> emojis;
	private View popupView = null;
	private EmojiPopupWindow popupWindow;
	private AnimationEmojiLoadableImageView emojiImage;
	private View emojiContainer;
	private int lastTop, lastLeft,selectedIndex;
	public EmojiDetailGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		childViews = new ArrayList<View>();
		setOnItemLongClickListener(this);
	}
	public EmojiDetailGridView(Context context) {
		this(context, null);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		// The cached children and the list stored in emojis are needed by later move events in
		// onTouchEvent.
		getAllChilds();
		emojis=(List<Emoji>) view.getTag(R.id.cache_element);
		showEmojiPopup(view, emojis.get(position).src+".gif", view.getLeft(), view.getTop(),position);
		// Returning false leaves the long click unconsumed, so the rest of the gesture still
		// reaches onTouchEvent.
		return false;
	}
	
	public void getAllChilds() {
		// Appends the child at each adapter index; findChildAt turns list index i back into
		// position getFirstVisiblePosition() + i.
		for (int i = 0; i < getCount(); i++) {
			childViews.add(getChildAt(i));
		}
	}
	
	public void showEmojiPopup(View v, String src,int viewLeft,int viewTop,int position) {
		// The popup views are inflated once and reused by every later call.
		if (null == popupView ||null==emojiImage || null ==emojiContainer) {
			popupView = LayoutInflater.from(context).inflate(R.layout.layout_campus_emoji_detail_popview, null);
			emojiImage = (AnimationEmojiLoadableImageView) popupView.findViewById(R.id.id_load_image);
			emojiContainer = popupView.findViewById(R.id.id_container);
		} 
		if (null == popupWindow)
			popupWindow = new EmojiPopupWindow(popupView);
		
		// The background depends on position modulo 5: position 9 gives 4 and the right
		// background, 10 gives 0 and the left one, and 7 gives 2 and the center one.
		if (position%5 > 3)
			emojiContainer.setBackgroundResource(R.drawable.bg_emoji_popup_right);
		else if (position%5 <1)
			emojiContainer.setBackgroundResource(R.drawable.bg_emoji_popup_left);
		else 
			emojiContainer.setBackgroundResource(R.drawable.bg_emoji_popup_center);
			
		emojiImage.load(src);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		int shift = ConvertUtil.convertDpToPixel(34);
		int shiftTop = ConvertUtil.convertDpToPixel(250);
		int x = viewLeft - shift;
		int y = viewTop + shiftTop;
		// Keeps a 128 dp popup inside the screen: at 3 px per dp on a 1080 px screen, viewLeft 900
		// gives x = 900 - 102 = 798, and 798 + 384 > 1080, so x becomes 696.
		if (x + ConvertUtil.convertDpToPixel(128) > LoochaApplication.getScreenWidth()) {
			x = LoochaApplication.getScreenWidth() - ConvertUtil.convertDpToPixel(128);
		}
		popupWindow.showAtLocation(v, -1,x,y);
		popupWindow.update(x, y, -1, -1, true);
	}
	
	public void dismissPopup() {
		if(null!=popupWindow)
			popupWindow.dismiss();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			StatisticsAgentUtil.onEvent(context, "E_11_2_2");
			View v = findChildAt((int) ev.getX(), (int) ev.getY());
			if (null != v) {
				// Uses the index and position that findChildAt just stored, and relies on emojis
				// having been set by an earlier long press.
				showEmojiPopup(v, emojis.get(selectedIndex).src+".gif", lastLeft, lastTop, selectedIndex);
			}
		}
		if(ev.getAction()==MotionEvent.ACTION_UP){
			dismissPopup();
		}
		return super.onTouchEvent(ev);
	}
	
	public View findChildAt(int x, int y) {
		for (int i = 0; i < childViews.size(); i++) {
			if (ViewHitUtil.isPointInView(childViews.get(i), x, y)) {
				lastLeft = childViews.get(i).getLeft();
				lastTop = childViews.get(i).getTop();
				Log.d("emojidetailgridview", "viewLEFT = " + lastLeft+ "   viewTop = " + lastTop);
				selectedIndex = getFirstVisiblePosition() + i;
				return childViews.get(i);
			}
		}
		return null;
	}
}
