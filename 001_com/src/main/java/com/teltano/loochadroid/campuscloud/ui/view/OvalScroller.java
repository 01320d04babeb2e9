/*
 * Draws a carousel of item bitmaps on an oval, with the front slot at the bottom centre, over a
 * cropped background and a centre image, plus a fading star while idle. onTouch turns taps and
 * horizontal swipes into startRotation calls. startRotation sets targetAngle, targetTime and
 * steps, and tells the OnScrollListener how many pages to move. onDraw then either draws the items
 * at fixed slot angles, or draws one frame of the rotation; once the duration has passed it shifts
 * currentIndex and returns to the static layout. Drawing fills itemAngles and itemRects, which are
 * read back for animation and for tap hit-testing, so taps only find items after a draw has
 * happened.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.picasso.Picasso;
import com.teltano.loochadroid.utils.DisplayUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OvalScroller extends RelativeLayout implements View.OnTouchListener {
	private ScrollView parentScrollView;
	private OnScrollListener scrollListener;
	private List<Bitmap> itemBitmaps;
	private Map<Integer, Double> itemAngles;
	private Map<Integer, Rect> itemRects;
	private int itemBaseSize;
	private double ovalRadiusX;
	private double ovalRadiusY;
	private Bitmap backgroundBitmap, centerBitmap, starBitmap;
	private Rect backgroundSrcRect, backgroundDstRect, centerRect;
	private int starX = -1, starY = -1, starTravel; // 星星的起始坐标位置
	private long starStartTime = -1; // 星星的动画时间
	/**
	 * Fraction by which an item shrinks at the far side of the oval: computeItemRect scales items
	 * from 1.0 at the front down to 0.65 opposite it.
	 */
	private double shrinkFactor = 0.35d;
	private int centerHeight;
	private double itemStep;
	/**
	 * Angular gaps between neighbouring slots, walked from the front: front to 1 is angleFront, 1
	 * to 2 angleSide, 2 to 3 angleBack, 3 to 4 angleSide, 4 back to front angleFront; π/2 + 3π/8 +
	 * π/4 + 3π/8 + π/2 adds up to exactly 2π.
	 */
	private double angleFront = Math.PI / 2, angleSide = 3 * Math.PI / 8, angleBack = Math.PI / 4;
	/**
	 * Index of the item in the front slot; getItemPosition measures every item's slot from it.
	 */
	private int currentIndex;
	public int forwardStep = 1, backwardStep = -1;
	private int animDuration = 600;
	/**
	 * 3π/2 is the front slot. currentAngle and targetAngle only tell idle from rotating; items are
	 * placed from slot gaps, not from this angle.
	 */
	private double currentAngle = 3 * Math.PI / 2, targetAngle = currentAngle, rotationDelta;
	/**
	 * targetTime is the rotation duration in ms: -1 marks idle, and 0 marks an instant jump that
	 * has not been drawn yet.
	 */
	private long animStartTime, targetTime = -1;
	private int steps = 0;
	private Paint paint;
	private OvershootInterpolator interpolator;
	private int DRAG_NONE = 0, DRAG_LEFT = 1, DRAG_RIGHT = 2, dragMode;
	private float touchDownX = -1, touchDownY = -1, touchSlop;
	/**
	 * Counts touch-downs, capped at 3, including those made by simulateSwipe; the delayed demo
	 * swipes in init read it.
	 */
	private int touchedCount = 0;

	public OvalScroller(Context context) {
		super(context);
		init();
	}

	public OvalScroller(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public OvalScroller(Context context, AttributeSet attr, int style) {
		super(context, attr, style);
		init();
	}

	public synchronized int getTouchedCount() {
		return touchedCount;
	}

	public synchronized void incrementTouchedCount() {
		if (touchedCount < 3) {
			touchedCount++;
		}
	}

	public void init() {
		setWillNotDraw(false);
		itemBaseSize = DisplayUtil.dpToPx(getContext(), 66);
		backgroundBitmap = Picasso.getInstance().load(R.drawable.bg_oval_scroller_1).get().first;
		starBitmap = Picasso.getInstance().load(R.drawable.ic_star).get().first;
		starTravel = DisplayUtil.dpToPx(getContext(), 130);
		// Starts a self-repeating redraw timer that lets an idle onDraw launch a new star.
		scheduleStarTwinkle();
		ovalRadiusX = DisplayUtil.dpToPx(getContext(), 107);
		ovalRadiusY = DisplayUtil.dpToPx(getContext(), 60);
		centerHeight = DisplayUtil.dpToPx(getContext(), 164);
		centerBitmap = Picasso.getInstance().load(R.drawable.bg_oval_scroller_2).get().first;
		paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		interpolator = new OvershootInterpolator(1.6f);
		itemBitmaps = new ArrayList<Bitmap>();
		itemAngles = new HashMap<Integer, Double>();
		// Pixels a finger must move before a gesture counts as a swipe or stops being a tap; a
		// swipe rotates once the offset passes three times this, 30 px.
		touchSlop = 10.f;
		itemRects = new HashMap<Integer, Rect>();
		// Five items give itemStep = 2π/5, and onTouch's tap handling expects slot positions 0 to
		// 4.
		addItem(R.drawable.bg_oval_scroller_item_1);
		addItem(R.drawable.bg_oval_scroller_item_2);
		addItem(R.drawable.bg_oval_scroller_item_3);
		addItem(R.drawable.bg_oval_scroller_item_4);
		addItem(R.drawable.bg_oval_scroller_item_5);
		invalidate();
		setOnTouchListener(this);
		// Each simulated DOWN also raises touchedCount. With no user touch, the first demo swipe
		// makes the count 1 and the second still runs. With one user touch before 3.5 s, the first
		// runs and the second is blocked.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getTouchedCount() < 2) {
					simulateSwipe(true);
				}
			}
		}, 3500);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getTouchedCount() < 2) {
					simulateSwipe(false);
				}
			}
		}, animDuration + 5000);
	}

	/**
	 * Sends a down–move–up sequence through dispatchTouchEvent so it reaches onTouch like a real
	 * finger. The 50 px move passes both the 10 px slop and the 30 px rotation threshold in one
	 * event. Whether "left" turns forward or backward depends on whether y = 150 lies in the top
	 * quarter of the view.
	 */
	public void simulateSwipe(boolean left) {
		int x = AppContext.getInstance().getScreenWidth() / 2;
		int y = 150;
		int offset = left ? -50 : 50;
		dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + offset,
				y, 0));
		dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + offset,
				y, 0));
	}

	public void scheduleStarTwinkle() {
		// Each run invalidates and reposts itself with a new random delay of 3000 to 5000 ms, so
		// an idle view gets a chance to start another star.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				invalidate();

				scheduleStarTwinkle();
			}
		}, (long) (3000 + 2000 * Math.random()));
	}

	public void addItem(int bitmapId) {
		Bitmap itemBitmap = Picasso.getInstance().load(bitmapId).get().first;
		itemBitmaps.add(itemBitmap);

		// Recomputed on each add, so itemStep is 2π divided by the current item count, e.g. about
		// 1.257 for five items.
		itemStep = 2 * Math.PI / itemBitmaps.size();
	}

	public void setScrollView(ScrollView view) {
		parentScrollView = view;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float x = event.getX(), y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			incrementTouchedCount();
			// disable the parent ScrollView's touch handling
			if (null != parentScrollView)
				parentScrollView.requestDisallowInterceptTouchEvent(true);

			// A gesture is armed only when the listener allows scrolling. touchDownX/Y of -1 turns
			// off both swipes and taps until the next DOWN.
			if (scrollListener.canScroll()) {
				touchDownX = x;
				touchDownY = y;
			} else {
				touchDownX = -1;
				touchDownY = -1;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if ((-1 != touchDownX) && (-1 != touchDownY)) {
				float deltaX = x - touchDownX, deltaY = y - touchDownY, offsetX = 0;
				// recognize swipe after moving more than touch slop
				if (DRAG_NONE == dragMode) {
					// Horizontal wins when |dx| is more than a third of |dy| and past the slop.
					// Touches that start in the top quarter use DRAG_LEFT and the rest DRAG_RIGHT,
					// because the back items move the opposite way to the front ones.
					if ((Math.abs(deltaX) * 3 > Math.abs(deltaY))
							&& Math.abs(deltaX) > touchSlop) {
						if (touchDownY < (getHeight() / 4)) {
							dragMode = DRAG_LEFT;
							offsetX = deltaX;
						} else {
							dragMode = DRAG_RIGHT;
							offsetX = deltaX;
						}
					} else if ((Math.abs(deltaY) > Math.abs(deltaX))
							&& (Math.abs(deltaY) > touchSlop)) {
						// recognized a vertical scroll movement.
						// It should be handled by the parent view.
						if (null != parentScrollView)
							parentScrollView.requestDisallowInterceptTouchEvent(false);
					}
				} else if (DRAG_LEFT == dragMode) {
					// Only |offsetX| is tested below, so the sign used here does not choose the
					// direction; deltaX does.
					offsetX = touchDownX - x;
				} else if (DRAG_RIGHT == dragMode) {
					offsetX = x - touchDownX;
				}

				// Rotates at most once per gesture: clearing touchDownX/Y stops later moves and
				// the UP from acting, and nothing starts while a rotation is still running.
				// Example in DRAG_RIGHT: a 40 px move to the right passes 30 px and rotates
				// forward.
				if ((Math.abs(offsetX) > (touchSlop * 3))
						&& (currentAngle == targetAngle)) {
					touchDownX = -1;
					touchDownY = -1;

					if (DRAG_LEFT == dragMode) {
						StatisticsAgentUtil.onEvent(getContext(), "E_15_1_6");
						if (deltaX > 0) {
							rotateBackward();
						} else {
							rotateForward();
						}
					} else if (DRAG_RIGHT == dragMode) {
						StatisticsAgentUtil.onEvent(getContext(), "E_15_1_6");
						if (deltaX > 0) {
							rotateForward();
						} else {
							rotateBackward();
						}
					}
					dragMode = DRAG_NONE;
				}
			}

			break;
		default:
			// Reached on UP, CANCEL and other actions while the gesture is still armed, meaning no
			// swipe fired.
			if ((-1 != touchDownX) && (-1 != touchDownY)) {
				float deltaX = x - touchDownX, deltaY = y - touchDownY;
				// A tap is a release within 10 px of the down point while idle; the hit test uses
				// the itemRects stored by the last draw.
				if ((Math.abs(deltaX) <= touchSlop)
						&& (Math.abs(deltaY) <= touchSlop)
						&& (currentAngle == targetAngle)) {
					for (int i = 0; i < itemBitmaps.size(); i++) {
						Rect rect = itemRects.get(i);
						if ((null != rect) && rect.contains(Math.round(x), Math.round(y))) {
							// Brings the tapped item to the front. Position 1 (right) takes one
							// backward step, 2 takes two backward, 3 takes two forward and 4
							// (left) one forward; the front item only logs.
							switch (getItemPosition(i)) {
							case 0:
								StatisticsAgentUtil.onEvent(getContext(), "E_15_1_5");
								break;
							case 1:
								StatisticsAgentUtil.onEvent(getContext(), "E_15_1_1");
								rotateBackward();
								break;
							case 2:
								StatisticsAgentUtil.onEvent(getContext(), "E_15_1_2");
								startRotation(2, backwardStep, animDuration);
								break;
							case 3:
								StatisticsAgentUtil.onEvent(getContext(), "E_15_1_3");
								startRotation(2, forwardStep, animDuration);
								break;
							case 4:
								StatisticsAgentUtil.onEvent(getContext(), "E_15_1_4");
								rotateForward();
								break;
							}
							return true;
						}
					}
				}

				if (null != parentScrollView)
					parentScrollView.requestDisallowInterceptTouchEvent(false);
				touchDownX = -1;
				touchDownY = -1;
				dragMode = DRAG_NONE;
			}
			break;
		}
		return true;
	}

	public void rotateForward() {
		startRotation(1, forwardStep, animDuration);
	}

	public void rotateBackward() {
		startRotation(1, backwardStep, animDuration);
	}

	/**
	 * Jumps without animation: currentIndex is set to 0, then a zero-duration backward rotation of
	 * index steps runs, which the next drawItems completes. Example: selectItem(3) leaves item 3
	 * in front. The listener is not called because time is 0.
	 */
	public void selectItem(int index) {
		currentIndex = 0;
		startRotation(index, backwardStep, 0);
	}

	/**
	 * Makes targetAngle differ from currentAngle by ±itemStep × steps, which switches drawItems
	 * into its animating branch. With time 0 the target is measured from 3π/2 instead of
	 * currentAngle. The listener gets the step count negated for forward turns, e.g. two forward
	 * steps request −2 pages.
	 */
	private void startRotation(int steps, int direction, long time) {
		rotationDelta = (direction > 0) ? itemStep : -itemStep;
		this.steps = steps;
		rotationDelta *= steps;
		targetAngle = ((0 == time) ? (3 * Math.PI / 2) : currentAngle)
				+ rotationDelta;
		targetTime = time;
		animStartTime = SystemClock.uptimeMillis();
		invalidate();

		if (null != scrollListener && 0 != time)
			scrollListener.onScrollRequested(((direction > 0) ? -steps : steps));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		// Computed on the first draw only, to crop the background to the view's aspect ratio. A
		// relatively wider view keeps the top band of the image; a taller one keeps a centred
		// full-height column. Example: a 720×400 image in a 1000×300 view gives 0.3 ≤ 0.556, so
		// the source is (0, 0, 720, 216).
		if (null == backgroundSrcRect || null == backgroundDstRect) {
			float whRatioView = getHeight() * 1.0f / getWidth();
			float whRatioImage;
			int viewHeight;
			whRatioImage = backgroundBitmap.getHeight() * 1.0f / backgroundBitmap.getWidth();

			if (whRatioView <= whRatioImage) {
				viewHeight = Math.round(whRatioView * backgroundBitmap.getWidth());
				backgroundSrcRect = new Rect(0, 0, backgroundBitmap.getWidth(),
						viewHeight);
			} else {
				// In this branch viewHeight holds the source width to keep, and left centres that
				// width.
				viewHeight = (int) (backgroundBitmap.getHeight() / whRatioView);
				int left = (backgroundBitmap.getWidth() - viewHeight) / 2;
				backgroundSrcRect = new Rect(left, 0, backgroundBitmap.getWidth() - left,
						backgroundBitmap.getHeight());
			}
			backgroundDstRect = new Rect(0, 0, getWidth(), getHeight());
		}
		canvas.drawBitmap(backgroundBitmap,
				backgroundSrcRect, backgroundDstRect, paint);

		if (null == centerRect) {
			centerRect = new Rect((getWidth() / 2) - (int) ovalRadiusX,
					(getHeight() / 2) - (centerHeight / 2),
					(getWidth() / 2) + (int) ovalRadiusX,
					(getHeight() / 2) + (centerHeight / 2));
		}
		canvas.drawBitmap(centerBitmap, null, centerRect, paint);

		// Stars only animate while idle. A new one starts at a random x and at a y from 50 dp
		// above the top to height/5 − 50 dp, then moves starTravel px down-left over animDuration
		// ms.
		if (currentAngle == targetAngle) {
			if ((-1 == starX) || (-1 == starY) || (-1 == starStartTime)) {
				starX = (int) (getWidth() * Math.random());
				starY = (int) (((getHeight() / 5) * Math.random()) - DisplayUtil
						.dpToPx(getContext(), 50));
				starStartTime = SystemClock.uptimeMillis();
			}
			long passTime = SystemClock.uptimeMillis() - starStartTime;
			if (passTime > animDuration) {
				starX = -1;
				starY = -1;
				starStartTime = -1;
			} else {
				float fraction = passTime * 1.0f / animDuration;
				int distance = (int) (starTravel * fraction);
				int curStarX = starX - distance, curStarY = starY + distance;

				// Alpha rises to about 191 at mid-flight and falls back, e.g. fraction 0.4 gives
				// (int)(0.4 × 255 × 1.5) = 153.
				if (fraction < 0.5f) {
					paint.setAlpha((int) (fraction * 255.0f * 1.5f));
				} else {
					paint.setAlpha((int) ((1.0f - fraction) * 255.0f * 1.5f));
				}
				canvas.drawBitmap(starBitmap, null, new Rect(curStarX, curStarY,
						curStarX + starBitmap.getWidth(), curStarY + starBitmap.getHeight()), paint);
				// The same paint draws the items next, so full alpha must be restored.
				paint.setAlpha(255);
			}

			// Keeps redrawing only while a star is in flight; after that the next star waits for
			// another redraw, such as the twinkle timer.
			if ((-1 != starX) && (-1 != starY) && (-1 != starStartTime)) {
				invalidate();
			}
		}
		drawItems(canvas);
	}

	/**
	 * With the angles equal but targetTime 0, an instant jump is still pending, so it takes the
	 * animating branch and completes at once.
	 */
	public void drawItems(Canvas canvas) {
		if ((currentAngle == targetAngle) && (0 != targetTime)) {
			drawStaticItems(canvas);
		} else {
			boolean direction = rotationDelta > 0;
			long time = SystemClock.uptimeMillis() - animStartTime;

			// Finished: currentIndex shifts by steps, the angle is wrapped into [0, 2π) and copied
			// to currentAngle, so later frames are static. A targetTime of 0 must become -1, or
			// the next frame would come back here and advance the index again.
			if (time > targetTime) {
				if (0 == targetTime)
					targetTime = -1;
				advanceIndex(direction, true);
				targetAngle = (targetAngle + 2 * Math.PI) % (2 * Math.PI);
				currentAngle = targetAngle;
				drawStaticItems(canvas);
			} else {
				for (int i = 0; i < itemBitmaps.size(); i++) {
					double startAngle = 0;
					// An item's sweep is the sum of the slot gaps it crosses, one per step,
					// starting from its own slot. The overshoot interpolator makes items pass
					// their target slightly and settle back. Example: one forward step from
					// position 1 sweeps angleSide = 3π/8.
					for (int j = 0; j < steps; j++)
						startAngle += getItemAngleOffset(direction,
								(direction ? j : -j) + i);
					startAngle *= interpolator.getInterpolation((float) time / targetTime);
					// Offsets are added to the angle saved by the last static draw; an item with
					// no saved angle is drawn at 0.
					Double angle = itemAngles.get(i);
					angle = (null == angle) ? 0 : angle + startAngle;
					canvas.drawBitmap(itemBitmaps.get(i), null,
							computeItemRect(i, angle), paint);
				}
				invalidate();
			}
		}
	}

	/**
	 * Angle an item crosses moving one slot from its position, positive forward and negative
	 * backward. Forward, positions 4 and 0 cross angleFront and 2 crosses angleBack; backward, 1
	 * and 0 cross angleFront and 3 crosses angleBack.
	 */
	public double getItemAngleOffset(boolean rotateForward, int index) {
		if (rotateForward) {
			return ((getItemPosition(index) == 4)
					|| (getItemPosition(index) == 0)
					|| (index == currentIndex)) ? angleFront
					: ((getItemPosition(index) == 2) ? angleBack : angleSide);
		} else {
			return -((getItemPosition(index) == 1)
					|| (getItemPosition(index) == 0)
					|| (index == currentIndex) ? angleFront
					: ((getItemPosition(index) == 3) ? angleBack : angleSide));
		}
	}

	/**
	 * Lowers currentIndex by steps when turning forward and raises it when turning backward, then
	 * wraps it; with 5 items, 1 − 2 gives (−1 + 5) % 5 = 4. When fake is false, steps is first
	 * decremented and reduced modulo the item count.
	 */
	public void advanceIndex(boolean increase, boolean fake) {
		if (!fake) {
			steps--;
			steps %= itemBitmaps.size();
		}
		if (increase) {
			currentIndex -= steps;
		} else {
			currentIndex += steps;
		}
		currentIndex = (currentIndex + itemBitmaps.size()) % itemBitmaps.size();
	}

	/**
	 * Walks from the front item to the end of the list, then from index 0, so the summed angle
	 * follows slot order. Slots get 3π/2 plus 0, π/2, 7π/8, 9π/8 and 3π/2, and each angle is saved
	 * in itemAngles as the start of the next animation.
	 */
	public void drawStaticItems(Canvas canvas) {
		double angle = 0;
		for (int i = currentIndex; i < itemBitmaps.size(); i++) {
			Bitmap item = itemBitmaps.get(i);

			if (getItemPosition(i) == 1) {
				angle += angleFront;
			} else if ((getItemPosition(i) == 2) || (getItemPosition(i) == 4)) {
				angle += angleSide;
			} else if (i != currentIndex) {
				angle += angleBack;
			}
			double startAngle = 3 * Math.PI / 2 + angle;
			itemAngles.put(i, startAngle);
			canvas.drawBitmap(item, null, computeItemRect(i, startAngle), paint);
		}

		for (int i = 0; i < currentIndex; i++) {
			Bitmap item = itemBitmaps.get(i);

			if (getItemPosition(i) == 1) {
				angle += angleFront;
			} else if ((getItemPosition(i) == 2) || (getItemPosition(i) == 4)) {
				angle += angleSide;
			} else {
				angle += angleBack;
			}

			double startAngle = 3 * Math.PI / 2 + angle;
			itemAngles.put(i, startAngle);
			canvas.drawBitmap(item, null, computeItemRect(i, startAngle), paint);
		}
	}

	/**
	 * Slot counted from the front, e.g. with 5 items and currentIndex 3, item 1 is at (1 − 3 + 5)
	 * % 5 = 3.
	 */
	public int getItemPosition(int index) {
		return (index - currentIndex + itemBitmaps.size())
				% itemBitmaps.size();
	}

	/**
	 * Scales by the angular distance from the front, taken the short way round: f = 1 −
	 * (distance/π) × shrinkFactor. Example: slot 2 at 7π/8 gives f ≈ 0.694, so a 66 dp item draws
	 * about 46 dp wide. The rect is centred on the oval point and stored for hit-testing.
	 */
	private Rect computeItemRect(int index, double startAngle) {
		// angle relative to the front position, used only for scaling
		double relativeAngle = (startAngle - (3 * Math.PI / 2) + 2 * Math.PI) % (2 * Math.PI);
		double f = 1
				- (((relativeAngle <= Math.PI) ? relativeAngle
						: (2 * Math.PI) - relativeAngle) / Math.PI) * shrinkFactor;
		int itemWidth = (int) (itemBaseSize * f);
		int itemHeight = (int) (f * itemBaseSize);
		int left = (int) getItemX(startAngle), top = (int) getItemY(startAngle);
		left -= itemWidth / 2;
		top -= itemHeight / 2;
		Rect rect = new Rect(left, top, (left + itemWidth), (top + itemHeight));
		itemRects.put(index, rect);
		return rect;
	}

	public double getItemX(double angle) {
		return ovalRadiusX * (Math.cos(angle)) + getWidth() / 2.0;
	}

	public double getItemY(double angle) {
		// Sine is negated because canvas y grows downward, so 3π/2 lands ovalRadiusY below the
		// centre; the whole oval sits 23 dp above the view centre.
		return -1 * ovalRadiusY * Math.sin(angle) + getHeight() / 2.0 - DisplayUtil.dpToPx(getContext(), 23);
	}

	public void setOnOvalScrollerListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * onScrollRequested receives the page change for each animated rotation; canScroll decides
	 * whether a touch-down arms a gesture.
	 */
	public interface OnScrollListener {
		void onScrollRequested(int steps);
		boolean canScroll();
	}

}
