/*
 * Hosts eight DragImageView slots whose ids equal their child index, lays them out inside a
 * square, and lets the user reorder their images by dragging. Images come in through setImageTags
 * or placeLoveImage and go out as LoverPhoto entries through collectPhotos. A drag starts in
 * startDrag, which lifts the touched slot's holder and passes it to the DragLayer given by
 * setDragLayer. refreshDrag and dropOn then shift images along the index order with animateSwap,
 * whose animators sit in pendingSwaps under lock and are drawn in dispatchDraw until they finish.
 * endDrag clears the drag state.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.LoverPhoto;

import java.util.ArrayList;
import java.util.List;

public class DragSpace extends ViewGroup implements DragController {

	public DragSpace(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public DragSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragSpace(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		Resources res = context.getResources();
		// padding is the gap between cells, which onLayout uses for every cell edge.
		padding = res.getDimensionPixelSize(R.dimen.drag_image_padding);
		// eight image slots, the view id is the slot index
		for (int i = 0; i < 8; i++) {
			DragImageView iv = new DragImageView(context);
			// Because ids match indexes, findViewById(id) in placeLoveImage reaches the same slot
			// that onLayout places at position id.
			iv.setId(i);
			addView(iv);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets the listener instead of the group, so a click reports the slot view
			// that was tapped.
			getChildAt(i).setOnClickListener(listener);
		}
	}

	public void setImageTags(List<CachedFileInfo> tags) {
		int size = tags.size();
		// An empty list leaves every slot unchanged. Otherwise tags fill slots from 0 upward in
		// list order, slots past the end of the list are reset, and tags past the eighth are
		// ignored; for example, 3 tags fill slots 0 to 2 and reset slots 3 to 7.
		if (size > 0) {
			int count = getChildCount();
			for (int i = 0, e = 0; i < count; i++) {
				DragImageView dragImageView = (DragImageView) getChildAt(i);
				if (e < size) {
					dragImageView.setLoveImage(tags.get(e++));
				} else {
					dragImageView.resetImage();
				}
			}
		}
	}

	public int placeLoveImage(CachedFileInfo tag, int id) {
		// With id -1 the image goes to the lowest-index slot that reports no image tag; any other
		// id targets that slot directly and replaces what it shows. Returns the slot id used, or
		// -1 when no slot is free or no child has that id.
		if (id == -1) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				DragImageView iv = (DragImageView) getChildAt(i);
				if (iv.isNoImageTag()) {
					iv.setLoveImage(tag);
					return iv.getId();
				}
			}
		} else {
			DragImageView iv = (DragImageView) findViewById(id);
			if (iv != null) {
				iv.setLoveImage(tag);
				return iv.getId();
			}
		}
		return -1;
	}

	public boolean collectPhotos(ArrayList<LoverPhoto> photos) {
		boolean ret = true;
		DragImageView dragImg;
		LoverPhoto photo;
		CachedFileInfo tag;
		for (int i = 0, e = getChildCount(); i < e; i++) {
			dragImg = (DragImageView) getChildAt(i);
			BitmapTagHolder dragItem = dragImg.removeImageTag(false);
			if (dragItem != null && dragItem.getTag() instanceof CachedFileInfo) {
				tag = (CachedFileInfo) dragItem.getTag();
				photo = new LoverPhoto();
				// Only tags in state 0 or 2 become photos. Any other state makes the method return
				// false, but the loop still collects the remaining slots; slots with no holder or
				// a non-CachedFileInfo tag are skipped without changing the result.
				if (tag.state == 0 || tag.state == 2) {
					// pos is 1-based, so slot 0 becomes position 1; type is 1 for video and 0
					// otherwise.
					photo.pos = i + 1;
					photo.id = tag.serverId;
					photo.src = tag.remoteUrl;
					photo.type = tag.isVideo ? 1 : 0;
					photos.add(photo);
				} else {
					ret = false;
				}
			}
		}
		return ret;
	}

	public void setDragLayer(DragLayer dragLayer) {
		// Must be set before a drag starts, because startDrag calls beginDrag on it without a null
		// check.
		this.dragLayer = dragLayer;
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		// Every overload rejects other views, since each cast to DragImageView in this class
		// depends on it.
		if (!(child instanceof DragImageView)) {
			throw new IllegalArgumentException("A DragSpace can only have DragImageView children.");
		}
		super.addView(child, index, params);
	}

	@Override
	public void addView(View child) {
		if (!(child instanceof DragImageView)) {
			throw new IllegalArgumentException("A DragSpace can only have DragImageView children.");
		}
		super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		if (!(child instanceof DragImageView)) {
			throw new IllegalArgumentException("A DragSpace can only have DragImageView children.");
		}
		super.addView(child, index);
	}

	@Override
	public void addView(View child, int width, int height) {
		if (!(child instanceof DragImageView)) {
			throw new IllegalArgumentException("A DragSpace can only have DragImageView children.");
		}
		super.addView(child, width, height);
	}

	@Override
	public void addView(View child, LayoutParams params) {
		if (!(child instanceof DragImageView)) {
			throw new IllegalArgumentException("A DragSpace can only have DragImageView children.");
		}
		super.addView(child, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// onLayout fills a square as high as the grid is wide
		int size = MeasureSpec.getSize(widthMeasureSpec);
		// Only the width size is read; the height spec and both modes are ignored, so the height
		// always equals the width.
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// one large block at the top left, four small cells down the right side
		// and three small cells along the bottom, right to left
		final float viewSize = getMeasuredWidth();
		// Four small cells and three gaps span the width, so fixedSize*4 + 3*padding equals
		// viewSize. Example: width 400 and padding 8 give fixedSize 94, innerBlockSize 298 and
		// b_unit 102.
		final float fixedSize = (viewSize - 3 * padding) / 4.0f;
		final float innerBlockSize = viewSize - fixedSize - padding;
		final float b_unit = padding + fixedSize;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			switch (i) {
			case 0:
				// In that example slot 0 spans 0 to 298 on both axes.
				child.layout(0, 0, (int) innerBlockSize, (int) innerBlockSize);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				// Slot i runs from (i-1)*b_unit to i*b_unit - padding vertically: slot 1 covers 0
				// to 94 and slot 4 covers 306 to 400, both at x 306 to 400.
				child.layout((int) (innerBlockSize + padding), (int) ((i - 1) * b_unit), (int) viewSize,
						(int) (i * b_unit - padding));
				break;
			case 5:
			case 6:
			case 7:
				// Slot 5 sits at x 204 to 298, slot 6 at 102 to 196 and slot 7 at 0 to 94, all at
				// y 306 to 400, so indexes continue from slot 4 back toward the left.
				child.layout((int) ((7 - i) * b_unit), (int) (innerBlockSize + padding), (int) ((8 - i) * b_unit
						- padding), (int) (innerBlockSize + padding + fixedSize));
				break;
			}
		}
	}

	@Override
	public void startDrag(float x, float y) {
		// Ignored while a drag is active, so a new drag needs endDrag first. The touched child
		// must also be in touch mode and accept the point through isPointInside.
		if (!dragActive) {
			DragImageView child = (DragImageView) findChildAt(x, y);
			if (child != null && child.isInTouchMode()) {
				boolean selected = child.isPointInside((int) x, (int) y);
				if (selected) {
					dragActive = true;
					// The lifted holder stays in dragItem, where refreshDrag checks it, until
					// endDrag clears it.
					dragItem = child.removeImageTag(true);
					dragLayer.beginDrag(child, dragItem);
				}
			}
		}
	}

	@Override
	public void endDrag() {
		dragActive = false;
		dragItem = null;
	}

	@Override
	public void refreshDrag() {
		// The slot with an empty tag is the source and the slot whose hit flag is consumed is the
		// target; if several match, the highest index wins. Nothing moves when no drag item is
		// held or either index stays -1.
		int toIndex = -1;
		int fromIndex = -1;
		if (dragItem != null) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				DragImageView iv = (DragImageView) getChildAt(i);
				if (iv.isTagEmpty()) {
					fromIndex = i;
				} else if (iv.consumeHitTested()) {
					toIndex = i;
				}
			}
			animateSwap(fromIndex, toIndex);
		}
	}

	public void dropOn(DragImageView iv) {
		DragImageView emptyChild = null;
		int targetIndex = -1;
		int oldIndex = -1;
		// Scans from the last slot down to iv and records the highest-index slot after iv that
		// still has an image tag. Example: iv at 2 and images in slots 3 and 5 give oldIndex 2 and
		// targetIndex 5.
		int n = getChildCount() - 1;
		do {
			if (n < 0) {
				break;
			}
			DragImageView child = (DragImageView) getChildAt(n);
			if (child == iv) {
				oldIndex = n;
				break;
			}
			if (emptyChild == null && !child.isNoImageTag()) {
				emptyChild = child;
				targetIndex = n;
			}
			n--;
		} while (true);
		animateSwap(oldIndex, targetIndex);
		// The recorded slot is reset if one was found; otherwise iv itself is reset.
		if (emptyChild != null) {
			emptyChild.resetImage();
		} else {
			iv.resetImage();
		}
	}

	private void animateSwap(int from, int to) {
		// Does nothing when either index is -1 or both are equal.
		if (from != -1 && to != -1 && from != to) {
			synchronized (lock) {
				// Animators left from an earlier swap are finished before the new chain replaces
				// them.
				List<ImageFlyAnimator> deprecates = pendingSwaps;
				for (ImageFlyAnimator sp : deprecates) {
					sp.finish();
				}
			}
			List<ImageFlyAnimator> swaps = new ArrayList<ImageFlyAnimator>();
			// Builds one animator per adjacent pair between from and to, with the neighbour nearer
			// to `to` first. From 1 to 4 gives pairs (2,1), (3,2), (4,3); from 4 to 1 gives (3,4),
			// (2,3), (1,2).
			if (to > from) {
				while (from < to) {
					DragImageView cl = (DragImageView) getChildAt(from);
					DragImageView cr = (DragImageView) getChildAt(from + 1);
					swaps.add(new ImageFlyAnimator(cr, cl));
					from++;
				}
			} else {
				while (from > to) {
					DragImageView cl = (DragImageView) getChildAt(from);
					DragImageView cr = (DragImageView) getChildAt(from - 1);
					swaps.add(new ImageFlyAnimator(cr, cl));
					from--;
				}
			}
			// pendingSwaps is shared with dispatchDraw, so it is replaced under lock.
			synchronized (lock) {
				pendingSwaps.clear();
				pendingSwaps.addAll(swaps);
			}
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!pendingSwaps.isEmpty()) {
			boolean more = false;
			// Animators are drawn from a copy taken under lock, so the lock is not held during
			// draw calls.
			List<ImageFlyAnimator> temp = new ArrayList<ImageFlyAnimator>();
			synchronized (lock) {
				temp.addAll(pendingSwaps);
			}
			for (ImageFlyAnimator swapAnim : temp) {
				boolean swapMore = swapAnim.draw(canvas);
				more = more || swapMore;
			}
			// Redraws while any animator reports more frames. Once all are done, the list is
			// cleared and a final invalidate draws the children without overlays.
			if (more) {
				invalidate();
			} else {
				synchronized (lock) {
					pendingSwaps.clear();
				}
				invalidate();
			}
		}
	}

	private View findChildAt(float x, float y) {
		// hitRect is reused across lookups instead of allocating a Rect each time.
		final Rect r = hitRect;
		int count = getChildCount();
		// Touch coordinates are shifted by the scroll offset to match the children's hit rects in
		// content coordinates.
		int px = (int) (getScrollX() + x);
		int py = (int) (getScrollY() + y);
		// Searches from the last child down so the one drawn on top wins; children that are not
		// visible are skipped.
		for (int i = count - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.VISIBLE)
				continue;
			child.getHitRect(r);
			if (r.contains(px, py)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * True from a successful startDrag until endDrag.
	 */
	boolean dragActive = false;
	DragLayer dragLayer;
	BitmapTagHolder dragItem;
	int padding;
	final Rect hitRect = new Rect();
	/**
	 * Holds the animators of the current swap chain; access is guarded by lock.
	 */
	final List<ImageFlyAnimator> pendingSwaps = new ArrayList<ImageFlyAnimator>();
	final Object lock = new Object();
}
