package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of tabs shown one at a time; the title bar can hold back a switch through the
 * MoveAllowListener. Subclasses fill tabViews.
 */
public abstract class InfiniteTabSwitchView extends FrameLayout {

	public interface MoveAllowListener {
		boolean isMoveAllowed();
	}

	protected List<View> tabViews = new ArrayList<View>();
	protected MoveAllowListener moveAllowListener;

	public InfiniteTabSwitchView(Context context) {
		super(context);
	}

	public InfiniteTabSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InfiniteTabSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The index of the tab that is shown, or 0 when none is. */
	public int getCurrentIndex() {
		for (int i = 0; i < tabViews.size(); i++) {
			if (tabViews.get(i).getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		return 0;
	}

	public void setMoveAllowListener(MoveAllowListener listener) {
		this.moveAllowListener = listener;
	}
}
