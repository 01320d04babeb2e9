/*
 * Draws a full-screen dimmed overlay that walks the user through four guide steps, numbered 0 to
 * 3. Each step combines a transparent highlight cut into the dark layer, a guide image that slides
 * in or fades out, and a bottom button whose label follows the step. show() makes the view
 * visible, and 500 ms later the handler starts step 0 by clearing hidden and stamping
 * stepStartTime. onDraw derives every position from the milliseconds elapsed since stepStartTime
 * and re-posts frames every 20 ms until that step's stepEndTimes entry has passed. Button taps are
 * accepted only after that time: they advance currentStep, or on step 3 hide the view and notify
 * the OnGuideFinishListener.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.picasso.Picasso;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DeviceUtils;

/**
 * The view registers itself as its own touch listener in init, and onTouch returns true for every
 * event, so touches on the overlay are consumed and never reach the views below.
 */
public class NewVersionGuideView extends View implements View.OnTouchListener{

    /**
     * The initial values of cornerRadius, the button sizes, textSize, highlightMargin and
     * circleMargin are all replaced in init with dp-converted sizes, so changing them here has no
     * effect.
     */
    int cornerRadius = 6;
    //Button
    int buttonHeight = 72;
    int buttonBottomOffset = 144;
    int buttonTextOffset = 4;
    int textSize = 30;
    RectF buttonBounds;
    int highlightMargin = 15;

    Paint paint;
    boolean pressed;
    /**
     * Runs from 0 to 3; it indexes stepEndTimes and selects the branch in drawStep, drawHighlight
     * and getText.
     */
    int currentStep;
    int highlightRadius;
    int highlightSize;
    int arrowSize;
    int gap;
    int circleMargin = 40;
    int screenWidth;
    int contentHeight;
    int statusBarHeight;
    PorterDuffXfermode srcInXfermode;
    /**
     * While true, onDraw paints only the dim layer. It starts true, is cleared by the handler
     * message, and is set again when the last step is dismissed.
     */
    boolean hidden;
    /**
     * Wall-clock milliseconds when the current step began; every animation phase is measured from
     * it.
     */
    long stepStartTime;
    // minimum time each step must run before the button advances to the next one
    long[] stepEndTimes;

    /**
     * Durations are in milliseconds. Within a step the phases play in the order fade, move, pause,
     * slide, and the Hold values pull the next image's slide earlier so that it overlaps the
     * highlight move.
     */
    long step0SlideInDuration = 600;
    long step0PauseDuration = 250;
    long step0SlideDuration = 100;
    long step1FadeDuration = 200;
    long step1MoveDuration = 500;
    long step1PauseDuration = 200;
    long step1SlideDuration = 100;
    long step1HoldDuration = 300;
    long step2FadeDuration = 200;
    long step2MoveDuration = 400;
    long step2PauseDuration = 200;
    long step2SlideDuration = 100;
    long step2HoldDuration = 200;
    long step3FadeDuration = 200;
    long step3MoveDuration = 150;
    long step3PauseDuration = 200;
    long step3SlideDuration = 100;
    /**
     * Raw pixels, not dp: guide images overshoot by this much before settling back.
     */
    int slideOffset = 50;
    /**
     * Reused for every bitmap draw; drawStep sets its bounds before each drawGuideBitmap call.
     */
    Rect dstRect;
    Rect srcRect;

    /**
     * Holds the image last loaded in drawStep; drawGuideBitmap reads it, so it must be assigned
     * before that call.
     */
    Bitmap guideBitmap;

    OnGuideFinishListener listener;

    public void setCallBack(OnGuideFinishListener listener) {
        this.listener = listener;
    }

    public interface OnGuideFinishListener {
        public void onFinish();
    }

    public NewVersionGuideView(Context context) {
        this(context, null);
    }

    public NewVersionGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // One paint is shared by all drawing. Whoever changes its alpha or xfermode restores it:
        // drawGuideBitmap resets alpha and drawHighlight clears the xfermode.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The holes cut in drawHighlight use an xfermode against pixels this view has already
            // drawn; on API 11 and up that rendering runs in a software layer.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        hidden = true;
        pressed = false;
        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // With the defaults these are 600+250+100 = 950, 200+500+200+100-300 = 700,
        // 200+400+200+100-200 = 700 and 200+150+200+100 = 650 ms. Each is the moment that step's
        // guide image finishes sliding in.
        stepEndTimes = new long[]{
                step0SlideInDuration + step0PauseDuration + step0SlideDuration,
                step1FadeDuration + step1MoveDuration + step1PauseDuration + step1SlideDuration - step1HoldDuration,
                step2FadeDuration + step2MoveDuration + step2PauseDuration + step2SlideDuration - step2HoldDuration,
                step3FadeDuration + step3MoveDuration + step3PauseDuration + step3SlideDuration
        };
        screenWidth = LoochaApplication.getScreenWidth();
        // statusBarHeight is still 0 at this point, so contentHeight starts as the full screen
        // height.
        contentHeight = LoochaApplication.getScreenHeight() - statusBarHeight;
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            // On this path drawing extends under the status bar, so statusBarHeight is kept as an
            // offset for the top elements while contentHeight stays full.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DeviceUtils.isNotSamsungA5009()) {
                statusBarHeight = getResources().getDimensionPixelSize(statusBarId);
            } else {
                // Otherwise the content starts below the status bar: there is no top offset, and
                // the status bar height is taken off contentHeight instead.
                statusBarHeight = 0;

                contentHeight -= getResources().getDimensionPixelSize(statusBarId);
            }
        }
        cornerRadius = ConvertUtil.convertDpToPixel(3);
        buttonHeight = ConvertUtil.convertDpToPixel(36);
        buttonBottomOffset = ConvertUtil.convertDpToPixel(72);
        buttonTextOffset = ConvertUtil.convertDpToPixel(2);
        textSize = ConvertUtil.convertDpToPixel(15);
        buttonBounds = new RectF();
        // The button is 280dp wide, capped at the screen width minus 50dp, and centred. At 3 px
        // per dp on a 1080 px screen, min(840, 930) = 840, giving left 120 and right 960.
        int minButtonWidth = Math.min(ConvertUtil.convertDpToPixel(280), screenWidth - ConvertUtil.convertDpToPixel(50));
        buttonBounds.left = (screenWidth - minButtonWidth) / 2;
        buttonBounds.right = (screenWidth + minButtonWidth) / 2;
        // The button sits buttonBottomOffset above the bottom of the content area.
        buttonBounds.top = contentHeight - buttonHeight - buttonBottomOffset;
        buttonBounds.bottom = contentHeight - buttonBottomOffset;
        int minhighlightSize = ConvertUtil.convertDpToPixel(40);
        highlightSize = minhighlightSize;
        highlightMargin = ConvertUtil.convertDpToPixel(10);
        // The radius covers the 40dp highlight plus 5dp, halved; at 3 px per dp that is (120 + 15)
        // / 2 = 67 px.
        highlightRadius = (highlightSize + ConvertUtil.convertDpToPixel(5)) / 2;
        arrowSize = minhighlightSize;
        // arrowSize, gap and circleMargin all derive from the 40dp highlight size and set the
        // vertical stacking of highlight, arrow area and guide image.
        gap =arrowSize;
        circleMargin = arrowSize/2;
        srcRect = new Rect(0,0,0,0);
        dstRect = new Rect(0,0,screenWidth,0);
        setOnTouchListener(this);
    }

    /**
     * Bound to the looper of the thread that creates the view. Message 0 acts only while hidden,
     * so a repeated show() before it fires does not restart the guide; when it runs it resets to
     * step 0 and starts the clock.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && hidden) {
                currentStep = 0;
                stepStartTime = System.currentTimeMillis();
                hidden = false;
                postInvalidate();
            }
        }
    };

    public void show() {
        setVisibility(View.VISIBLE);
        if (handler != null) {
            // The guide starts 500 ms after the view becomes visible, and only the dim layer is
            // drawn during that wait. If the handler is null, the view stays on its dim layer.
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        // The dim layer is drawn on every frame, even while hidden; "#CC000000" is black at alpha
        // 0xCC.
        paint.setColor(Color.parseColor("#CC000000"));
        canvas.drawRect(0, 0, screenWidth, contentHeight, paint);
        if (hidden) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Order matters: the highlight clears pixels already painted where it overlaps them, and
        // the guide image is then drawn on top in the normal mode.
        drawButton(canvas);
        drawHighlight(canvas, currentTime);
        drawStep(canvas,currentTime);

        // Keeps a 20 ms frame loop running only until the step's end time; after that, new frames
        // are drawn only when onTouch invalidates.
        if(currentTime-stepStartTime<(stepEndTimes[currentStep]))postInvalidateDelayed(20);

    }
    private void drawStep(Canvas canvas,long currentTime){
        // An opaque colour resets the paint alpha to 255 before any bitmap draw; the fade branches
        // lower it afterwards.
        paint.setColor(Color.BLACK);
        if(currentStep==0){
            long realTime = currentTime-stepStartTime;
            // Nothing is drawn during the first 600 ms, while the highlight circle shrinks into
            // place.
            if(realTime>step0SlideInDuration){
                Picasso picasso = Picasso.getInstance();
                guideBitmap= picasso.load(R.drawable.bg_new_version_guide0).get().first;
                realTime = realTime-step0SlideInDuration;
                // The height keeps the bitmap's aspect ratio when it is scaled to the screen
                // width.
                int tempGuide0Height = (int) (guideBitmap.getHeight() * 1.0f / guideBitmap.getWidth() * screenWidth);
                int initTop = statusBarHeight + highlightSize/2;
                int endTop = statusBarHeight + highlightSize/2 + slideOffset;
                // After the slide-in, the image drops from fully above the screen to slideOffset
                // below its rest top over step0PauseDuration. It then bounces back up over
                // step0SlideDuration and rests at initTop.
                if(realTime>step0PauseDuration+step0SlideDuration){
                    dstRect.top = initTop;
                }else if(realTime>step0PauseDuration){
                    dstRect.top = (int)(endTop - (realTime-step0PauseDuration)*1.0f/step0SlideDuration*slideOffset);
                }else{
                    // Moves linearly from -height at realTime 0 to endTop at step0PauseDuration;
                    // halfway, at 125 ms, the top is (endTop - height) / 2.
                    dstRect.top = (int)(-tempGuide0Height-(realTime*1.0f/step0PauseDuration)*(-tempGuide0Height-endTop));
                }
                dstRect.left =0;
                dstRect.right=screenWidth;
                dstRect.bottom = dstRect.top+tempGuide0Height;
                drawGuideBitmap(canvas);
            }
        }else if(currentStep==1){
            long realTime = currentTime-stepStartTime;
            // With the defaults this threshold is 200 + 500 - 300 = 400 ms, so between the end of
            // the 200 ms fade and 400 ms no guide image is drawn.
            if(realTime>step1FadeDuration+step1MoveDuration-step1HoldDuration){
                // Re-bases realTime so that the slide starts at 0.
                realTime = realTime-step1FadeDuration-step1MoveDuration+step1HoldDuration;
                Picasso picasso = Picasso.getInstance();
                guideBitmap= picasso.load(R.drawable.bg_new_version_guide1).get().first;

                if(realTime>step1PauseDuration+step1SlideDuration){
                    dstRect.left = 0;
                }else if(realTime>step1PauseDuration){
                    dstRect.left = (int)(slideOffset - (realTime-step1PauseDuration)*1.0f/step1SlideDuration*slideOffset);
                }else{
                    // Starting from -screenWidth, the image enters from the left and overshoots to
                    // slideOffset at the end of step1PauseDuration. It then returns to left 0 over
                    // step1SlideDuration.
                    dstRect.left = (int)(-screenWidth-(realTime*1.0f/step1PauseDuration)*(-screenWidth-slideOffset));
                }
                int tempGuide1Height = (int) (guideBitmap.getHeight() * 1.0f / guideBitmap.getWidth() * screenWidth);
                // Placed below the oval highlight: highlight height, then arrowSize, then gap.
                dstRect.top=statusBarHeight+highlightSize+arrowSize+gap;
                dstRect.bottom = tempGuide1Height+dstRect.top;
                dstRect.right = dstRect.left+screenWidth;
                drawGuideBitmap(canvas);
            }else if(realTime<step1FadeDuration) {
                Picasso picasso = Picasso.getInstance();
                guideBitmap= picasso.load(R.drawable.bg_new_version_guide0).get().first;
                int tempGuide0Height = (int) (guideBitmap.getHeight() * 1.0f / guideBitmap.getWidth() * screenWidth);
                dstRect.left = 0;
                dstRect.right = screenWidth;
                dstRect.top = statusBarHeight+highlightSize /2;
                dstRect.bottom = tempGuide0Height+dstRect.top;
                // Alpha falls linearly using integer arithmetic; at 100 of 200 ms it is 255 -
                // 25500 / 200 = 128.
                paint.setAlpha((int)(255 - 255 * realTime /step1FadeDuration));
                drawGuideBitmap(canvas);
            }
        }else if(currentStep==2){
            long realTime = currentTime-stepStartTime;

            // Same timeline as step 1: the step-1 image fades out, nothing is drawn until 200 +
            // 400 - 200 = 400 ms, then the step-2 image slides in from the left.
            if(realTime>step2FadeDuration+step2MoveDuration-step2HoldDuration){
                realTime = realTime-step2FadeDuration-step2MoveDuration+step2HoldDuration;
                Picasso picasso = Picasso.getInstance();
                guideBitmap= picasso.load(R.drawable.bg_new_version_guide2).get().first;

                if(realTime>step2PauseDuration+step2SlideDuration){
                    dstRect.left = 0;
                }else if(realTime>step2PauseDuration){
                    dstRect.left = (int)(slideOffset - (realTime-step2PauseDuration)*1.0f/step2SlideDuration*slideOffset);
                }else{
                    dstRect.left = (int)(-screenWidth-(realTime*1.0f/step2PauseDuration)*(-screenWidth-slideOffset));
                }

                int tempGuide2Height = (int) (guideBitmap.getHeight() * 1.0f / guideBitmap.getWidth() * screenWidth);
                dstRect.top=statusBarHeight+highlightSize/2;
                dstRect.bottom = tempGuide2Height+dstRect.top;
                dstRect.right = dstRect.left + screenWidth;
                drawGuideBitmap(canvas);
            }else if(realTime<step2FadeDuration){
                Picasso picasso = Picasso.getInstance();
                guideBitmap= picasso.load(R.drawable.bg_new_version_guide1).get().first;
                int tempGuide1Height = (int) (guideBitmap.getHeight() * 1.0f / guideBitmap.getWidth() * screenWidth);
                dstRect.left = 0;
                dstRect.right = screenWidth;
                // Matches where step 1 left this image, so the fade starts without a jump.
                dstRect.top = statusBarHeight+highlightSize+arrowSize+gap;
                dstRect.bottom = tempGuide1Height+dstRect.top;

                paint.setAlpha((int)(255 - 255 * realTime /step2FadeDuration));
                drawGuideBitmap(canvas);
            }
        }else if(currentStep==3){
            long realTime = currentTime-stepStartTime;
            // There is no hold here, so the new image waits until 200 + 150 = 350 ms, after the
            // highlight circle has shrunk away.
            if(realTime>step3FadeDuration+step3MoveDuration){
                realTime = realTime-step3FadeDuration-step3MoveDuration;
                Picasso picasso = Picasso.getInstance();
                guideBitmap= picasso.load(R.drawable.bg_new_version_guide3).get().first;

                if(realTime>step3PauseDuration+step3SlideDuration){
                    dstRect.left = 0;
                }else if(realTime>step3PauseDuration){
                    // Mirrors the other slides, coming from the right: the image enters at left
                    // screenWidth, reaches -slideOffset at the end of step3PauseDuration, then
                    // moves back to 0.
                    dstRect.left = (int)((realTime-step3PauseDuration)*1.0f/step3SlideDuration*slideOffset - slideOffset);
                }else{
                    dstRect.left = (int)(screenWidth-(realTime*1.0f/step3PauseDuration)*(screenWidth+slideOffset));
                }

                int tempGuide2Height = (int) (guideBitmap.getHeight() * 1.0f / guideBitmap.getWidth() * screenWidth);
                dstRect.top=statusBarHeight+highlightSize+arrowSize;
                dstRect.bottom = tempGuide2Height+dstRect.top;
                dstRect.right = dstRect.left + screenWidth;
                drawGuideBitmap(canvas);
            }else if(realTime<step3FadeDuration){
                Picasso picasso = Picasso.getInstance();
                guideBitmap= picasso.load(R.drawable.bg_new_version_guide2).get().first;

                int tempGuide1Height = (int) (guideBitmap.getHeight() * 1.0f / guideBitmap.getWidth() * screenWidth);
                dstRect.left = 0;
                dstRect.right = screenWidth;
                // Same top as the step-2 image, so it fades where it rested.
                dstRect.top = statusBarHeight+highlightSize/2;
                dstRect.bottom = tempGuide1Height+dstRect.top;
                paint.setAlpha((int)(255 - 255 * realTime /step3FadeDuration));
                drawGuideBitmap(canvas);
            }
        }
    }
    
    private void drawGuideBitmap(Canvas canvas){
        // srcRect stays at origin 0,0, so the whole bitmap is scaled into dstRect.
        srcRect.right = guideBitmap.getWidth();
        srcRect.bottom =guideBitmap.getHeight();
        canvas.drawBitmap(guideBitmap,srcRect,dstRect,paint);
        // Restores full alpha so that a fade applies only to this one draw.
        paint.setAlpha(255);
    }

    private void drawHighlight(Canvas canvas, long currentTime) {
        // transparent color with SRC_IN clears a hole in the dimmed overlay
        paint.setColor(Color.TRANSPARENT);
        // SRC_IN multiplies by the source alpha, which is zero for a transparent colour, so each
        // shape drawn below erases the dim layer and shows the UI underneath.
        paint.setXfermode(srcInXfermode);

        // Step 0: a circle starting at the content centre shrinks toward the top-right target over
        // step0SlideInDuration, then stays there.
        if (currentStep == 0) {
            long realDuration = (currentTime - stepStartTime);
            int targetCenterX = screenWidth - highlightRadius - highlightMargin;//目标位置X坐标
            int targetCenterY = highlightRadius + statusBarHeight;//目标位置Y坐标
            if (realDuration > step0SlideInDuration) {
                canvas.drawCircle(targetCenterX, targetCenterY, highlightRadius, paint);
            } else {
                int startCenterX = screenWidth / 2;
                int startCenterY = contentHeight / 2;
                // The start radius is the larger half-dimension; on a 1080 by 1800 area, 540
                // versus 900 gives 900.
                int startSize = Math.max(startCenterX, startCenterY);
                float t = realDuration * 1.0f / step0SlideInDuration;
                // Eases the second half: t stays linear up to 0.5, then follows (2 - sin(tπ)) / 2.
                // That equals 0.5 at t = 0.5 and 1 at t = 1, and gives about 0.65 at t = 0.75.
                if (t > 0.5) {
                    t = (float) (2 - Math.sin(t * Math.PI)) / 2;
                }
                int centerX = (int) (startCenterX - (startCenterX - targetCenterX) * t);
                int centerY = (int) (startCenterY - (startCenterY - targetCenterY) * t);
                int radius = (int) (startSize - (startSize - highlightRadius) * t);
                canvas.drawCircle(centerX, centerY, radius, paint);
            }
        } else if (currentStep == 1) {
            long realDuration = (currentTime - stepStartTime);
            RectF rectF = new RectF();
            float right = screenWidth - circleMargin*2;
            float top = statusBarHeight+highlightSize;
            float bottom = top + arrowSize;
            if (realDuration > step1MoveDuration) {
                rectF.left = 0;
                rectF.right = right;
                rectF.top = top;
                rectF.bottom = bottom;
                canvas.drawOval(rectF, paint);
            } else {
                float left = screenWidth-highlightRadius*2- highlightMargin;
                float right2 = screenWidth - highlightMargin;
                float top2 = statusBarHeight;
                float bottom2 = statusBarHeight+highlightRadius*2;
                float t = realDuration * 1.0f / step1MoveDuration;
                rectF.left = (int) (left - (left - 0) * t);
                rectF.right = (int) (right2 - (right2 - right) * t);
                rectF.top = (int) (top2 - (top2 - top) * t);
                rectF.bottom = (int) (bottom2 - (bottom2 - bottom) * t);
                canvas.drawOval(rectF, paint);
            }
        } else if (currentStep == 2) {
            long realDuration = (currentTime - stepStartTime);
            if (realDuration > step2MoveDuration) {
                canvas.drawCircle(screenWidth - circleMargin, highlightSize+circleMargin+statusBarHeight, circleMargin, paint);
            } else {
                RectF rectF = new RectF();
                float right = screenWidth - circleMargin*2;
                float top = statusBarHeight+highlightSize;
                float bottom = top +arrowSize;
                float left2 = screenWidth - circleMargin*2;
                float right2 = screenWidth;
                float top2 = statusBarHeight+highlightSize;
                float bottom2 = top2 + circleMargin*2;
                float t = realDuration * 1.0f / step2MoveDuration;
                rectF.left = (int) (0 - (0 - left2) * t);
                rectF.right = (int) (right - (right - right2) * t);
                rectF.top = (int) (top - (top - top2) * t);
                rectF.bottom = (int) (bottom - (bottom - bottom2) * t);
                canvas.drawOval(rectF, paint);
            }
        }else if(currentStep==3){
            // Step 3 counts from the end of step3FadeDuration. The circle shrinks from
            // circleMargin to 0 over step3MoveDuration, and outside that window no hole is cut.
            long realDuration = (currentTime - stepStartTime -step3FadeDuration);
            if (realDuration > 0&&realDuration<step3MoveDuration) {
                canvas.drawCircle(screenWidth-circleMargin,highlightSize+circleMargin+statusBarHeight,
                        circleMargin - realDuration * circleMargin * 1.0f / step3MoveDuration,paint);
            }
        }
        // Clears the xfermode so that the guide bitmap and the next frame's dim layer draw
        // normally.
        paint.setXfermode(null);
    }

    private void drawButton(Canvas canvas) {
        // Read once so that the fill and text colours agree.
        boolean pressed = this.pressed;
        paint.setColor(Color.parseColor(pressed ? "#0091a2" : "#02b8cd"));
        canvas.drawRoundRect(buttonBounds, cornerRadius, cornerRadius, paint);
        paint.setTextSize(textSize);
        paint.setColor(pressed ? Color.parseColor("#d6d6d6") : Color.WHITE);
        Rect bounds = new Rect();
        String text = getText();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.width();
        int height = bounds.height();
        int x = (screenWidth - width) / 2;
        // The baseline is the button's vertical centre plus half the text bounds height, raised by
        // buttonTextOffset. x centres the text on the screen, matching the centred button.
        int y = (contentHeight - buttonBottomOffset - buttonHeight / 2) + height / 2;
        canvas.drawText(text, x, y - buttonTextOffset, paint);
    }

    private String getText() {
        // Any step at or below 0 uses the first label, and anything above 2 uses the last.
        if (currentStep <= 0)
            return getResources().getString(R.string.new_version_guide_btn0);
        else if (currentStep == 1)
            return getResources().getString(R.string.new_version_guide_btn1);
        else if (currentStep == 2)
            return getResources().getString(R.string.new_version_guide_btn2);
        else
            return getResources().getString(R.string.new_version_guide_btn3);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A DOWN anywhere sets pressed; an UP or CANCEL clears it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            pressed = false;
            // A redraw is posted only once the step's frame loop has stopped; before that, the
            // next 20 ms frame picks up the pressed state.
            if (System.currentTimeMillis() - stepStartTime > stepEndTimes[currentStep])
                postInvalidate();
            // Uses the first pointer's position; an UP outside buttonBounds only clears the
            // pressed look.
            if (event.getX(0) >= buttonBounds.left && event.getY(0) >= buttonBounds.top
                    && event.getX(0) <= buttonBounds.right && event.getY(0) <= buttonBounds.bottom) {
                // On the last step the tap dismisses the guide: the view goes GONE, hidden is set
                // for any later draw, and then the listener is called if one is set.
                if (currentStep >= 3) {
                    setVisibility(View.GONE);
                    hidden = true;
                    if (listener != null)
                        listener.onFinish();
                } else {
                    // Taps before the step's end time are ignored, so the animations cannot be
                    // skipped; advancing restarts the clock for the new step.
                    if (System.currentTimeMillis() - stepStartTime > stepEndTimes[currentStep]) {
                        currentStep++;
                        stepStartTime = System.currentTimeMillis();
                        postInvalidate();
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            if (System.currentTimeMillis() - stepStartTime > stepEndTimes[currentStep])
                postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            if (System.currentTimeMillis() - stepStartTime > stepEndTimes[currentStep])
                postInvalidate();
        }
        return true;
    }

    /**
     * Removes a pending start message and drops the handler. After this, show() only changes
     * visibility and the guide never starts.
     */
    public void release() {
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
    }
}
