/*
 * Draws one nearby-user card in a waterfall grid: an asynchronously loaded square avatar under a
 * circular frame, one or two centred text lines, and an inflated voice button over the avatar's
 * lower right. setUserNearBy starts the image load and flags a remeasure. onMeasure derives all
 * geometry from the width. onDraw paints the avatar, then the text, using offsetY as the running
 * vertical position. A GestureDetector toggles the pressed frame. Clicks on the voice icon ask the
 * adapter to play audio; other clicks inside the content open a profile.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.api.image.ImageLoadListener;
import com.teltano.loochadroid.api.image.ImageLoader;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusFriendBelongings;
import com.teltano.loochadroid.college.ui.ActCampusMe;
import com.teltano.loochadroid.model.ChatFriend;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.requests.InfoProcessor;
import com.teltano.loochadroid.ui.adapter.NearbyWaterfallAdapter;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;

public class LBSGridCell extends ViewGroup implements View.OnClickListener {

	/**
	 * Receives the image loader's callbacks for the avatar. url holds the address currently
	 * wanted, so most results for an older address are dropped.
	 */
	public class CellPictureHolder implements ImageLoadListener {
		public int maxWidth;
		private int enabled = 1;
		boolean pending;
		public boolean fromCache;
		public Bitmap bitmap;
		public String url;
		private int pictureType;

		public CellPictureHolder(int enabled) {
			this.enabled = enabled;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, boolean cached, String url) {
			// A result for a different url is kept only if it came from cache. Measure-only cells
			// drop every result, so they never hold a bitmap.
			boolean changed = !url.equals(this.url) && !cached;
			if (changed||forMeasure) {
				return;
			}
			fromCache = cached;
			this.bitmap = bitmap;
			if (this.bitmap != null) {
				this.bitmap.prepareToDraw();
				postInvalidate();
			}
		}

		@Override
		public void onBitmapReady(String url) {
			// Returns early for a stale url, for holders built with enabled 0 (as this cell's own
			// holder is), and for measure-only cells.
			if (!url.equals(this.url) || enabled == 0||forMeasure) {
				return;
			}
			this.pending = true;
			bitmap.prepareToDraw();
			postInvalidate();
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public void onLoadFinished(String url) {
			final int version = Build.VERSION.SDK_INT;
			if (version > 14) {
				alpha = 60;
			} else {
				alpha = 255;
			}
		}

		@Override
		public void onProgress(String url, int max) {
		}

		@Override
		public String appendSizeSuffix(String url) {
			// Only addresses beginning with "http:" get a size suffix, the larger one when high
			// resolution is reported. An "https:" address does not match and is returned
			// unchanged.
			if (url.toLowerCase().startsWith("http:")) {
				if (InfoProcessor.getInstance().isHighResolution()) {
					url += ImageLoadListener.SizeSuffix.TELTANO_160;
				} else {
					url += ImageLoadListener.SizeSuffix.SMALL;
				}
			}
			return url;
		}

		@Override
		public String getCacheKey(String url) {
			return FileUtils.urlToLocalPath(url);
		}

		@Override
		public Bitmap decodeBitmap(String url, int maxWidth, int maxHeight) {
			// Always decodes within a 200 by 200 bound, whatever sizes the loader passes in.
			return BitmapUtils.decodeBitmap(url, 200, 200, true);
		}

		@Override
		public int getMaxRequiredWidth() {
			return maxWidth;
		}

		@Override
		public int getMaxRequiredHeight() {
			return 0;
		}

		@Override
		public void setPictureType(int pictureType) {

			this.pictureType = pictureType;
		}

		@Override
		public boolean shouldSkipCache() {
			return false;
		}
	}

	/**
	 * Built with enabled 0, so only onBitmapLoaded delivers bitmaps for this cell.
	 */
	private CellPictureHolder pictureHolder = new CellPictureHolder(0);
	private UserNearBy userNearBy;
	/**
	 * Set when a new user is bound; onMeasure recomputes the geometry only while this is true.
	 */
	private boolean needsMeasure = true;
	private boolean pressed;
	private Drawable circleBackground, circleTouchedBackground;
	private Drawable defaultAvatar;
	private Drawable realNameFlag;
	private Paint bitmapPaint;
	private TextPaint titlePaint, subtitlePaint;
	private int cellWidth, cellHeight, radiusPadding, padding, bottomHeight, metaFontSize, avatarInnerSize;
	/**
	 * Last down or tap position in cell coordinates, read by isTouchInContent.
	 */
	private float[] touchPoint = new float[2];
	/**
	 * Square of the voice button in cell coordinates. It also positions voiceLayout and excludes
	 * touches from profile clicks.
	 */
	private Rect touchArea = new Rect();
	private Rect hitRect;
	private GestureDetector gestureDetector;
	private int textHeight;
	private int avatarSize;
	private Rect flagBounds;
	private int ascent;

	public LBSGridCell(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		Resources resources = getContext().getResources();

		if (bitmapPaint == null) {
			bitmapPaint = new Paint();
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setFilterBitmap(true);
		}
		metaFontSize = resources.getDimensionPixelSize(R.dimen.grid_meta_font);

		if (titlePaint == null) {
			titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			titlePaint.setColor(resources.getColor(R.color.water_fall_publisher_time_color));
			titlePaint.setTextSize(metaFontSize);
			titlePaint.setStyle(Paint.Style.FILL);
			titlePaint.setTypeface(Typeface.DEFAULT);
		}

		if (subtitlePaint == null) {
			subtitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			subtitlePaint.setColor(resources.getColor(R.color.water_fall_publisher_time_color));
			subtitlePaint.setTextSize(metaFontSize);
			subtitlePaint.setStyle(Paint.Style.FILL);
			subtitlePaint.setTypeface(Typeface.DEFAULT);
		}
		circleBackground = getContext().getResources().getDrawable(R.drawable.bg_lbs_circle);
		circleTouchedBackground = getContext().getResources().getDrawable(R.drawable.bg_lbs_circle_toched);
		defaultAvatar = getContext().getResources().getDrawable(R.drawable.ic_face_round_avatar);

		padding = getResources().getDimensionPixelSize(R.dimen.dimen_lbs_grid_cell_padding);
		bottomHeight = getResources().getDimensionPixelSize(R.dimen.dimen_lbs_grid_cell_bottom);
		radiusPadding = getResources().getDimensionPixelSize(R.dimen.dimen_lbs_grid_cell_radius_padding);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		textHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_lbs_grid_cell_text_height);

		realNameFlag = getResources().getDrawable(R.drawable.real_name_avatar_flag);
		// The font ascent is negative, so subtracting it from zero gives a positive height. The
		// verified flag is a square of that side.
		ascent = (int) (0 - titlePaint.getFontMetrics().ascent);
		flagBounds = new Rect(0, 0, ascent, ascent);
		realNameFlag.setBounds(flagBounds);

		setLongClickable(false);
		// Inflated with no parent, then added as the cell's child. Its visibility and position
		// follow whether the bound user has audio.
		voiceLayout = (RelativeLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lbs_cell_voice_view_group, null);
		voiceIcon = (ImageView) voiceLayout.findViewById(R.id.id_message_item_voice_icon);
		setWillNotDraw(false);
		addView(voiceLayout);

		// Found through the cell because voiceLayout is already a child.
		voiceProgress = (ProgressBar) findViewById(R.id.id_message_item_voice_seek);
		voiceIcon.setOnClickListener(this);
	}

	private RelativeLayout voiceLayout;
	private ImageView voiceIcon;
	/**
	 * Set by the picture holder when a load finishes.
	 */
	public int alpha;
	private ProgressBar voiceProgress;
	private WeakReference<NearbyWaterfallAdapter> voiceAdapterRef;

	public LBSGridCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LBSGridCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setUserNearBy(UserNearBy userNearBy) {
		// A user with the same id as the bound one is ignored, which keeps the current bitmap and
		// avoids a reload.
		if (this.userNearBy == null || userNearBy.getUserNearById() != this.userNearBy.getUserNearById()) {
			this.userNearBy = userNearBy;
			needsMeasure = true;
			// Clearing the old bitmap makes the default avatar show until the new image arrives.
			pictureHolder.bitmap = null;
			String avatarUrl = this.userNearBy.getAvatar();
			pictureHolder.setUrl(avatarUrl);
			if(StringUtils.isNotEmpty(this.userNearBy.getAudio())){
				voiceLayout.setVisibility(VISIBLE);
			}else{
				voiceLayout.setVisibility(GONE);
			}
			ImageLoader.getInstance().loadImage(pictureHolder, avatarUrl, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Geometry is computed once per bound user; later passes reuse it even if the width spec
		// changes.
		if (needsMeasure && userNearBy != null) {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			this.cellWidth = widthSize;
			if (cellWidth < 0) {
				cellWidth = 100;
			}
			// With width 300, padding 10 and bottomHeight 60, the cell is 300 by 360 and the
			// avatar area is 280. The voice button is 100 square, with left 300-100-10-5=185 and
			// top 10+300-100-10=200, so it spans 185..285 by 200..300.
			this.cellHeight = cellWidth + bottomHeight;
			needsMeasure = false;
			avatarInnerSize = cellWidth - padding * 2;
			avatarSize = cellWidth/3;
			touchArea.left = cellWidth - avatarSize - padding-5;
			touchArea.top = padding+cellWidth - avatarSize - 10;
			touchArea.right = touchArea.left + avatarSize;
			touchArea.bottom = touchArea.top + avatarSize;
		}

		// Until a user is bound, avatarSize and the cell size are still 0, so both the button and
		// the cell measure as empty.
		int touchAreaSpec = MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY);
		voiceLayout.measure(touchAreaSpec, touchAreaSpec);
		setMeasuredDimension(cellWidth, cellHeight);
	}

	private int offsetY;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Reset every frame; drawAvatar leaves it at the avatar's bottom edge for drawText.
		offsetY = 0;
		drawAvatar(canvas);
		drawText(canvas);
	}

	private void drawAvatar(Canvas canvas) {
		canvas.save();
		int roundInnerWidth = cellWidth - padding * 2;
		Drawable roundDrawable = circleBackground;
		// The touched frame shows only while pressed inside the content area, never while pressed
		// on the voice button.
		if (pressed && isTouchInContent()) {
			roundDrawable = circleTouchedBackground;
		}
		roundDrawable.setBounds(0, 0, avatarInnerSize, avatarInnerSize);
		offsetY = padding;
		canvas.translate(0, offsetY);
		canvas.translate(padding, 0);

		if (pictureHolder.bitmap != null) {
			// Allocated once at the first avatarInnerSize and reused on every later frame.
			if (avatarRect == null) {
				avatarRect = new Rect(0, 0, avatarInnerSize, avatarInnerSize);
			}
			// The bitmap is stretched to fill the square whatever its own size.
			canvas.drawBitmap(pictureHolder.bitmap, null, avatarRect, bitmapPaint);
		} else {
			canvas.save();
			defaultAvatar.setBounds(0, 0, avatarInnerSize, avatarInnerSize);
			defaultAvatar.draw(canvas);
			canvas.restore();
		}
		// Drawn after the picture so the circular frame overlays it.
		roundDrawable.draw(canvas);
		// offsetY becomes padding plus the avatar size, the top of the text area.
		offsetY += roundInnerWidth;
		canvas.restore();
	}
	
	private Rect avatarRect;

	private void drawText(Canvas canvas) {
		canvas.save();
		canvas.translate(0, offsetY);
		// The verify state is read as a string; a value ending in "2" marks a real-name user, who
		// gets a flag left of the name.
		boolean verifyAvatar = userNearBy.getVerifyState().endsWith("2");
		// The flag width (ascent plus 3) is taken from the name's width budget, and the name is
		// shifted right by 3.
		int realNameFlagWidth = verifyAvatar? ascent+3 : 0;
		int flagMargin=verifyAvatar? 3 : 0;
		// Type 0 shows the distance and then the name; other types show the name and then the
		// school name.
		if(userNearBy.getType()==0){
			// Each translate by textHeight moves down to the next baseline.
			canvas.translate(0, textHeight);
			int distanceWidth =  (int) titlePaint.measureText(userNearBy.getDistance(), 0, userNearBy.getDistance().length());
			canvas.drawText(userNearBy.getDistance(), (cellWidth - distanceWidth)/2, 0, titlePaint);

			canvas.translate(0, textHeight);
			String name = TextUtils.ellipsize(userNearBy.getName(), titlePaint, avatarInnerSize-realNameFlagWidth, TextUtils.TruncateAt.END).toString();
			int nameWidth = (int) titlePaint.measureText(name, 0, name.length());
			canvas.drawText(name, flagMargin+(cellWidth - nameWidth)/2, 0, titlePaint);

			if (verifyAvatar) {
				// The flag starts one ascent before the centred name's left edge, moved up by
				// textHeight. The +3 matches the name's shift.
				int left = (cellWidth - nameWidth)/2-ascent;
				canvas.save();
				canvas.translate(left+3, -textHeight);
				realNameFlag.draw(canvas);
				canvas.restore();
			}
		}else{
			canvas.translate(0, textHeight);
			// This branch always reserves ascent plus 3 pixels for the flag, whether or not the
			// user is verified.
			String name = TextUtils.ellipsize(userNearBy.getName(), titlePaint, avatarInnerSize - ascent - 3, TextUtils.TruncateAt.END).toString();
			int nameWidth = (int) titlePaint.measureText(name, 0, name.length());
			canvas.drawText(name,flagMargin+ (cellWidth - nameWidth)/2, 0, titlePaint);
			if (verifyAvatar) {
				// Unlike the type 0 branch, no 3-pixel offset is added to the flag here.
				float left = (cellWidth - nameWidth)/2-ascent;
				canvas.save();
				canvas.translate(left, -textHeight);
				realNameFlag.draw(canvas);
				canvas.restore();
			}

			canvas.translate(0, textHeight);
			String schoolName = TextUtils.ellipsize(userNearBy.getSchool_name(), titlePaint, avatarInnerSize, TextUtils.TruncateAt.END).toString();
			int schoolWidth = (int) titlePaint.measureText(schoolName, 0, schoolName.length());
			canvas.drawText(schoolName, (cellWidth - schoolWidth)/2, 0, titlePaint);
		}

		canvas.restore();
	}
	
	private boolean forMeasure;
	/**
	 * Marks a cell used only for measuring; its picture holder then ignores image callbacks.
	 */
	public void setForMeusure(boolean forMeusure){
		this.forMeasure=forMeusure;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// a cancelled gesture clears the pressed state like a scroll does
			gestureListener.onScroll(null, null, 0, 0);
		} else {
			// Other events go to the gesture detector. The cell consumes the event if either its
			// children or the detector did.
			boolean gestureResult = gestureDetector.onTouchEvent(ev);
			result = result | gestureResult;
		}
		return result;
	}

	private void updateTouch(MotionEvent ev, boolean enable) {
		updateTouchState(ev, enable, false);
	}

	private void updateTouchState(MotionEvent ev, boolean enable, boolean scroll) {
		if (ev != null && enable) {
			pressed = true;
			postInvalidate();
			touchPoint[0] = ev.getX();
			touchPoint[1] = ev.getY();
		}
		if (!enable && !pressed) {
			pressed = false;
			postInvalidate();
		}
		if (scroll) {
			pressed = false;
			// The redraw showing the released frame waits for the tap timeout, so a quick tap
			// still shows the pressed frame briefly unless something redraws sooner.
			postInvalidateDelayed(ViewConfiguration.getTapTimeout());
		}
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			updateTouch(e, true);
			// Returning true makes the detector go on to report taps, scrolls and flings for this
			// gesture.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int tapTimeout = ViewConfiguration.getTapTimeout();
			// A fast tap releases without recording a point. A slower one records the lift point
			// before the scroll flag clears pressed, so both end unpressed.
			if (e.getEventTime() - e.getDownTime() < tapTimeout) {
				updateTouchState(e, false, true);
			} else {
				updateTouchState(e, true, true);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			updateTouchState(null, false, true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			updateTouchState(null, false, true);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			updateTouchState(null, false, true);
		}
	};

	@Override
	public void onClick(View v) {
		// Within the cell only the voice icon uses this listener, so an ImageView means a play
		// request. setReference must have been called before any such click.
		if(v instanceof ImageView){
			NearbyWaterfallAdapter adapter =  voiceAdapterRef.get();
			if(adapter!=null){
				adapter.playVoice(userNearBy.getAudio(), getContext(), this);
			}
		}else{
			// The profile opens only if the last touch was inside the content and off the voice
			// button. The signed-in user's own id opens their own page instead.
			if (isTouchInContent()) {
				ChatFriend chatFriend = new ChatFriend(userNearBy.getId(), userNearBy.getName(), userNearBy.getAvatar());

				Intent intent = new Intent();
				if (AccountManager.getUserId().equals(chatFriend.getFriendId())) {
					intent.setClass(getContext(), ActCampusMe.class);
				} else {
					intent.setClass(getContext(), ActCampusFriendBelongings.class);
				}
				intent.putExtra("chat_friend", chatFriend);
				intent.putExtra("index", "index_profile");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		}

	}

	/**
	 * Drops the bitmap and detaches the callbacks of every drawable the cell holds.
	 */
	public void recycle() {
		clearBitmap();
		circleBackground.setCallback(null);
		circleTouchedBackground.setCallback(null);
		defaultAvatar.setCallback(null);
		realNameFlag.setCallback(null);
	}

	public void clearBitmap() {
		pictureHolder.bitmap = null;
	}

	// true when the last touch is inside the cell content but not on the voice button
	private boolean isTouchInContent() {
		boolean result = false;
		if (hitRect == null) {
			// Built once from the first geometry; its bottom leaves 1.5 paddings. With width 300,
			// padding 10 and height 360 it spans 10..290 by 10..345.
			hitRect = new Rect(padding, padding, cellWidth - padding, cellHeight - (int) (padding * 1.5));
		}
		result =  hitRect.contains((int) touchPoint[0], (int) touchPoint[1]);
		boolean avatarTouch = touchArea.contains((int)touchPoint[0], (int)touchPoint[1]);
		return avatarTouch?false:result;
	}

	public UserNearBy getUserNearBy() {
		return userNearBy;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The voice button is positioned only for users with audio; otherwise it stays GONE. A
		// user must already be bound.
		if(StringUtils.isNotEmpty(userNearBy.getAudio())) {
			voiceLayout.layout(touchArea.left,touchArea.top,touchArea.right,touchArea.bottom);
		}
	}

	public ProgressBar getItemVoiceProgressBar() {

		return voiceProgress;
	}

	public ImageView getItemVoiceIcon(){
		return voiceIcon;
	}
	/**
	 * Held weakly, so the cell does not keep the adapter from being collected; onClick skips
	 * playback once it is gone.
	 */
	public void setReference(NearbyWaterfallAdapter adapter) {
		voiceAdapterRef=new WeakReference<>(adapter);
	}
}
