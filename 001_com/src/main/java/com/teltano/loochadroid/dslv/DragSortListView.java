package com.teltano.loochadroid.dslv;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose items are moved by a long press and a drag: the float view (a snapshot of the item,
 * made by the FloatViewManager) follows the finger, and on release the DropListener gets the item's
 * old and new positions (adapter positions, headers not counted).
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDragFloatView(View floatView, Point position, Point touch);

		void onDestroyFloatView(View floatView);
	}

	private DropListener dropListener;
	private FloatViewManager floatViewManager = new ListFloatViewManager(this);
	private View floatView;
	private int dragFrom = INVALID_POSITION;
	private int downX;
	private int downY;
	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		floatViewManager = manager;
	}

	private int itemAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION || position < getHeaderViewsCount()
				|| position >= getCount() - getFooterViewsCount()) {
			return INVALID_POSITION;
		}
		return position - getHeaderViewsCount();
	}

	private void startDrag() {
		dragFrom = itemAt(downX, downY);
		if (dragFrom == INVALID_POSITION) {
			return;
		}
		floatView = floatViewManager.onCreateFloatView(dragFrom);
		if (floatView == null) {
			dragFrom = INVALID_POSITION;
			return;
		}
		View item = getChildAt(dragFrom + getHeaderViewsCount() - getFirstVisiblePosition());
		floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(item.getHeight(), MeasureSpec.EXACTLY));
		floatView.layout(0, item.getTop(), getWidth(), item.getTop() + item.getHeight());
		getOverlay().add(floatView);
	}

	private void moveFloatView(int x, int y) {
		int top = y - floatView.getHeight() / 2;
		floatView.offsetTopAndBottom(top - floatView.getTop());
		floatViewManager.onDragFloatView(floatView, new Point(0, top), new Point(x, y));
	}

	private void stopDrag(int x, int y, boolean drop) {
		getOverlay().remove(floatView);
		floatViewManager.onDestroyFloatView(floatView);
		floatView = null;
		int to = itemAt(x, y);
		if (drop && to != INVALID_POSITION && dropListener != null) {
			dropListener.drop(dragFrom, to);
		}
		dragFrom = INVALID_POSITION;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
		}
		return floatView != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (floatView != null) {
					moveFloatView(x, y);
					return true;
				}
				if (Math.abs(y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					removeCallbacks(startDrag);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(startDrag);
				if (floatView != null) {
					stopDrag(x, y, ev.getActionMasked() == MotionEvent.ACTION_UP);
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}
}
