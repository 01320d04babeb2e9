package com.teltano.loochadroid.dslv;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Creates the float view for {@link DragSortListView} from a snapshot of the
 * dragged list item.
 */
public class ListFloatViewManager implements DragSortListView.FloatViewManager {

	private ListView listView;

	private ImageView floatView;
	private Bitmap floatBitmap;
	/**
	 * The background color of the float view.
	 */
	private int backgroundColor = 0xff000000;

	/**
	 * The list upon which items are to be dragged.
	 * 
	 * @param dslv
	 */
	public ListFloatViewManager(ListView dslv) {
		listView = dslv;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/**
	 * This does nothing.
	 */
	@Override
	public void onDragFloatView(View floatView, Point position, Point touch) {
	}

	/**
	 * Clears the float view's image and recycles its bitmap.
	 */
	@Override
	public void onDestroyFloatView(View floatView) {
		((ImageView) floatView).setImageDrawable(null);
		floatBitmap.recycle();
		floatBitmap = null;
	}

	@Override
	public View onCreateFloatView(int position) {
		// Maps the adapter position to a visible child index. Headers count in the first visible
		// position, so position 5 with 1 header and first visible 3 gives child 3.
		View v = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
		// An item scrolled off screen has no child, so no float view is made and null is returned.
		if (v == null) {
			return null;
		}
		// Clears the pressed state so the snapshot does not show the pressed highlight.
		v.setPressed(false);

		// Create a copy of the drawing cache
		v.setDrawingCacheEnabled(true);
		// Copies the cache so the bitmap outlives disabling the cache on the next line.
		// onDestroyFloatView recycles this copy.
		floatBitmap = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);

		// One ImageView is reused for every drag; only its bitmap, background and size change.
		if (floatView == null) {
			floatView = new ImageView(listView.getContext());
		}
		floatView.setBackgroundColor(backgroundColor);
		floatView.setPadding(0, 0, 0, 0);
		floatView.setImageBitmap(floatBitmap);
		// Sized to the item so the float view covers the dragged row exactly.
		floatView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));
		return floatView;
	}
}
