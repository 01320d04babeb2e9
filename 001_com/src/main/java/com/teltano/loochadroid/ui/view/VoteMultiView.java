/*
 * Draws a vote chart with one row per item: it adds a circular ImageView icon and a TextView label
 * for each item as child views, and paints the track, bar, circles, counts and ranks itself in
 * onDraw. bindVotes must run before the view is measured, because onMeasure reads voteItems.
 * onMeasure stores each row's height in the item's magin field, and onLayout and onDraw both step
 * down the rows by that height. A click on an icon, made before any vote, marks that item, raises
 * its count and animates every bar's intervalCount, which scaleBarWidth turns into a bar length.
 */
package com.teltano.loochadroid.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.widget.VoteItem;
import com.teltano.loochadroid.util.VoteBinder;

import java.util.List;

public class VoteMultiView extends ViewGroup implements View.OnClickListener {
	/**
	 * These dp sizes are converted to pixels when the view is constructed; contentWidth is
	 * replaced again in initPaints and in every onMeasure.
	 */
	private int contentWidth = dpToPx(getContext(), 250);
	private int circleRadius = dpToPx(getContext(), 13);
	private int leftMargin = dpToPx(getContext(), 30);
	/**
	 * Every row is drawn around this Y, with the canvas moved down by each earlier row's magin.
	 */
	private int centerY = dpToPx(getContext(), 25); // 左边圆的中心Y坐标

	private float strokeWidth = dpToPx(getContext(), 3);

	private float baseSize = dpToPx(getContext(), 70);

	// item
	private List<VoteItem> voteItems;

	private int textColor = 0xff7c7c7c;
	// 投票未选中
	private int unselectedColor = 0xffD6D6D6;
	// 轨道颜色
	private int trackColor = 0xFFf5f5f5;

	private Paint fillPaint;
	private Paint textPaint;
	private Rect textBounds;
	/**
	 * refreshItems overwrites this with the measured width of the first item's count, padded with
	 * a "0" on each side.
	 */
	private int minBarWidth = dpToPx(getContext(), 50);
	/**
	 * Largest count among the items, raised in onClick when the voted item passes it;
	 * scaleBarWidth rounds it up through roundScaleStep.
	 */
	private long maxVoteNum;
	// 需要循环使用的图片资源
	private SparseIntArray imageResIds = new SparseIntArray();
	// 需要循环使用的圆形颜色
	private SparseIntArray circleColors = new SparseIntArray();
	private long firstVoteNum;
	/**
	 * A 14sp size in pixels for textPaint, which draws counts and ranks on the canvas;
	 * labelTextSize is passed to TextView.setTextSize, which reads it as sp.
	 */
	private int labelTextSizePx = (int) TypedValue
			.applyDimension(
					TypedValue.COMPLEX_UNIT_SP,
					14,
					getContext().getResources().getDisplayMetrics());
	private int labelTextSize = 12;
	/**
	 * Also backs isSelected/setSelected; while it is false, bars draw at minBarWidth, counts are
	 * hidden and clicks can vote.
	 */
	private boolean hasVoted;

	public VoteMultiView(Context context) {
		super(context);
		initPaints(context, null);
	}

	public VoteMultiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context, attrs);
	}

	public VoteMultiView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints(context, attrs);
	}

	private VoteBinder.VoteCallback voteListener;

	public void setVoteListener(VoteBinder.VoteCallback voteListener) {
		this.voteListener = voteListener;
	}

	@Override
	public boolean isSelected() {
		return hasVoted;
	}

	@Override
	public void setSelected(boolean selected) {
		this.hasVoted = selected;
	}

	/**
	 * selectedVoteId is compared with the vote id turned into a string, so an id of 7 matches "7".
	 */
	public void bindVotes(List<? extends VoteItem> voteItems, String selectedVoteId) {
		this.voteItems = (List<VoteItem>) voteItems;
		refreshItems(selectedVoteId);
	}

	/**
	 * 更新显示的图标，item
	 */
	@SuppressLint("NewApi")
	private void refreshItems(String selectedVoteId) {
		// Clearing the children and the maximum lets a rebind start fresh instead of stacking new
		// rows on the old ones.
		removeAllViews();
		maxVoteNum = 0;
		for (int i = 0; i < voteItems.size(); i++) {
			// Children go in pairs: index 2i is the icon and 2i+1 is the label, and onMeasure and
			// onLayout rely on this parity.
			ImageView iv = new ImageView(getContext());
			LayoutParams layoutParams = new LayoutParams(circleRadius * 2,
					circleRadius * 2);
			iv.setLayoutParams(layoutParams);
			voteItems.get(i).circleColor = circleColors.get(i%6);
			iv.setImageResource(imageResIds.get(i%6));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// Only the matched item's icon is shown, with alpha 1; the others stay transparent so
			// the rank drawn under them shows through. A match also sets hasVoted.
			if (("" + voteItems.get(i).getVoteId()).equals(selectedVoteId)) {
				voteItems.get(i).isSelected = true;
				iv.setAlpha(1.0f);
				hasVoted = true;
			} else {
				iv.setAlpha(0.0f);
			}
			// The id is the item index, which onClick reads back as the position.
			iv.setId(i);
			iv.setOnClickListener(this);
			addView(iv);
			// 文字
			TextView tv = new TextView(getContext());
			LayoutParams layoutParams1 = new LayoutParams(contentWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(layoutParams1);
			tv.setSingleLine(false);
			tv.setTextSize(labelTextSize);
			tv.setTextColor(textColor);
			tv.setText(voteItems.get(i).geteVoteName());
			addView(tv);
			if (maxVoteNum < voteItems.get(i).getVoteNum()) {
				maxVoteNum = voteItems.get(i).getVoteNum();
			}
			if(i==0){
				firstVoteNum = voteItems.get(i).getVoteNum();
			}
		}
		// For example, a first count of 35 makes minBarWidth the pixel width of "0350" in
		// textPaint.
		textPaint.getTextBounds("0"+firstVoteNum+"0", 0, ("0"+firstVoteNum+"0").length(), textBounds);
		minBarWidth = textBounds.width();
	}

	/**
	 * Each constructor calls this; setWillNotDraw(false) is needed, or a ViewGroup skips its own
	 * onDraw.
	 */
	public void initPaints(Context context, AttributeSet attrs) {
		setWillNotDraw(false);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(labelTextSizePx);

		textBounds = new Rect();

		// 需要循环使用的图片资源
		imageResIds.put(0, R.drawable.vote_button_selected_1);
		imageResIds.put(1, R.drawable.vote_button_selected_2);
		imageResIds.put(2, R.drawable.vote_button_selected_3);
		imageResIds.put(3, R.drawable.vote_button_selected_4);
		imageResIds.put(4, R.drawable.vote_button_selected_5);
		imageResIds.put(5, R.drawable.vote_button_selected_6);

		// 需要循环使用的圆形颜色
		circleColors.put(0, 0xFFFB6A7C);
		circleColors.put(1, 0xFF03B8CC);
		circleColors.put(2, 0xFFF19249);
		circleColors.put(3, 0xFF63C99C);
		circleColors.put(4, 0xFFAA7FB4);
		circleColors.put(5, 0xFF7AA1D5);

		// For example, a 1080 px screen at density 3 gives leftMargin 90 and contentWidth 900.
		contentWidth = LoochaApplication.getScreenWidth()
				- leftMargin * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int parentWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Children are measured first because each label's height feeds into its row's height.
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		for (int i = 0; i < getChildCount(); i++) {
			// Odd children are labels, and i/2 maps a label to its item. At density 2, a 34 px
			// label gives 34 + 52 + 12 + 10 = 108 px of row height.
			if (i % 2 == 1) {
				voteItems.get(i / 2).magin = (int) (
						getChildAt(i).getMeasuredHeight()
								+ circleRadius * 2
								+ strokeWidth * 2
								+ dpToPx(getContext(), 5));
			}
		}
		int height = 0;
		if (voteItems != null) {
			for (VoteItem chart : voteItems) {
				height += chart.magin;
			}
		}
		int defaultHeight = height + 20;
		int defaultWidth = (int) (contentWidth
				+ circleRadius * 2
				+ strokeWidth * 2);

		int measuredWidth, measuredHeight;

		if (widthMode == MeasureSpec.EXACTLY) {
			measuredWidth = parentWidthSize;
		} else {
			measuredWidth = defaultWidth;
		}

		// contentWidth follows the width measured in this pass.
		int parentRealWidth = measuredWidth - leftMargin * 2;
		// For example, an EXACTLY width of 720 with leftMargin 60 sets contentWidth to 600.
		if (contentWidth != parentRealWidth) {
			contentWidth = parentRealWidth;
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			measuredHeight = parentHeightSize;
		} else {
			measuredHeight = defaultHeight;
		}

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (voteItems == null) {
			return;
		} else {

			// save and restore undo the translate calls made for each row.
			canvas.save();
			for (int i = 0; i < voteItems.size(); i++) {
				// 绘制轨道
				fillPaint.setStyle(Paint.Style.FILL);
				// intervalCount holds the animated count; 0 means not yet animated, so the real
				// count is used.
				float intervalCount = voteItems.get(i).intervalCount;

				if (intervalCount == 0) {
					intervalCount = voteItems.get(i).getVoteNum();
				}
				fillPaint.setColor(trackColor);
				// The light track runs the full content width, 2 * circleRadius + strokeWidth
				// tall, and is rounded off on the right by the circle below.
				canvas.drawRect(leftMargin, centerY - circleRadius
						- strokeWidth / 2f, leftMargin + contentWidth, centerY
						+ circleRadius + strokeWidth / 2f, fillPaint);
				// 绘制右边圆
				fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				fillPaint.setStrokeWidth(strokeWidth);
				canvas.drawCircle(leftMargin + contentWidth, centerY,
						circleRadius, fillPaint);

				// 绘制中部矩形
				fillPaint.setStyle(Paint.Style.FILL);
				// 判断是否被选中
				if (voteItems.get(i).isSelected) {
					// 被选中的要显示其他颜色
					fillPaint.setColor(voteItems.get(i).circleColor);
				} else {
					fillPaint.setColor(unselectedColor);
				}
				// The bar stretches from leftMargin to the length given by scaleBarWidth, and the
				// circle drawn next rounds its end.
				canvas.drawRect(leftMargin,
						centerY - circleRadius - strokeWidth / 2f, leftMargin
								+ scaleBarWidth(intervalCount), centerY
								+ circleRadius + strokeWidth / 2f, fillPaint);

				// 绘制中部圆
				fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				fillPaint.setStrokeWidth(strokeWidth);
				canvas.drawCircle(
						leftMargin + scaleBarWidth(intervalCount),
						centerY, circleRadius, fillPaint);

				// 绘制左侧圆
				fillPaint.setColor(voteItems.get(i).circleColor);
				canvas.drawCircle(leftMargin, centerY, circleRadius, fillPaint);

				// 绘制内部白色圆作为ImageView的背景色
				fillPaint.setColor(Color.WHITE);
				fillPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(leftMargin, centerY, circleRadius
						- strokeWidth / 4f, fillPaint);

				// 绘制数字
				textPaint.setColor(Color.WHITE);
				String str = "" + voteItems.get(i).getVoteNum();
				textPaint.getTextBounds(str, 0, str.length(), textBounds);
				// Counts appear only after a vote, set inside the bar's end by subtracting width /
				// 1.2.
				if (hasVoted) {
					canvas.drawText(str, leftMargin
							+ scaleBarWidth(intervalCount)
							- textBounds.width() / 1.2f, centerY
							+ textBounds.height() / 2, textPaint);
				}
				if (!voteItems.get(i).isSelected) {// 没选中的需要显示排名
					textPaint.setColor(unselectedColor);
					fillPaint.setTextAlign(Paint.Align.CENTER);
					String rank = "" + (i + 1);
					textPaint.getTextBounds(rank, 0, rank.length(), textBounds);
					Log.d("VoteMutiView",
                            "text_width:" + textBounds.width()
					);
					// For the first row, "1" is placed using the bounds of "2".
					if(i==0){
						textPaint.getTextBounds("2", 0, "2".length(), textBounds);
					}
					canvas.drawText(rank, leftMargin - textBounds.width()
							/ 1.9f, centerY + textBounds.height() / 2,
							textPaint);
				}
				// 每次绘制完后平移
				canvas.translate(0, voteItems.get(i).magin);
			}
			canvas.restore();
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 布局图标，文字
		int translationY = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			int left = 0, top = 0;
			switch (i % 2) {
			case 0:// 偶数排位，布置图标的位置
				// The icon is centered on (leftMargin, centerY), over the left circle.
				left = leftMargin - (childWidth / 2);
				top = centerY - childHeight / 2 + translationY;
				break;
			case 1:// 奇数排位，布置文字的规则
				left = leftMargin;
				// The label sits just below the circle and its stroke.
				top = (int) (centerY + circleRadius + strokeWidth + translationY);
				translationY += voteItems
						.get(i / 2).magin;
				break;

			default:
				break;
			}
			child.layout(left, top, left + childWidth, top + childHeight);
		}
	}

	@SuppressLint("NewApi")
    @Override
	public void onClick(View v) {
		// 投票触发动画和颜色变化
		if (!hasVoted) {// 判断是否已经投票过
			int position = v.getId();
			// A user id of "0" skips the local update, but the listener below is still told of the
			// vote.
			if (!"0".equals(LoochaCookie.getLoochaUserId())) {
				// 切换动画
				voteItems.get(position).isSelected = true;

				// 投票数目加1
				long voteNum = voteItems.get(position).getVoteNum();
				voteItems.get(position).setVoteNum(voteNum + 1);
				hasVoted = true;
				// The bar grows from the old count to the new one, e.g. from 4 to 5.
				animateVote(v, voteNum, (voteNum + 1), position);
				animateOtherBars(position);
				// 判断最大投票数
				if (voteItems.get(position).getVoteNum() > maxVoteNum) {
					maxVoteNum = voteItems.get(position).getVoteNum();
				}
			}

			if (null != voteListener) {
				voteListener.onVote(voteItems.get(position).getMessageId(),
						voteItems.get(position).getVoteId());// 进行投票
			}
		}
	}

	@SuppressLint("NewApi")
    private void animateVote(final View view, float start, float end,
			final int position) {
		// Below API 11 there are no animators, so the end state is set at once.
		if (Build.VERSION.SDK_INT >= 11) {
			// 透明度
			ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f,
					1f);
			// 中间块的动画
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
			valueAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float v = (Float) animation
									.getAnimatedValue();

							// Each frame writes the value that onDraw reads through scaleBarWidth.
							voteItems.get(position).intervalCount = v;
							redraw();
						}
					});
			// 透明度和缩放同时进行
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY",
					1.0f, 1.5f);
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",
					1.0f, 1.5f);

			final AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.play(alpha).with(scaleY).with(scaleX)
					.with(valueAnimator);
			animatorSet.setDuration(500);
			animatorSet
					.setInterpolator(new AccelerateInterpolator());
			animatorSet.start();
			// When the animation ends, the icon scale goes back to 1 and a redraw follows 500 ms
			// later.
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					view.setScaleX(1.0f);
					view.setScaleY(1.0f);

					postDelayed(new Runnable() {
						@Override
						public void run() {
							redraw();
						}
					}, 500);
				}
			});
		} else {
			this.voteItems.get(position).intervalCount = end;
			view.setAlpha(1.0f);
			redraw();
		}
	}

	@SuppressLint("NewApi")
    private void animateOtherBars(final int position) {
		if (Build.VERSION.SDK_INT >= 11) {
			for (int i = 0; i < voteItems.size(); i++) {
				if (i == position)
					continue;
				ValueAnimator animator = ValueAnimator.ofFloat(0f,
						voteItems.get(i).getVoteNum());
				final int itemIndex = i;
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Float v = (Float) animation.getAnimatedValue();
						voteItems.get(itemIndex).intervalCount =v;
						redraw();
					}
				});
				animator.setDuration(500);
				animator.start();
			}
		}
	}

	/**
	 * invalidate is used on the main thread and postInvalidate elsewhere, so animator callbacks
	 * may call this from any thread.
	 */
	public void redraw() {
		Looper mainLooper = Looper.getMainLooper();
		if (mainLooper == Looper.myLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}


	/**
	 * Rounds the maximum up to the next step in the 10, 20, 50, 100 series for use as the bar
	 * scale. 35 gives 50; 49 is bumped to 50 because 50 % 10 == 0, giving 100; 9 becomes 10,
	 * giving 20; 0 stays 0; and values from 100000 up are returned unchanged.
	 */
	private long roundScaleStep(long raw){

		if((raw+1)%10==0||(raw+1)%20==0|| (raw+1)%50==0){
			raw= raw+1;
		}

		if (raw > 0 && raw < 10)
			return 10;
		else if (raw >= 10 && raw < 20)
			return 20;
		else if (raw >= 20 && raw < 50)
			return 50;
		else if (raw >= 50 && raw < 100)
			return 100;
		else if (raw >= 100 && raw < 200)
			return 200;
		else if (raw >= 200 && raw < 500)
			return 500;
		else if (raw >= 500 && raw < 1000)
			return 1000;
		else if (raw >= 1000 && raw < 2000)
			return 2000;
		else if (raw >= 2000 && raw < 5000)
			return 5000;
		else if (raw >= 5000 && raw < 10000)
			return 10000;
		else if (raw >= 10000 && raw < 20000)
			return 20000;
		else if (raw >= 20000 && raw < 50000)
			return 50000;
		else if (raw >= 50000 && raw < 100000)
			return 100000;

		return raw;
	}

	/**
	 * Maps the animated count onto the range from minBarWidth to contentWidth. With min 60,
	 * content 600 and a maximum of 35 (step 50), a count of 35 gives 60 + 0.7 * 540 = 438.
	 */
	private float scaleBarWidth(float animateNum){
		float width;

			if(animateNum==0||!hasVoted){
				width=minBarWidth;
			}else{

				float ratio = animateNum/roundScaleStep(maxVoteNum);
				width = minBarWidth + ratio * (contentWidth-minBarWidth);
				if (width < minBarWidth){
					width = minBarWidth;
				}
			}
		return width;

	}

	/**
	 * Rounds to the nearest pixel: 13dp at density 2.75 gives 35.75 + 0.5, which is 36.
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
