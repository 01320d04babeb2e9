/*
 * Draws a SimpleLoadableImageView's drawable rotated about the view centre by an angle from XML. A
 * background frame bitmap, loaded through Glide from a resource id, is drawn over the padded area.
 * The drawable is clipped to a smaller inset window whose margins initPadding computes from the
 * view size on each draw.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.teltano.loochadroid.R;

/**
 * Image drawn rotated inside a background frame.
 */ 
public class RotateSimpleLoadableImageView extends SimpleLoadableImageView {

	/**
	 * Stays null until Glide delivers it, and onDraw skips the frame until then; nothing
	 * invalidates the view on arrival, so it shows on the next redraw.
	 */
	Bitmap bg_bitmap;
    int resId;
    public RotateSimpleLoadableImageView(Context context) {
		super(context);
	}

	public RotateSimpleLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRotate(context,attrs);
	}

	public RotateSimpleLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initRotate(context,attrs);
	}

    Paint mPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Set on the canvas in onDraw so bitmap and drawable drawing both get dithering, antialiasing
     * and bitmap filtering.
     */
    PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Degrees for Canvas.rotate, where positive turns clockwise; the one-argument constructor
     * never calls initRotate, so it stays 0 there with no background.
     */
    int degree = 0;
	float bg_padding_top = 0f;
	float bg_padding_left = 0f;
	float bg_padding_bottom = 0f;
	float bg_padding_right = 0f;

    void initRotate(Context context,AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.RotateSimpleLoadableImageView);
		if(a!=null){
			degree = a.getInteger(R.styleable.RotateSimpleLoadableImageView_rotate_view_rotate,0);
            resId = a.getResourceId(R.styleable.RotateSimpleLoadableImageView_rotate_view_background, 0);
            // Asynchronous load; bg_bitmap is assigned only when the result arrives.
            Glide.with(context).load(resId).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    bg_bitmap = resource;
                }
            });
            // onDraw calls initPadding before use, so these attribute values are replaced by
            // size-based values once drawing starts.
            bg_padding_top = a.getDimension(R.styleable.RotateSimpleLoadableImageView_background_padding_top, 0);
			bg_padding_left = a.getDimension(R.styleable.RotateSimpleLoadableImageView_background_padding_top, 0);
			bg_padding_bottom = a.getDimension(R.styleable.RotateSimpleLoadableImageView_background_padding_top, 0);
			bg_padding_right = a.getDimension(R.styleable.RotateSimpleLoadableImageView_background_padding_top, 0);
			a.recycle();
		}

		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
	}

	private Rect mSrc = new Rect();
	private Rect mDst = new Rect();
	@Override
	protected void onDraw(Canvas canvas) {
		
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// Recomputed on every draw so the inset follows the current size.
			initPadding();

			// Translate, rotate, translate back pivots the rotation on the view centre, e.g. (100,
			// 50) for a 200x100 view.
			canvas.translate(getWidth()/2, getHeight()/2);
			canvas.rotate(degree);
			canvas.translate(-getWidth()/2, -getHeight()/2);

            canvas.setDrawFilter(mDrawFilter);
            //draw background
            if(bg_bitmap != null){
                mSrc.set(0, 0, bg_bitmap.getWidth(), bg_bitmap.getHeight());
                // The background is stretched to the padded area.
                mDst.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                canvas.drawBitmap(bg_bitmap, mSrc, mDst, mPaint);
            }
			
			mDst.set((int)(getPaddingLeft()+bg_padding_left), (int)(getPaddingTop()+bg_padding_top), (int)(getWidth()-getPaddingRight()-bg_padding_right), (int)(getHeight()-getPaddingBottom()-bg_padding_bottom));
			// The clip is in rotated coordinates, so the drawable stays inside the frame's inner
			// window and turns with it.
			canvas.clipRect(mDst);
			
			drawable.draw(canvas);
		}
		else {
			// Without a drawable neither rotation nor background is applied.
			super.onDraw(canvas);
		}
	
	}
	
	private Bitmap getDrawableBitmap(Drawable drawable) {
		Bitmap bitmap;
        int w = drawable.getIntrinsicWidth();     
        int h = drawable.getIntrinsicHeight();     
        bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() !=  PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);     
        Canvas canvas = new Canvas(bitmap);     
        drawable.setBounds(0, 0, w, h);     
        drawable.draw(canvas); 
        return bitmap;   
	}
	
	private  Bitmap getBitmap(Bitmap bitmap){
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        
    	final Paint paint = new Paint();
    	int bcolor = getResources().getColor(R.color.white);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        int bgPadding =2;
        final RectF rect_c = new RectF(bgPadding,bgPadding,bitmap.getWidth()-bgPadding,bitmap.getHeight()-bgPadding);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    	
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(bcolor);
        canvas.drawRect(rectF, paint);
        // 设置两张图片相交时的模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect_c, paint);
        return output;
	}
	

	/**
	 * Margins scale with the inner size, e.g. a 322x220 inner area gives top about 30.0, bottom
	 * about 25.2, and left and right about 30.0 px.
	 */
	private void initPadding(){
		bg_padding_top = (float)0.13656388 * (getHeight() - getPaddingBottom() - getPaddingTop());
		bg_padding_bottom = (float)0.11453745 * (getHeight() - getPaddingBottom() - getPaddingTop());

		bg_padding_left = (float)0.0931677 * (getWidth() - getPaddingLeft() - getPaddingRight());
		bg_padding_right = (float)0.0931677 * (getWidth() - getPaddingLeft() - getPaddingRight());
	}
}
