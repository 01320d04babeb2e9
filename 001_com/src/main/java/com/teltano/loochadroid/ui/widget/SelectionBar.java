/*
 * Draws a vertical index strip with a search icon in its top slot and the letters A to Z and #
 * below it, and scrolls a ListView to the section under the finger. onMeasure stores the size,
 * onDraw splits the height into 28 equal slots, and onTouchEvent maps the touch y to a slot, asks
 * the SectionIndexer for a list position and scrolls there. Each hit flashes the letter or icon in
 * a TextView that lives in its own window: onAttachedToWindow adds it through the WindowManager,
 * onDetachedFromWindow removes it, and a delayed task hides it. The list and indexer must be set
 * through setSectionSource or setListView before touches arrive.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;

import java.util.ArrayList;
import java.util.List;

public class SelectionBar extends ImageView {

	/**
	 * The letters that will be used to separate the adapter data (from A to
	 * Z, then #).
	 */
	private static final char[] LETTERS = new char[] { 'A', 'B', 'C', 'D', 'E',
			'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
			'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#' };


	/**
	 * One slot more than there are letters: slot 0 holds the search icon and slots 1 to 27 hold
	 * LETTERS[0] to LETTERS[26].
	 */
	private static final int SECTION_COUNT = LETTERS.length + 1;

	  TextView hintView;
      WindowManager windowManager;
      /**
       * Taken from the image drawable in initSections, so any drawable set by then must be a
       * TransitionDrawable; it stays null when none is set. It is reversed once when a drag starts
       * and once when it ends.
       */
      TransitionDrawable transition;

	/**
	 * Uses the looper of the thread that builds the view; it runs the hide task and the deferred
	 * window add.
	 */
	private Handler handler = new Handler();
	/**
	 * Set only after a successful addView and cleared before removeView, so the hint window is
	 * removed at most once.
	 */
	boolean hintAdded = false;
	private SpannableString searchSpan;
    private Drawable searchIcon;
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
	
	public SelectionBar(Context context) {
		super(context);
        initSections();
		initViews(context);
	}

	public SelectionBar(Context context, AttributeSet attr) {
		super(context, attr);
        // The superclass constructor has already applied any drawable from the attributes, so
        // initSections can capture it as the transition.
        initSections();
		initViews(context);
	}

	public SelectionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initSections();
        initViews(context);
	}

	Rect bounds = new Rect();
	// 当前选择的下表
	int selectedIndex = 0;
	/**
	 * True from the first accepted DOWN or MOVE until any other action; onDraw darkens the
	 * selected slot only while it is set.
	 */
	boolean selecting = false;
    boolean searchVisible = true;
    /**
     * Hiding the search slot moves every letter up one slot in onDraw, and onTouchEvent shifts its
     * index to match.
     */
    public void setSearchShow(boolean visible){
        searchVisible = visible;
        invalidate();
    }
    private void initViews(Context context) {
        windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        hintView = new TextView(getContext());
        hintView.setVisibility(View.INVISIBLE);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        hintView.setTextColor(Color.WHITE);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dimens_10_dp);
        hintView.setPadding(padding, padding, padding, padding);
        hintView.setBackgroundResource(R.drawable.bg_round_corner_square);
        initSearchSpan(context);
    }
    private void initSearchSpan(Context context){
        searchSpan = new SpannableString("s");
        ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_campus_waterfall_item_search, ImageSpan.ALIGN_BASELINE);
        searchSpan.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
	/**
	 * For example, 580 px tall with 10 px padding gives (580 - 20) / 28 = 20 px per slot; integer
	 * division drops any remainder.
	 */
	private int getLetterHeight() {
		return (bounds.height() - (padding*2)) / SECTION_COUNT;
	}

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
        searchIcon = getResources().getDrawable(com.teltano.loochadroid.vr.R.drawable.ic_search_pane_icon);
        List<Character> sections = new ArrayList<Character>();
        for (char letter : LETTERS) {
            sections.add(letter);
        }
        this.sections = sections;
        transition = (TransitionDrawable) getDrawable();
    }
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		bgPaint.setAntiAlias(true);
        textPaint.setTextSize(dpToPx(TypedValue.COMPLEX_UNIT_DIP, 14f));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
        // Integer division happens before widening to float, so an odd width rounds the center
        // down.
        float centerx = bounds.width() / 2 ;
        int letterHeight = getLetterHeight();

		// 在每侧画图像
		for (int i = 0; i < SECTION_COUNT; i++) {
			// 方块底色
			if (selecting) {
				// 选择的判断
				if (selectedIndex == i) {
					if(i == 0){
						bgPaint.setColor(0xFF1A1B1C);
					}
					textPaint.setColor(0xFF1A1B1C);
				} else {
                    bgPaint.setColor(0xFFABABAB);
					textPaint.setColor(0xFFABABAB);
				}
			} else {
				bgPaint.setColor(0xFF666666);
				textPaint.setColor(0xFFABABAB);
			}

			// The icon is drawn at its intrinsic size, centered across the measured width and
			// within the first slot below the top padding.
			if (i == 0) {
                if (searchVisible) {
                    int width = searchIcon.getIntrinsicWidth();
                    int height = searchIcon.getIntrinsicHeight();
                    int left = (getMeasuredWidth() - width) / 2;
                    int top = (letterHeight - height) / 2 + padding;
                    searchIcon.setBounds(left, top, left + width, top + height);
                    searchIcon.draw(canvas);
                }
            } else {
                if(searchVisible){
                    // The baseline sits at the bottom of slot i: with 20 px slots and 10 px
                    // padding, 'A' (i = 1) lands at 10 + 20 + 20 = 50.
                    canvas.drawText(String.valueOf(sections.get(i - 1)), centerx, padding + letterHeight + i * letterHeight, textPaint);
                }else {
                    // Without the search slot, 'A' lands at 30 with the same numbers and the last
                    // slot stays empty.
                    canvas.drawText(String.valueOf(sections.get(i - 1)), centerx, padding + letterHeight + (i-1) * letterHeight, textPaint);
                }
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

    /**
     * Field initializers run after the superclass constructor, so getContext already works here.
     */
    int padding = (int) dpToPx(TypedValue.COMPLEX_UNIT_DIP, 4.0F);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Check if the found section is valid, if not verify to the boundaries
		// or discard the event
		try {
			// Only getY is cast, then divided by the whole-pixel slot height: 600 px gives 21 px
			// slots, so y = 65 maps to slot 3, 'C'. A height under 28 px makes the divisor zero,
			// and the exception lands in the catch below.
			selectedIndex = (int) event.getY()
					/ (getMeasuredHeight() / SECTION_COUNT);
			if (!searchVisible)
				selectedIndex++;
			if (selectedIndex >= SECTION_COUNT)
				selectedIndex = SECTION_COUNT - 1;
			else if (selectedIndex < 0) {
				selectedIndex = 0;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
                // The search slot scrolls to the top and shows the icon hint, returning before the
                // selection state or transition change.
                if (selectedIndex == 0) {
                    listView.setSelection(0);
                    showLetter(100);
                    return true;
                }
				// The Character unboxes and widens to int, so the indexer receives the letter's
				// char code, 65 for 'A', not the slot number.
				int position = this.indexer.getPositionForSection(sections
						.get(selectedIndex - 1));
				if (position == -1)
					return true;
				// Reversing only on the first accepted event keeps the transition from toggling on
				// every MOVE.
				if(!selecting){
					if(transition != null){
						transition.reverseTransition(200);
					}
				}
				selecting = true;
                //Header View
                if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                    // Adapter positions do not count header rows, so the list position is shifted
                    // past them.
                    position += listView.getHeaderViewsCount();
                }
				listView.setSelection(position);
				showLetter(selectedIndex - 1);
			} else {
				if (selecting) {
					if (transition != null) {
						transition.reverseTransition(200);
					}
				}
				selecting = false;
			}
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Every path returns true, so the strip keeps receiving the rest of the gesture.
		return true;
	}

    /**
     * The parameter shadows the field. 100 shows the search icon, 26 shows '#', and values below
     * 26 show the character 65 plus the value, so 2 gives 'C'; 27 to 99 keep the old text. Each
     * call cancels the pending hide and schedules a new one 600 ms later.
     */
    public void showLetter(int selectedIndex) {
        hintShowing = true;
        hintView.setVisibility(View.VISIBLE);
        if(selectedIndex == 100){
            hintView.setText(searchSpan);
        }else if( selectedIndex == LETTERS.length - 1){
            hintView.setText("#");
        }else if(selectedIndex < 26){
            hintView.setText(""+(char)(65+selectedIndex));
        }
        // 删除后移动提示
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, 600);
    }
	/** 当前滑动的列表 */
	private ListView listView;
	/** 分节标签 */
	private List<Character> sections;
	/** 当前滑动列表的适配器 */
	private SectionIndexer indexer = null;
	
	public void setSectionSource(ListView listView,SectionIndexer indexer){
		this.listView = listView;
		this.indexer = indexer;
	}
	
	/**
	 * The adapter returned by getAdapter must itself implement SectionIndexer, or the cast throws.
	 */
	public void setListView(ListView _list) {
		listView = _list;
		indexer = (SectionIndexer) _list.getAdapter();
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		if (windowManager != null && hintAdded) {
			hintAdded = false;
			windowManager.removeView(hintView);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posting defers the add until after attachment; the runnable checks the window token
		// again because the view may have been detached meanwhile.
		if (hintView.getParent() == null && !hintAdded) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (hintView.getParent() == null && getWindowToken() != null) {
						hintShowing = true;
                        // A fixed square window that neither takes focus nor receives touches, so
                        // touches reach the views beneath it.
                        WindowManager.LayoutParams dlp = new WindowManager.LayoutParams(
                                getResources().getDimensionPixelSize(R.dimen.grid_pic_min_height),
                                getResources().getDimensionPixelSize(R.dimen.grid_pic_min_height),
                                WindowManager.LayoutParams.TYPE_APPLICATION,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                PixelFormat.TRANSLUCENT);
						windowManager.addView(hintView,dlp);
						hintAdded = true;
					}
				}

			});
		}
	}
}
