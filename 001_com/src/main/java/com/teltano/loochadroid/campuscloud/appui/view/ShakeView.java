/*
 * Draws a screen with six item icons on an arc around an animated centre button, with a title and
 * subtitle below it. A tap on the centre button starts a shake, and a tap on an icon selects that
 * item; both are reported through OnShakeListener. The state field picks which frame list animates
 * the button. onDraw schedules a frame message on frameHandler, and the handler bumps frameCounter
 * and invalidates, so drawing and handler drive each other in a loop. A shake plays its frames
 * once, then switches to a looping load animation that runs until setSelectedItem returns the view
 * to IDEAL.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.picasso.Picasso;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ShakeView extends View implements View.OnTouchListener {

	/**
	 * onShake fires when a shake starts, whether by tap or by startShaking; onItemSelected
	 * receives the tapped item's number.
	 */
	public interface OnShakeListener {
		void onShake();

		void onItemSelected(int index);
	}

	/**
	 * Frame lists hold the centre button's frames for each state; iconBitmaps holds the normal
	 * icons at 0–5 and the selected ones at 6–11.
	 */
	List<Bitmap> primaryFrames, shakeFrames, loadFrames, iconBitmaps;
	/**
	 * The destination rects are in view pixels and are computed once in initResources;
	 * frameSrcRect and iconSrcRect each span a whole source bitmap.
	 */
	Rect centerRect, frameSrcRect, fateRect, groupRect, cityRect, sightRect, nearRect, mateRect, iconSrcRect;

	float centerSize, radius, itemSize;
	int centerX, centerY;
	Paint paint;
	/**
	 * Values are in degrees: the six items start at 20° and step back by sweepAngle / 5 = 44°
	 * each, so the last one sits at -200°.
	 */
	float startAngle = 20, sweepAngle = 220;
	/**
	 * Field initializers run after the View super constructor, so getContext() and getResources()
	 * are already usable here.
	 */
	String title = getContext().getString(R.string.str_shake);
	int textX, textY;
	int titleSize = ConvertUtil.convertDpToPixel(18),
			titleColor = getResources().getColor(R.color.color_shake);
	String subtitle = getContext().getString(R.string.str_shake_text2);
	int subTextX, subTextY, subtitleSize = ConvertUtil.convertDpToPixel(12),
			subtitleColor = getResources().getColor(R.color.color_shake_text);

	/**
	 * IDEAL loops the primary frames and accepts touches; SHAKING and ENTER play the shake frames;
	 * LOADING loops the load frames.
	 */
	ShakeState state = ShakeState.IDEAL;
	int frameCounter = 0;
	/**
	 * frameDelay is the number of milliseconds onDraw waits before asking for the next frame.
	 */
	final int MSG_FRAME = 1024, frameDelay = 24;
	int downX, downY, upX, upY;
	/**
	 * Holds the item number of the highlighted icon, or -1 for none; the numbers follow
	 * onItemSelected, not the order of iconBitmaps.
	 */
	int selected = -1;

	enum ShakeState {
		IDEAL,
		SHAKING,
		LOADING,
		ENTER;
	}

	OnShakeListener listener;

	public ShakeView(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		initResources();
	}

	public ShakeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		initResources();
	}

	public ShakeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		initResources();
	}

	/**
	 * Shows shake frames for 1400 ms; the handler only moves SHAKING to LOADING, so ENTER keeps
	 * looping the shake frames until the delayed post sets IDEAL.
	 */
	public void playEnterAnimation() {
		setState(ShakeState.ENTER);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setState(ShakeState.IDEAL);
			}
		}, 1400);
	}

	/**
	 * Starts a shake from code, but only when idle, so a running shake or a load can't be
	 * restarted.
	 */
	public void startShaking() {
		if (state == ShakeState.IDEAL) {
			selected = -1;
			setState(ShakeState.SHAKING);
			if (listener != null) {
				listener.onShake();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The down position is kept so that UP can require both ends of the gesture to lie inside
		// the same rect; a press that starts on one item and ends on another selects nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) event.getX();
			downY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = (int) event.getX();
			upY = (int) event.getY();
			// Taps are ignored outside IDEAL, yet the method still returns true, so the view keeps
			// getting the whole gesture.
			if (state == ShakeState.IDEAL) {
				if (centerRect.contains(downX, downY) && centerRect.contains(upX, upY)) {
					selected = -1;
					setState(ShakeState.SHAKING);
					if (listener != null) {
						listener.onShake();
					}
				} else if (fateRect.contains(downX, downY) && fateRect.contains(upX, upY)) {
					// These item numbers match the highlight checks in onDraw: fate 1, group 3,
					// city 5, sight 0, near 2, mate 4; the text is pushed 100 dp below the button,
					// where setSelectedItem uses 35 dp.
					selected = 1;
					if (listener != null) {
						listener.onItemSelected(selected);
						updateTextPosition(100);
					}
				} else if (groupRect.contains(downX, downY) && groupRect.contains(upX, upY)) {
					selected = 3;
					if (listener != null) {
						listener.onItemSelected(selected);
						updateTextPosition(100);
					}
				} else if (cityRect.contains(downX, downY) && cityRect.contains(upX, upY)) {
					selected = 5;
					if (listener != null) {
						listener.onItemSelected(selected);
						updateTextPosition(100);
					}
				} else if (sightRect.contains(downX, downY) && sightRect.contains(upX, upY)) {
					selected = 0;
					if (listener != null) {
						listener.onItemSelected(selected);
						updateTextPosition(100);
					}
				} else if (nearRect.contains(downX, downY) && nearRect.contains(upX, upY)) {
					selected = 2;
					if (listener != null) {
						listener.onItemSelected(selected);
						updateTextPosition(100);
					}
				} else if (mateRect.contains(downX, downY) && mateRect.contains(upX, upY)) {
					selected = 4;
					if (listener != null) {
						listener.onItemSelected(selected);
						updateTextPosition(100);
					}
				}
			}
		}
		return true;
	}

	private void initResources() {
		setOnTouchListener(this);

		String pkgName = LoochaApplication.getInstance().getPackageName();
		Resources resources = LoochaApplication.getInstance().getResources();

		primaryFrames = new ArrayList<>();
		// Each drawable id is looked up at run time by name, ic_shake_prim_00 to ic_shake_prim_08;
		// a null bitmap is skipped, so the list can hold fewer than nine frames.
		for (int i = 0; i < 9; ++i) {
			int resId = resources.getIdentifier(
					MessageFormat.format("ic_shake_prim_{0}", String.format("%02d", i)),
					"drawable", pkgName);
			Bitmap ori = Picasso.getInstance().load(resId).get().first;
			if (ori != null) {
				primaryFrames.add(ori);
			}
		}

		shakeFrames = new ArrayList<>();
		// Same lookup for 16 shake frames; the handler switches to LOADING when the last frame
		// index of this list comes up.
		for (int i = 0; i < 16; ++i) {
			int resId = resources.getIdentifier(
					MessageFormat.format("ic_shake_{0}", String.format("%02d", i)),
					"drawable", pkgName);
			Bitmap ori = Picasso.getInstance().load(resId).get().first;
			if (ori != null) {
				shakeFrames.add(ori);
			}
		}

		loadFrames = new ArrayList<>();
		for (int i = 0; i < 22; ++i) {
			int resId = resources.getIdentifier(
					MessageFormat.format("ic_shake_load_{0}", String.format("%02d", i)),
					"drawable", pkgName);
			Bitmap ori = Picasso.getInstance().load(resId).get().first;
			if (ori != null) {
				loadFrames.add(ori);
			}
		}

		iconBitmaps = new ArrayList<>();
		// Normal icons come first, then the selected ones in the same order, because onDraw reads
		// item k's selected icon at k + 6.
		List<String> icons = new ArrayList<String>();
		icons.add("ic_shake_fate_n");
		icons.add("ic_shake_group_n");
		icons.add("ic_shake_city_n");
		icons.add("ic_shake_sight_n");
		icons.add("ic_shake_near_n");
		icons.add("ic_shake_mate_n");

		icons.add("ic_shake_fate_s");
		icons.add("ic_shake_group_s");
		icons.add("ic_shake_city_s");
		icons.add("ic_shake_sight_s");
		icons.add("ic_shake_near_s");
		icons.add("ic_shake_mate_s");

		for (String i : icons) {
			int resId = resources.getIdentifier(i, "drawable", pkgName);
			Bitmap ori = Picasso.getInstance().load(resId).get().first;
			if (ori != null) {
				iconBitmaps.add(ori);
			}
		}

		// Sizes scale from a 320-pixel-wide design: on a 320 px screen itemSize is 80, centerSize
		// 106 and radius 110, with the centre at (160, 160); at 1080 px they become 270, 357.75
		// and 371.25.
		int maxWidth = LoochaApplication.getScreenWidth();
		itemSize = (maxWidth * 80 * 1f / 320f);
		centerSize = (maxWidth * 106 * 1f / 320f);
		radius = (maxWidth * 110 * 1f / 320f);
		centerX = maxWidth / 2;
		centerY = maxWidth / 2;

		// item centres lie on an arc around the centre button
		final List<ShakePoint> points = new ArrayList<>();
		for (int i = 0; i < 6; ++i) {
			// For i = 0 on a 320 px screen the angle is 20°, giving (160 + 110·cos20°, 160 +
			// 110·sin20°) ≈ (263.4, 197.6); y grows downward, so the negative angles of later
			// items place them above the centre.
			double angle = (startAngle - sweepAngle / 5f * i) * (Math.PI / 180);
			float pointX = (float) (centerX + radius * Math.cos(angle));
			float pointY = (float) (centerY + radius * Math.sin(angle));
			points.add(new ShakePoint(pointX, pointY));
		}
		// Each src rect comes from the first bitmap of its list and is reused for every frame or
		// icon, so every bitmap is scaled from that size; this needs at least one loaded bitmap in
		// each list.
		frameSrcRect = new Rect(0, 0, primaryFrames.get(0).getWidth(), primaryFrames.get(0).getHeight());
		iconSrcRect = new Rect(0, 0, iconBitmaps.get(0).getWidth(), iconBitmaps.get(0).getHeight());
		centerRect = new Rect(
				(int) (centerX - centerSize / 2f),
				(int) (centerY - centerSize / 2f),
				(int) (centerX + centerSize / 2f),
				(int) (centerY + centerSize / 2f));
		// Each item rect is an itemSize square around its arc point, cast to int; for point 0 at
		// 320 px that gives (223, 157, 303, 237), and centerRect is (107, 107, 213, 213).
		fateRect = new Rect(
				(int) (points.get(0).pointX - itemSize / 2f),
				(int) (points.get(0).pointY - itemSize / 2f),
				(int) (points.get(0).pointX + itemSize / 2f),
				(int) (points.get(0).pointY + itemSize / 2f));
		groupRect = new Rect(
				(int) (points.get(1).pointX - itemSize / 2f),
				(int) (points.get(1).pointY - itemSize / 2f),
				(int) (points.get(1).pointX + itemSize / 2f),
				(int) (points.get(1).pointY + itemSize / 2f));
		cityRect = new Rect(
				(int) (points.get(2).pointX - itemSize / 2f),
				(int) (points.get(2).pointY - itemSize / 2f),
				(int) (points.get(2).pointX + itemSize / 2f),
				(int) (points.get(2).pointY + itemSize / 2f));
		sightRect = new Rect(
				(int) (points.get(3).pointX - itemSize / 2f),
				(int) (points.get(3).pointY - itemSize / 2f),
				(int) (points.get(3).pointX + itemSize / 2f),
				(int) (points.get(3).pointY + itemSize / 2f));
		nearRect = new Rect(
				(int) (points.get(4).pointX - itemSize / 2f),
				(int) (points.get(4).pointY - itemSize / 2f),
				(int) (points.get(4).pointX + itemSize / 2f),
				(int) (points.get(4).pointY + itemSize / 2f));
		mateRect = new Rect(
				(int) (points.get(5).pointX - itemSize / 2f),
				(int) (points.get(5).pointY - itemSize / 2f),
				(int) (points.get(5).pointX + itemSize / 2f),
				(int) (points.get(5).pointY + itemSize / 2f));

		// Centres each text by taking its width as one text size per character, in integer maths:
		// a 4-character title at 54 px gives textX = centerX - 108.
		textX = centerX - title.length() * titleSize / 2;
		subTextX = centerX - subtitle.length() * subtitleSize / 2;
		updateTextPosition(100);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// selected picks each icon: selected == 1 draws iconBitmaps[6] into fateRect, and any
		// other value draws the normal icon at 0.
		canvas.drawBitmap(selected == 1 ? iconBitmaps.get(6) : iconBitmaps.get(0), iconSrcRect, fateRect, paint);
		canvas.drawBitmap(selected == 3 ? iconBitmaps.get(7) : iconBitmaps.get(1), iconSrcRect, groupRect, paint);
		canvas.drawBitmap(selected == 5 ? iconBitmaps.get(8) : iconBitmaps.get(2), iconSrcRect, cityRect, paint);
		canvas.drawBitmap(selected == 0 ? iconBitmaps.get(9) : iconBitmaps.get(3), iconSrcRect, sightRect, paint);
		canvas.drawBitmap(selected == 2 ? iconBitmaps.get(10) : iconBitmaps.get(4), iconSrcRect, nearRect, paint);
		canvas.drawBitmap(selected == 4 ? iconBitmaps.get(11) : iconBitmaps.get(5), iconSrcRect, mateRect, paint);

		if (state == ShakeState.IDEAL) {
			canvas.drawBitmap(primaryFrames.get(getFrameIndex()), frameSrcRect, centerRect, paint);
		} else if (state == ShakeState.SHAKING || state == ShakeState.ENTER) {
			canvas.drawBitmap(shakeFrames.get(getFrameIndex()), frameSrcRect, centerRect, paint);
		} else if (state == ShakeState.LOADING) {
			canvas.drawBitmap(loadFrames.get(getFrameIndex()), frameSrcRect, centerRect, paint);
		}

		// Both texts share one Paint, so size and colour are set again before each drawText.
		paint.setTextSize(titleSize);
		paint.setColor(titleColor);
		canvas.drawText(title, textX, textY, paint);

		paint.setTextSize(subtitleSize);
		paint.setColor(subtitleColor);
		canvas.drawText(subtitle, subTextX, subTextY, paint);

		// Every draw schedules the next frame after frameDelay, so the animation keeps running for
		// as long as the view is drawn.
		frameHandler.sendEmptyMessageDelayed(MSG_FRAME, frameDelay);
	}

	/**
	 * Wraps frameCounter into the current list: a counter of 20 in IDEAL with nine frames gives
	 * frame 2.
	 */
	private int getFrameIndex() {
		if (state == ShakeState.IDEAL) {
			return frameCounter % primaryFrames.size();
		} else if (state == ShakeState.SHAKING || state == ShakeState.ENTER) {
			return frameCounter % shakeFrames.size();
		} else if (state == ShakeState.LOADING) {
			return frameCounter % loadFrames.size();
		} else {
			return 0;
		}
	}

	/**
	 * A change of state restarts the new animation at frame 0 and posts a frame message at once
	 * instead of waiting for the delay; setting the same state again does nothing and keeps the
	 * counter.
	 */
	private void setState(ShakeState newState) {
		if (state != newState) {
			state = newState;
			frameCounter = 0;
			frameHandler.sendEmptyMessage(MSG_FRAME);
		}
	}

	/**
	 * Highlights the given item (-1 for none), moves the text to 35 dp below the button and
	 * returns any state to IDEAL, which ends a shake or load.
	 */
	public void setSelectedItem(int selectedItem) {
		selected = selectedItem;
		updateTextPosition(35);
		setState(ShakeState.IDEAL);
	}

	/**
	 * The title baseline sits textMargin dp below the bottom edge of the centre button, and the
	 * subtitle sits 24 dp further down.
	 */
	private void updateTextPosition(float textMargin) {
		textY = (int) (centerY + centerSize / 2f + ConvertUtil.convertDpToPixel(textMargin));
		subTextY = (int) (centerY + centerSize / 2f + ConvertUtil.convertDpToPixel(24 + textMargin));
	}

	// advances the animation one frame per message; a finished shake switches to loading
	Handler frameHandler = new Handler() {
		// The Handler is built without a Looper, so it runs on the Looper of the thread that
		// created the view.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_FRAME:
					// Drops any other pending frame message, so the immediate post from setState
					// and the delayed post from onDraw don't pile up.
					removeMessages(MSG_FRAME);
					++frameCounter;
					invalidate();
					if (state == ShakeState.SHAKING) {
						// With 16 shake frames this fires when frameCounter reaches 15, the last
						// frame index; setState then resets the counter for the load frames.
						if (getFrameIndex() == shakeFrames.size() - 1) {
							setState(ShakeState.LOADING);
						}
					}
					break;
			}
		}
	};

	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	/**
	 * Recycles every loaded bitmap; onDraw still draws from these lists, so call this only once
	 * the view won't be drawn again.
	 */
	public void recycleBitmaps() {
		for (Bitmap b : primaryFrames) {
			b.recycle();
		}
		for (Bitmap b : shakeFrames) {
			b.recycle();
		}
		for (Bitmap b : loadFrames) {
			b.recycle();
		}
		for (Bitmap b : iconBitmaps) {
			b.recycle();
		}
		System.gc();
	}

	/**
	 * Returns the subtitle baseline, the lowest text baseline the view draws.
	 */
	public int getUiBottom() {
		return subTextY;
	}

	/**
	 * Holds one arc point, used only while initResources builds the item rects.
	 */
	private class ShakePoint {
		public float pointX, pointY;

		public ShakePoint(float x, float y) {
			pointX = x;
			pointY = y;
		}
	}
}
