/*
 * Shows a menu item as a square view that can draw a small filled notice dot near its top-right
 * corner. It takes part in MessageNoticeManager as an observer. Each constructor sets up the dot
 * paint and asks the manager whether any observed type has a notice. Later, onStatusChanged stores
 * the new state and requests a redraw. observedTypes is a public field set from outside, and
 * getObserverTypes gives the manager an empty array while it is unset.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.utils.ConvertUtil;

public class FunctionPanelButton extends MenuItemView implements MessageNoticeManager.NoticeObserver {
	public int[] observedTypes;
	private boolean showNotice = false;
	/**
	 * The dot radius is 3 dp, and dotUnit is 1 dp used as the step for the dot's offsets, so the
	 * dot keeps its place across screen densities.
	 */
	private int dotRadius =ConvertUtil.convertDpToPixel(3);
	private int dotUnit =ConvertUtil.convertDpToPixel(1);
	private Paint paint;
	private boolean attached=false;
	public FunctionPanelButton(Context context) {
		super(context);
		int color = context.getResources().getColor(R.color.color_notice_point);
		paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		this.setClipChildren(false);
		// The initial dot state is read once here; if observedTypes has not been assigned yet, the
		// manager is queried with an empty array.
		this.showNotice = MessageNoticeManager.getInstance().containsAnyType(getObserverTypes());
	}



	public FunctionPanelButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		int color = context.getResources().getColor(R.color.color_notice_point);
		paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		this.setClipChildren(false);
		this.showNotice = MessageNoticeManager.getInstance().containsAnyType(getObserverTypes());
	}

	public FunctionPanelButton(Context context, AttributeSet attrs,
							   int defStyle) {
		super(context, attrs, defStyle);
		int color = context.getResources().getColor(R.color.color_notice_point);
		paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		this.setClipChildren(false);
		this.showNotice = MessageNoticeManager.getInstance().containsAnyType(getObserverTypes());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The height spec is replaced by an exact spec of the width's size, so the view is always
		// measured square: a 90 px wide slot yields a 90 px tall button.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(showNotice){
			// The circle is drawn after super.onDraw so it sits on top of the content, centred 26
			// units left of the right edge and 10 units below the top.
			canvas.drawCircle(canvas.getWidth()-26*dotUnit,10*dotUnit,dotRadius,paint);
		}
	}

	@Override
	public int[] getObserverTypes() {
		// Never returns null, so callers such as the constructors' manager query can iterate the
		// result without a check.
		return observedTypes == null ? new int[]{} : observedTypes;
	}



	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached=true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached=false;
	}

	@Override
	public void onStatusChanged(boolean status) {
		showNotice = status;
		// A redraw is requested only while attached, but the status is stored either way and shows
		// at the next draw; postInvalidate may be called from a non-UI thread.
		if(attached){
			postInvalidate();
		}
	}
}
