/*
 * Draws a vertical strip of the letters A to Z below an empty top slot and scrolls a ListView to
 * the section under the finger. onMeasure stores the size, onDraw divides it into 27 slots, and
 * onTouchEvent maps the touch y to a slot, asks the SectionIndexer for the list position, scrolls
 * there and flashes the letter in a TextView. That TextView lives in its own window, which a
 * runnable posted from onAttachedToWindow adds and onDetachedFromWindow removes, while a delayed
 * task hides it after each hit. setSectionSource or setListView must be called before touches
 * arrive.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends ImageView {
	private static final char[] LETTERS = new char[] { 'A', 'B', 'C', 'D', 'E',
			'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
			'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	  /**
	   * Floating hint bubble shown in a window of its own through windowManager, not in this
	   * view's parent.
	   */
	  TextView hintView;
      WindowManager windowManager;
      TransitionDrawable transition;
      /**
       * Kept from the most recent add in the attach runnable.
       */
      WindowManager.LayoutParams layoutParams;

	private Handler handler = new Handler();

	private SpannableString searchSpan;
    private Bitmap searchBitmap;
	private HideHintTask hideTask = new HideHintTask();
	
	// 是否显示提示View
	boolean hintShowing = false;

	void hideHint() {
		if (hintShowing) {
			hintShowing = false;
			hintView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 延迟隐藏提示View
	 */
	private final class HideHintTask implements Runnable {
		@Override
		public void run() {
			hideHint();
		}
	}
	
	public SideBar(Context context) {
		super(context);
        initSections();
        // Captured after the superclass constructor, so in the attribute constructors it is the
        // drawable from the attributes; it must be a TransitionDrawable or null.
        transition = (TransitionDrawable)getDrawable();
        initViews(context);
	}

	public SideBar(Context context, AttributeSet attr) {
		super(context, attr);
        initSections();
        transition = (TransitionDrawable)getDrawable();
        initViews(context);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initSections();
        transition = (TransitionDrawable)getDrawable();
        initViews(context);
	}

	Rect bounds = new Rect();
	// 当前选择的下表
	int selectedIndex = 0;
	boolean selecting = false;
    private void initViews(Context context){
        windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        hintView = new TextView(getContext());
        hintView.setVisibility(View.INVISIBLE);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        hintView.setTextColor(Color.WHITE);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dimens_5_dp);
        hintView.setPadding(padding, padding, padding, padding);
        hintView.setBackgroundColor(Color.parseColor("#607a7a7a"));
        initSearchSpan(context);
    }
    private void initSearchSpan(Context context){
        searchSpan = new SpannableString("s");
        ImageSpan span = new ImageSpan(context,R.drawable.ic_campus_waterfall_item_search,ImageSpan.ALIGN_BOTTOM);
        searchSpan.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
	/**
	 * Padding is zero, so a 540 px strip gives 540 / 27 = 20 px slots.
	 */
	private int getLetterHeight() {
		return (bounds.height() - padding*2) / (LETTERS.length + 1);
	}

    /**
     * Converts an unpacked complex data value holding a dimension to its final floating
     * point value.
     *
     * @param unit The unit to convert from.
     * @param value The value to apply the unit to.
     * @return The complex floating point value multiplied by the appropriate
     * metrics depending on its unit.
     */
    public float dpToPx(int unit, float value) {
        Context context = getContext();
        Resources r;
        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }
        return TypedValue.applyDimension(unit, value, r.getDisplayMetrics());
    }
    public void initSections(){
        List<Character> sections = new ArrayList<Character>();
        searchBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_campus_waterfall_item_search);
        for (char letter : LETTERS) {
            sections.add(letter);
        }
        this.sections = sections;
    }
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		bgPaint.setAntiAlias(true);
        textPaint.setTextSize(dpToPx(TypedValue.COMPLEX_UNIT_DIP, 14f));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
        float centerx = bounds.width() / 2 ;
        int letterHeight = getLetterHeight();

		// 在每侧画图像
		for (int i = 0; i < 27; i++) {
			// 方块底色
			if (selecting) {
				// 选择的判断
				if (selectedIndex == i) {
					if(i == 0){
						bgPaint.setColor(0xFF3A3B3C);
					}
					textPaint.setColor(0xFF3A3B3C);
				} else {
                    bgPaint.setColor(0xFFCCCCCC);
					textPaint.setColor(0xFFCCCCCC);
				}
			} else {
				bgPaint.setColor(0xFF666666);
				textPaint.setColor(0xFFCCCCCC);
			}

            if (i != 0) {
                // Baseline at the bottom of slot i: with 20 px slots, 'A' sits at 40 and 'Z' at
                // 540.
                canvas.drawText(String.valueOf(sections.get(i - 1)), centerx, padding + letterHeight + i * letterHeight,textPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		bounds.set(0, 0, width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// 背景绘图
	Paint bgPaint = new Paint(7);

	Paint textPaint = new Paint(7);

    int padding = (int) dpToPx(TypedValue.COMPLEX_UNIT_DIP, 0.0F);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Check if the found section is valid, if not verify to the boundaries
		// or discard the event
		try {
			// With a 540 px height, y = 65 gives 65 / 20 = 3, which is 'C'. A height under 27 px
			// makes the divisor zero, and the exception is caught below.
			selectedIndex = (int) event.getY()
					/ (getMeasuredHeight() / 27);
			// Touches above or below the strip still select the first or last slot.
			if (selectedIndex >= 27)
				selectedIndex = 26;
			else if (selectedIndex < 0) {
				selectedIndex = 0;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
                // The top slot scrolls to the first row and shows the search icon hint without
                // starting a selection.
                if (selectedIndex == 0) {
                    listView.setSelection(0);
                    showLetter(100);
                    return true;
                }
				// The Character unboxes to its char code, so the indexer receives 65 for 'A', not
				// the slot number.
				int position = this.indexer.getPositionForSection(sections
						.get(selectedIndex - 1));
				if (position == -1)
					return true;
				// Reversing only on the first accepted event keeps the transition from toggling on
				// every MOVE.
				if(!selecting){
					if(this.transition != null){
						this.transition.reverseTransition(200);
					}
				}
				selecting = true;
                //Header View
                if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                    // Shifts by exactly one row, whatever the real header count is.
                    position += 1;
                }
				listView.setSelection(position);
				showLetter(selectedIndex - 1);
			} else {
				// Any other action, such as UP or CANCEL, ends the drag and reverses the
				// transition if it had started.
				if (selecting) {
					if (this.transition != null) {
						this.transition.reverseTransition(200);
					}
				}
				selecting = false;
			}
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Every path returns true, so the strip keeps the whole gesture.
		return true;
	}
  /**
   * 100 shows the search icon, values below 26 show the character 65 plus the value, and 26 shows
   * '#'. Each call replaces the pending hide with one 1000 ms later, so the hint stays up while
   * the finger moves.
   */
  public void showLetter(int index) {
        hintShowing = true;
        hintView.setVisibility(View.VISIBLE);
        if(index == 100){
            hintView.setText(searchSpan);
        }else if(index < 26){
            hintView.setText(""+(char)(65+index));
        }else if(index == 26){
            hintView.setText("#");
        }
        // 删除后移动提示
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, 1000);
    }
	/** 当前滑动的列表 */
	private ListView listView;
	/** 分节标签 */
	private List<Character> sections;
	/** 当前滑动列表的适配器 */
	private SectionIndexer indexer = null;
	
	/**
	 * Takes the indexer separately, so it works when the list's adapter is a wrapper that does not
	 * implement SectionIndexer.
	 */
	public void setSectionSource(ListView listView,SectionIndexer indexer){
		this.listView = listView;
		this.indexer = indexer;
	}
	
	public void setListView(ListView _list) {
		listView = _list;
		// The cast throws unless the adapter itself implements SectionIndexer.
		indexer = (SectionIndexer) _list.getAdapter();
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A parent on the hint marks it as added, since no separate flag is kept.
		if (windowManager != null && hintView.getParent() != null) {
			windowManager.removeView(hintView);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posts on every attach; the runnable returns when there is no window token yet or the
		// hint already has a parent, so it is added at most once.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (getWindowToken() == null || hintView.getParent() != null) {
					return;
				}
				hintShowing = true;
                // A fixed square window that neither takes focus nor receives touches, so touches
                // reach the views beneath it.
                layoutParams = new WindowManager.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.grid_pic_min_height),
                        getResources().getDimensionPixelSize(R.dimen.grid_pic_min_height),
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                windowManager.addView(hintView, layoutParams);
            }

        });
    }

}
