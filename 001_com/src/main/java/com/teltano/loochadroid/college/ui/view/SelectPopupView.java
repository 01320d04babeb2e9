/*
 * A TextView that opens a drop-down PopupWindow of selectable items when tapped, and can take the
 * chosen item's text as its own. The constructors read the styled attributes, and onFinishInflate
 * builds the popup and its item container, so showPopup relies on inflation having finished.
 * onClick takes a clicked item view: it notifies the weakly held listener, records the selected
 * id, optionally copies the item text and dismisses the popup. The dismiss callback then swaps the
 * right-hand icon back.
 */
package com.teltano.loochadroid.college.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectPopupView extends TextView implements View.OnClickListener {

	private LinearLayout popupLine;
	/**
	 * Item views keyed by view id; LinkedHashMap keeps insertion order, which is the order
	 * updateItemVisibility walks them in.
	 */
	private Map<Integer, TextView> items = new LinkedHashMap<Integer, TextView>();
	private PopupWindow popupWindow;
	private boolean autoHideSelected; //是否自动隐藏选中项
	private int itemBackgroundRes;
	/**
	 * Id of the last clicked item. It is 0 until the first selection, so no item is hidden unless
	 * one has id 0.
	 */
	private int selectedId = 0;
	/**
	 * Popup width in pixels from the styled attributes. showPopup uses it only to centre the popup
	 * horizontally; 0 keeps the left edges aligned.
	 */
	private int popupWidth = 0;
	int dismissDrawableRes = 0;
	private int showDrawableRes = 0;
	/**
	 * Held weakly, so a listener with no other strong reference can be collected, and is then
	 * silently not called.
	 */
	private WeakReference<SelectPopupListener> listenerRef;

	private Drawable background;
	private boolean replaceTextOnSelect = true;
	private int extraRes = 0;

	@SuppressLint("NewApi")
	public SelectPopupView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	public SelectPopupView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {

		// Indexes follow the attribute order of R.styleable.SelectPopupView
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SelectPopupView);
		// The click listener that opens the popup is installed only when the attributes could be
		// read.
		if (ta != null) {
			background = ta.getDrawable(0);
			itemBackgroundRes = ta.getResourceId(1, R.drawable.bg_default_pop_item);
			autoHideSelected = ta.getBoolean(2, false);
			dismissDrawableRes = ta.getResourceId(3, 0);
			showDrawableRes = ta.getResourceId(4, 0);
			popupWidth = ta.getDimensionPixelOffset(5, 0);
			replaceTextOnSelect = ta.getBoolean(6, true);
			extraRes = ta.getResourceId(7, 0);
			ta.recycle();

			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					showPopup();
				}
			});
		}

	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.layout_topic_sort_menu, null);
		popupLine = (LinearLayout) v.findViewById(R.id.id_select_popup_line);
		if (background != null) {
			popupLine.setBackgroundDrawable(background);
		}
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.NoAnimation);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A non-null background is what lets PopupWindow close on outside touch and the back key
		// on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Restores the collapsed right-hand icon whenever the popup closes, whether by selection
		// or by outside touch; a value of 0 leaves the icon as it is.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissDrawableRes != 0)
					setCompoundDrawablesWithIntrinsicBounds(0, 0, dismissDrawableRes, 0);
			}
		});
		popupLine.removeAllViews();
	}

	public interface SelectPopupListener {
		public void onItemSelected2(int itemId);
	}

	public void setSelectPopupListener(SelectPopupListener listener) {

		// Only the first listener is kept; later calls leave the existing reference in place.
		if (listenerRef == null) {
			listenerRef = new WeakReference<SelectPopupListener>(listener);
		}
	}

	public void showPopup() {

		// The selected item is hidden only when autoHideSelected is true.
		if (autoHideSelected) {
			updateItemVisibility();
		}
		int width = 0;
		if (popupWidth > 0) {
			// A negative x offset centres a wider popup under this view: popupWidth 300 and
			// measured width 200 give (100 / 2) * -1 = -50 pixels. Integer division drops an odd
			// remainder.
			width = (popupWidth - getMeasuredWidth()) / 2 * (-1);
		}
		popupWindow.showAsDropDown(this, width, 0);
		if (showDrawableRes != 0)
			setCompoundDrawablesWithIntrinsicBounds(0, 0, showDrawableRes, 0);
	}

	private void updateItemVisibility() {

		for (int id : items.keySet()) {
			if (selectedId == id) {
				items.get(id).setVisibility(View.GONE);
			} else {
				items.get(id).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// The listener hears of the selection before selectedId and the text change, so the view
		// still holds its old state during the callback.
		if (listenerRef != null && listenerRef.get() != null) {
			listenerRef.get().onItemSelected2(v.getId());
		}

		selectedId = v.getId();
		if (replaceTextOnSelect) {
			setText(((TextView) v).getText());
		}
		// Dismissing fires the dismiss listener, which puts back the collapsed icon.
		popupWindow.dismiss();
	}
}
