/*
 * Draws a full-screen pop-up that animates open through a sequence of frame bitmaps, shows seven
 * labelled buttons, and animates closed in reverse. state runs 0 idle, 1 opening, 2 open, 3
 * closing: startOpenAnimation moves 0 to 1, onDraw moves 1 to 2 when the frames run out,
 * startCloseAnimation or a press outside the buttons moves 2 to 3, and onDraw returns 3 to 0;
 * reset forces 0. Every redraw goes through the handler's MSG_REDRAW, which invalidates the view,
 * and onDraw posts it again while an animation runs. Touches act only while open, and the chosen
 * button reaches the listener as the id of clickProxyView.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.picasso.Picasso;
import com.teltano.loochadroid.utils.DensityUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

public class NewPopupView extends View implements View.OnTouchListener {
    /**
     * Milliseconds each frame is shown; with all 18 frames loaded, opening and closing each last
     * 18 × 40 = 720 ms.
     */
    private static final int OPEN_OR_CLOSE_ANIM_GAP = 40;
    private Rect srcRect;
    private Rect dstRect;
    private Paint framePaint;

    /**
     * Removing queued duplicates before invalidate leaves at most one redraw pending however often
     * MSG_REDRAW is sent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REDRAW:
                    removeMessages(MSG_REDRAW);
                    invalidate();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Frame rectangle and starting offset, computed once in drawFrame from the first nonzero view
     * size.
     */
    private int offsetY;
    private int offsetX;
    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * Uptime in ms when the current open or close began; frame indexes are derived from it.
     */
    private long animStartTime;
    private int state = 0;
    ArrayList<Bitmap> frames;
    ArrayList<Bitmap> pressedFrames;
    private int labelTextSize;
    private Paint labelPaint;
    private OnClickListener clickListener;
    /**
     * Radius and centers are in 540px frame units until drawFrame scales them in place, once, to
     * the view width; the products are truncated to int.
     */
    private int buttonRadius = 38;
    private int buttonCenters[][] = {{196, 78}, {344, 78}, {122, 206}, {270, 206}, {418, 206}, {196, 334}, {345, 334}};
    /**
     * Button hit areas in view coordinates, filled by drawFrame.
     */
    private Rect[] buttonRects = new Rect[7];
    private int[] buttonLabelIds = {
            R.string.str_button_name_1,
            R.string.str_button_name_2,
            R.string.str_button_name_3,
            R.string.str_button_name_4,
            R.string.str_button_name_5,
            R.string.str_button_name_6,
            R.string.str_button_name_7,
    };
    private String[] buttonLabels = new String[7];
    /**
     * Index of the highlighted button, or -1 for none.
     */
    private int selectedButton = -1;
    /**
     * Source rectangles covering each pressed-button bitmap.
     */
    private Rect[] pressRects = new Rect[7];
    /**
     * OnClickListener needs a View, so this one carries the chosen button index (0 to 6) as its
     * id, or -1 once the pop-up has finished closing.
     */
    private View clickProxyView = new View(getContext());

    final int MSG_REDRAW = 1025;

    public NewPopupView(Context context) {
        super(context);
        initView();
    }

    public NewPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    private void initView() {
        loadResources();
        setOnTouchListener(this);
    }

    private void loadResources() {
        // Frames are named pop_01 to pop_18 by zero-padding i, e.g. i = 3 gives pop_03; a bitmap
        // that comes back null is skipped, so frames may hold fewer than 18 and all timing uses
        // frames.size().
        frames = new ArrayList();
        String packageName = AppContext.getInstance().getPackageName();
        Resources resources = AppContext.getInstance().getResources();
        for (int i = 1; i <= 18; i++) {
            String name = MessageFormat.format("pop_{0}", String.format("%02d", new Object[]{Integer.valueOf(i)}));
            int identifier = resources.getIdentifier(name, "drawable", packageName);
            Bitmap bitmap = Picasso.getInstance().load(identifier).get().first;
            if (bitmap != null) {
                frames.add(bitmap);
            }
        }

        pressedFrames = new ArrayList();
        for (int i = 1; i <= 7; i++) {
            // Pressed images are pop_btn_press_1 to pop_btn_press_7, one per button, each given a
            // source rectangle matching its size.
            String name = MessageFormat.format("pop_btn_press_{0}", String.format("%1d", new Object[]{Integer.valueOf(i)}));
            int identifier = resources.getIdentifier(name, "drawable", packageName);
            Bitmap bitmap = Picasso.getInstance().load(identifier).get().first;
            if (bitmap != null) {
                pressedFrames.add(bitmap);
                pressRects[i - 1] = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        }

        // 12dp converted to pixels for the current screen density.
        labelTextSize = DensityUtil.dip2px(getContext(), 12);
        for (int i = 0; i < 7; i++) {
            buttonLabels[i] = resources.getString(buttonLabelIds[i]);
        }
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        labelPaint.setColor(Color.WHITE);
    }

    public void startOpenAnimation() {
        // Only an idle pop-up can start opening; calls in other states are ignored.
        if (0 == state) {
            if (null == frames) {
                loadResources();
            }
            state = 1;
            animStartTime = SystemClock.uptimeMillis();
            handler.sendEmptyMessage(MSG_REDRAW);
        }
    }

    public void startCloseAnimation() {
        // Only a fully open pop-up can start closing.
        if (2 == state) {
            state = 3;
            animStartTime = SystemClock.uptimeMillis();
            handler.sendEmptyMessage(MSG_REDRAW);
        }
    }

    /**
     * Returns straight to idle without the close animation or any listener call.
     */
    public void reset() {
        state = 0;
        animStartTime = 0;
        selectedButton = -1;
        handler.sendEmptyMessage(MSG_REDRAW);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The tran_gray color is painted on every pass, so even the idle state fills the view with
        // it.
        canvas.drawColor(getResources().getColor(R.color.tran_gray));
        if (0 == state) {
            return;
        }
        if (2 == state) {
            // Open: the last frame at full size, plus the pressed image in the selected button's
            // rectangle.
            drawFrame(canvas, frames.get(frames.size() - 1), 1.0f);
            if (-1 != selectedButton) {
                canvas.drawBitmap(pressedFrames.get(selectedButton), pressRects[selectedButton], buttonRects[selectedButton], framePaint);
            }
        } else if (1 == state) {
            // Elapsed ms picks the frame: after 130 ms the index is 130 / 40 = 3, drawn with
            // factor 4 / 18 when 18 frames are loaded.
            long now = SystemClock.uptimeMillis() - animStartTime;
            if (now < OPEN_OR_CLOSE_ANIM_GAP * frames.size()) {
                int currentFrame = (int) Math.min(frames.size() - 1, now / OPEN_OR_CLOSE_ANIM_GAP);
                drawFrame(canvas, frames.get(currentFrame), (currentFrame + 1) * 1.0f / frames.size());
                // Queues the next MSG_REDRAW so the animation keeps advancing without outside
                // input.
                handler.sendEmptyMessageDelayed(MSG_REDRAW, (currentFrame + 1) * OPEN_OR_CLOSE_ANIM_GAP - SystemClock.uptimeMillis());
            } else {
                // Once all frames have elapsed the final frame is drawn and state becomes 2;
                // labels are drawn only in state 2, so the extra redraw is what first shows them.
                drawFrame(canvas, frames.get(frames.size() - 1), 1.0f);
                state = 2;
                handler.sendEmptyMessage(MSG_REDRAW);
            }
        } else if (3 == state) {

            long now = SystemClock.uptimeMillis();
            // Closing plays the frames backwards by remaining time: 100 ms into an 18-frame close,
            // remain is 620 and the frame is 620 / 40 = 15.
            long remain = animStartTime + OPEN_OR_CLOSE_ANIM_GAP * frames.size() - now;
            if (remain > 0) {
                int currentFrame = (int) Math.min(frames.size() - 1, remain / OPEN_OR_CLOSE_ANIM_GAP);
                drawFrame(canvas, frames.get(currentFrame), (currentFrame + 1) * 1.0f / frames.size());
                handler.sendEmptyMessageDelayed(MSG_REDRAW, (currentFrame + 1) * OPEN_OR_CLOSE_ANIM_GAP - SystemClock.uptimeMillis());
            } else {
                // At the end the first frame is drawn with factor 0 and the view goes idle; if no
                // button is selected the listener is called with id -1.
                drawFrame(canvas, frames.get(0), 0.0f);
                state = 0;
                if (-1 == selectedButton && null != clickListener) {
                    clickProxyView.setId(selectedButton);
                    clickListener.onClick(clickProxyView);
                }
                // A last redraw paints the idle state, which is the background color alone.
                handler.sendEmptyMessage(MSG_REDRAW);
            }
        }
    }

    private void drawFrame(Canvas canvas, Bitmap bitmap, float factor) {

        // framePaint doubles as a done flag: the layout below runs on the first draw with a
        // nonzero size and is not recomputed afterwards.
        if (null == framePaint) {
            int width = getWidth();
            int height = getHeight();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            if (0 != width && 0 != height) {
                left = 0;
                // The frame is placed as if centering a width-sized square: width 1080 and height
                // 1920 give top 420.
                top = (height - width) / 2;
                right = width;
                // bottom keeps the bitmap's aspect ratio, e.g. a 540 × 600 bitmap at width 1080 is
                // 1200 tall, so bottom is 1620.
                bottom = top + (int) (width * (1.0f * bitmapHeight / bitmapWidth));
                // offsetY is the downward shift that puts the frame's bottom 100dp above the
                // view's bottom; it is applied in full at factor 0.
                offsetY = height - DensityUtil.dip2px(getContext(), 100) - bottom;
                offsetX = 0;
                srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);

                framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

                // Button positions are laid out for a 540px wide frame
                float scale = width * 1.0f / 540;
                // For width 1080 the scale is 2, so the radius becomes 76 and the center {196, 78}
                // becomes {392, 156}; the rectangles are then shifted down by top.
                buttonRadius *= scale;
                for (int i = 0; i < 7; i++) {
                    buttonCenters[i][0] *= scale;
                    buttonCenters[i][1] *= scale;
                    buttonRects[i] = new Rect(buttonCenters[i][0] - buttonRadius,
                            top + buttonCenters[i][1] - buttonRadius,
                            buttonCenters[i][0] + buttonRadius,
                            top + buttonCenters[i][1] + buttonRadius
                    );
                }
            }
        }

        // Up to factor 0.5 the frame slides from its offset to rest, so factor 0.25 applies half
        // the offset; above 0.5 it stays at rest.
        if (0.5f >= factor) {
            int y = (int) (offsetY * (1.0f - factor / 0.5f));
            int x = (int) (offsetX * (1.0f - factor / 0.5f));
            dstRect = new Rect(left + x, top + y, right + x, bottom + y);
        } else {
            dstRect = new Rect(left, top, right, bottom);
        }
        canvas.drawBitmap(bitmap, srcRect, dstRect, framePaint);

        // Labels appear only on the full frame while open.
        if (1.0f == factor) {
            if (2 == state) {
                for (int i = 0; i < 7; i++) {
                    labelPaint.setTextSize(labelTextSize);
                    Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
                    float height = Math.abs(fontMetrics.bottom);
                    String label = String.valueOf(buttonLabels[i]);
                    float width = labelPaint.measureText(label);
                    // The baseline sits below the button: center y plus radius plus 1.5 text
                    // sizes, minus the font's bottom metric.
                    float y = top + buttonCenters[i][1] + buttonRadius + (labelTextSize * 1.5f) - height;
                    // Shifted left by half its measured width to center it on the button.
                    canvas.drawText(label, buttonCenters[i][0] - (width / 2), y, labelPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches act only while fully open, but true is returned in every state, so the view
        // consumes all touches.
        if (2 == state) {
            int curX = 0;
            int curY = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    curX = (int) event.getX();
                    curY = (int) event.getY();
                    // A press outside all buttons starts the close animation.
                    if (!updateSelectedButton(curX, curY)) {
                        startCloseAnimation();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    curX = (int) event.getX();
                    curY = (int) event.getY();
                    // Dragging moves the highlight between buttons or clears it when off them.
                    updateSelectedButton(curX, curY);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Up reports the selected button; up and cancel both clear the selection.
                    if (MotionEvent.ACTION_UP == event.getAction() && -1 != selectedButton && null != clickListener) {
                        clickProxyView.setId(selectedButton);
                        clickListener.onClick(clickProxyView);
                    }
                    // Clearing the selection removes the pressed image on the next redraw.
                    selectedButton = -1;
                    handler.sendEmptyMessage(MSG_REDRAW);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private boolean updateSelectedButton(int x, int y) {
        // The first rectangle containing the point wins; a redraw is queued only when the
        // selection changes.
        for (int i = 0; i < 7; i++) {
            if (buttonRects[i].contains(x, y)) {
                if (i != selectedButton) {
                    selectedButton = i;
                    handler.sendEmptyMessage(MSG_REDRAW);
                }
                return true;
            }
        }
        // A miss clears any selection, redraws and returns false, which makes a press start
        // closing.
        selectedButton = -1;
        handler.sendEmptyMessage(MSG_REDRAW);
        return false;
    }
}
