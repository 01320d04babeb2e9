/*
 * Draws a horizontal two-colour vote bar with rounded ends and a slanted seam, and lays out four
 * children around it. Children 0 and 1 are centred on the bar's left and right ends, and children
 * 2 and 3 sit below it at the left and right edges. The host supplies the vote items, counts and
 * state, then passes the two button image views to setButtons. Until a vote is recorded, the seam
 * stays in the middle and no numbers are drawn. A click on a button marks the view voted, animates
 * that side's count up by one and reports the chosen item's ids to the vote callback.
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
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.widget.VoteItem;
import com.teltano.loochadroid.util.VoteBinder;

import java.util.List;

public class VoteViewLayout extends ViewGroup implements View.OnClickListener {

    private int textColor = 0xFF7C7C7C;
    /**
     * The 18sp size is converted to pixels for the current display. Field initialisers can call
     * getContext() because they run after the ViewGroup constructor has stored the context.
     */
    private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getContext().getResources().getDisplayMetrics());

    private TextPaint textPaint;
    private Rect textBounds;

    private Paint paint;
    private Path path;
    /**
     * This is a placeholder width only; init replaces it with the screen width minus one margin on
     * each side.
     */
    private int barWidth = dpToPx(getContext(), 250f);
    private int radius = dpToPx(getContext(), 16f);
    private int margin = dpToPx(getContext(), 30f);
    private int centerY = dpToPx(getContext(), 25f);
    /**
     * Raw pixels, not dp; it thickens the fill-and-stroke shapes and adds padding to the measured
     * size.
     */
    private int strokeWidth = 14;

    private int leftColor = 0xFFFB6A7C;
    private int rightColor = 0xFF03B8CC;

    /**
     * The count is kept as a float so the vote animation can move the seam through fractional
     * values between two whole counts.
     */
    private float leftCount = 0;

    private float rightCount = 0;
    /**
     * 右边数字距离X轴的距离
     */
    private int textSpacing = 0;
    /**
     * 两部分分割线X位置
     */
    private float dividerX = barWidth / 2;

    private List<VoteItem> voteList;
    private VoteBinder.VoteCallback voteListener;
    private ImageView leftButton;
    private ImageView rightButton;
    private boolean ready = true;
    private boolean voted;
    private boolean leftVoted;

    /**
     * The unchecked cast is needed because the field is typed List<VoteItem>. onClick reads
     * indices 0 and 1, so the list must hold at least two items before either button is clicked.
     */
    public void setVoteList(List<? extends VoteItem> voteList) {
        this.voteList = (List<VoteItem>) voteList;
    }

    public void setOnVoteListener(VoteBinder.VoteCallback listener) {
        this.voteListener = listener;
    }

    public VoteViewLayout(Context context) {
        super(context);
        init(context, null);
    }

    public VoteViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VoteViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * This turns off the ViewGroup default of skipping onDraw; without it the bar would never
     * paint.
     */
    public void init(Context context, AttributeSet attr) {
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textBounds = new Rect();
        // Example: on a 1080 px screen at density 3 the margin is 90 px, which gives a 900 px bar
        // running from x = 90 to x = 990.
        barWidth = LoochaApplication.getScreenWidth() - margin * 2;
        // Integer division happens before the float assignment, so a 901 px bar puts the seam at
        // 450.
        dividerX = barWidth / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("VoteViewLayout", "onMeasure");
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int mode1 = MeasureSpec.getMode(heightMeasureSpec);
        int width1 = MeasureSpec.getSize(widthMeasureSpec);
        int height1 = MeasureSpec.getSize(heightMeasureSpec);
        int height2 = 0;
        int height3 = 0;
        // Each child is measured with this view's own specs. Only children 2 and 3 add to the
        // height, because 0 and 1 sit on the bar itself.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int height = child.getMeasuredHeight();
            // Every child must carry MarginLayoutParams. generateLayoutParams provides them for
            // children inflated from XML; other params would make this cast throw.
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (i == 2) {
                height2 = height2 + lp.topMargin + height + lp.bottomMargin;
            }
            if (i == 3) {
                height3 = height3 + lp.topMargin + height + lp.bottomMargin;
            }
        }

        int maxHeight = Math.max(height3, height2);
        // Example at density 3: radius 48, stroke 14 and a tallest lower child of 60 px give 60 +
        // 96 + 42 = 198 px. The width is 900 + 96 + 28 = 1024 px.
        int height = maxHeight + (radius * 2 + strokeWidth * 3);
        int width = barWidth + radius * 2 + strokeWidth * 2;

        // Only EXACTLY specs replace the computed size. AT_MOST and UNSPECIFIED keep the computed
        // size, even when it exceeds the parent's limit.
        if (mode == MeasureSpec.EXACTLY) {
            width = width1;
        }
        if (mode1 == MeasureSpec.EXACTLY) {
            height = height1;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // This is reset on every frame because the branches below add a text width to it.
        textSpacing = dpToPx(getContext(), 34f);
        dividerX = barWidth / 2;

        // With no votes, before this user has voted, or on a tie, the seam stays at the middle.
        if (leftCount != 0 || rightCount != 0) {
            if (voted && leftCount != rightCount) {
                // 控制X分割线的位置不出现重叠
                if (leftCount > rightCount) {
                    // Example: bar 900, left 99, right 1 gives a seam at 891. At density 3 the
                    // spacing is 102 plus the width of "1", which is more than the 9 px left on
                    // the right. The seam is therefore pulled back to 900 minus that spacing,
                    // leaving room for the right number.
                    dividerX = leftCount / (leftCount + rightCount) * barWidth;
                    textPaint.getTextBounds(((int) rightCount) + "", 0, (((int) rightCount) + "").length(), textBounds);
                    textSpacing = textSpacing + textBounds.width();
                    if (barWidth - dividerX < textSpacing) {
                        dividerX = barWidth - textSpacing;
                    }

                } else if (rightCount > leftCount) {
                    // This mirrors the clamp above: the seam is pushed right far enough to leave
                    // room for the left number.
                    dividerX = leftCount / (leftCount + rightCount) * barWidth;
                    textPaint.getTextBounds(((int) leftCount) + "0", 0, (((int) leftCount) + "0").length(), textBounds);
                    textSpacing = textSpacing + textBounds.width();
                    if (dividerX < textSpacing) {
                        dividerX = textSpacing;
                    }
                }
            }

        }

        Log.d("VoteViewLayout", "divideWidth:" + dividerX);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(leftColor);
        // The cap circles are centred on the bar ends. The rectangle between them is inset by a
        // quarter stroke at top and bottom so it lines up with the stroked circles.
        canvas.drawCircle(margin, centerY, radius, paint);
        canvas.drawRect(margin, centerY - radius + strokeWidth / 4, margin + barWidth, centerY + radius - strokeWidth / 4, paint);
        paint.setColor(rightColor);
        canvas.drawCircle(margin + barWidth, centerY, radius, paint);

        // The left polygon runs along the top edge to a point a quarter of (2r + stroke) right of
        // the seam, then back to the same distance left of it on the bottom edge. This gives the
        // slanted seam; with r 48 and stroke 14 that offset is 110 / 4 = 27.
        path.moveTo(margin, centerY - radius);
        path.lineTo(margin + dividerX + (radius * 2 + strokeWidth) / 4, centerY - radius);
        path.lineTo(margin + dividerX - (radius * 2 + strokeWidth) / 4, centerY + radius);
        path.lineTo(margin, centerY + radius);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(leftColor);
        canvas.drawPath(path, paint);
        // The path is cleared so the right polygon does not also contain the left one's outline.
        path.reset();

        // The right polygon uses the same two seam points, so the two colours meet without a gap.
        path.moveTo(margin + barWidth, centerY - radius);
        path.lineTo(margin + dividerX + (radius * 2 + strokeWidth) / 4, centerY - radius);
        path.lineTo(margin + dividerX - (radius * 2 + strokeWidth) / 4, centerY + radius);
        path.lineTo(margin + barWidth, centerY + radius);

        paint.setColor(rightColor);
        canvas.drawPath(path, paint);

        // After voting, the left count is right-aligned to the seam's lower point and the right
        // count starts at its upper point. Both are vertically centred on the bar using half the
        // text height.
        if (voted) {
            textPaint.setColor(0xffffffff);
            textPaint.getTextBounds(((int) leftCount) + "0", 0, (((int) leftCount) + "0").length(), textBounds);
            int textWidth = this.textBounds.width();
            int textStart = (int) (margin + dividerX - (radius * 2 + strokeWidth) / 4 - textWidth);
            canvas.drawText(((int) leftCount) + "", textStart, centerY + this.textBounds.height() / 2, textPaint);

            textPaint.getTextBounds("" + (int) rightCount, 0, ("" + (int) rightCount).length(), textBounds);
            canvas.drawText("" + (int) rightCount, margin + dividerX + (radius * 2 + strokeWidth) / 4, centerY + this.textBounds.height() / 2, textPaint);

        }
    }

    /**
     * invalidate must run on the UI thread, so calls from other threads go through postInvalidate
     * instead.
     */
    public void refresh() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.invalidate();
        } else {
            this.postInvalidate();
        }
    }

    /**
     * This only stores the value; call refresh afterwards to redraw.
     */
    public void setLeftVoteCount(long voteCount) {
        leftCount = voteCount;
    }

    public void setRightVoteCount(long voteCount) {
        rightCount = voteCount;
    }

    /**
     * setButtons must have run first, because this greys out the other button. The count is
     * incremented before animating so the animator can run from the old value to the new one.
     */
    @SuppressLint("NewApi")
    private void animateVote(final ImageView view, final boolean left) {
        if (left) {
            leftCount = leftCount + 1;
            rightButton.setImageResource(R.drawable.vote_button_disabled);
        } else {
            rightCount = rightCount + 1;
            leftButton.setImageResource(R.drawable.vote_button_disabled);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            ObjectAnimator animator0 = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.5f);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.5f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", 1, 0);

            ValueAnimator animator3;
            if (left) {
                // Animating the count field itself makes each onDraw slide the seam toward its new
                // position over the 500 ms.
                animator3 = ValueAnimator.ofFloat(leftCount - 1, leftCount);
            } else {
                animator3 = ValueAnimator.ofFloat(rightCount - 1, rightCount);
            }

            animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (left) {
                        leftCount = (Float) animation.getAnimatedValue();
                    } else {
                        rightCount = (Float) animation.getAnimatedValue();
                    }
                    refresh();
                }
            });

            AnimatorSet set = new AnimatorSet();
            // All four animations run together: the pressed button grows to 1.5x and fades out
            // while the count moves.
            set.play(animator0).with(animator1).with(animator2).with(animator3);
            set.setDuration(500);
            set.start();
            // When the set ends, the button is restored to full size and opacity with the selected
            // image, so it reappears after the fade.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setImageResource(R.drawable.vote_button_selected);
                    view.setScaleX(1f);
                    view.setScaleY(1f);
                    view.setAlpha(1f);
                    refresh();
                }
            });
        } else {
            // Without property animation the count is already at its new value, so the bar just
            // redraws once.
            view.setImageResource(R.drawable.vote_button_selected);
            refresh();
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d("VoteViewLayout", "onLayout");
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = 0, top = 0;
            // The index roles here must match those in onMeasure. Any child beyond index 3 is
            // placed at 0,0 with its measured size.
            switch (i) {
                case 0: {
                    // Children 0 and 1 are centred horizontally on a cap centre and vertically on
                    // the bar.
                    left = lp.leftMargin + margin - width / 2;
                    top = lp.topMargin + centerY - height / 2;
                    break;
                }
                case 1: {
                    left = lp.leftMargin + margin + barWidth - width / 2;
                    top = lp.topMargin + centerY - height / 2;
                    break;
                }
                case 2: {
                    // Children 2 and 3 start one stroke width below the bar. Each is pushed one
                    // stroke width outward, so the right one ends at margin + barWidth + stroke.
                    left = lp.leftMargin + margin - strokeWidth;
                    top = lp.topMargin + centerY + radius + strokeWidth;
                    break;
                }
                case 3: {
                    left = lp.leftMargin + margin + barWidth - width + strokeWidth;
                    top = lp.topMargin + centerY + radius + strokeWidth;
                    break;
                }
            }
            child.layout(left, top, left + width, top + height);
        }
    }

    /**
     * When already voted, the buttons get their final images and no click listener, so
     * setVoteState must be called before this. Otherwise both buttons send their clicks to
     * onClick.
     */
    public void setButtons(ImageView left, ImageView right) {
        this.leftButton = left;
        this.rightButton = right;
        if (voted) {
            if (leftVoted) {
                left.setImageResource(R.drawable.vote_button_selected);
                right.setImageResource(R.drawable.vote_button_disabled);
            } else {
                right.setImageResource(R.drawable.vote_button_selected);
                left.setImageResource(R.drawable.vote_button_disabled);
            }
        } else {
            left.setOnClickListener(this);
            right.setOnClickListener(this);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // This lets XML children declare layout margins, which onMeasure and onLayout read.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public void onClick(View view) {
        // The voted flag makes only the first accepted click count.
        if (!voted) {
            switch (view.getId()) {
                case R.id.vote_view_left_img: {
                    // When the stored user id is the string "0", voted stays false and nothing
                    // animates. The callback below still fires, and later clicks are handled
                    // again.
                    if (!"0".equals(LoochaCookie.getLoochaUserId())) {
                        voted = true;
                        animateVote(leftButton, true);
                    }
                    if (voteListener != null) {
                        // Item 0 belongs to the left button and item 1 to the right.
                        voteListener.onVote(voteList.get(0).getMessageId(), voteList.get(0).getVoteId());
                    }
                    break;
                }
                case R.id.vote_view_right_img: {
                    if (!"0".equals(LoochaCookie.getLoochaUserId())) {
                        voted = true;
                        animateVote(rightButton, false);
                    }
                    if (voteListener != null) {
                        voteListener.onVote(voteList.get(1).getMessageId(), voteList.get(1).getVoteId());
                    }
                    break;
                }
            }
        }
    }

    /**
     * The value is rounded to the nearest pixel: at density 2.75, 30 dp is 82.5 + 0.5, giving 83.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * This only stores the flags and must come before setButtons for the voted images to apply.
     * onDraw reads voted to decide whether to move the seam and draw the numbers.
     */
    public void setVoteState(boolean voted, boolean leftVoted) {
        this.voted = voted;
        this.leftVoted = leftVoted;
    }
}
