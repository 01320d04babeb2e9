package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.teltano.loochadroid.photoedit.filter.Image;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;

/**
 * The photo editor's picture. It shows the image fitted to the view, turns it, shows a filtered
 * copy in its place and a crop box (dragged inside to move it, at a corner to size it), and gives
 * back the changed picture. The change flag has a bit for each pending edit: the crop box shown,
 * a turn, a filter. A GIF or an image that can't be read is shown but not edited.
 */
public class CropImageView extends ImageView {

    public interface OnImageEditListener {
        void onImageLoaded(boolean editable);

        void onImageChanged(int changeFlag);
    }

    private static final int CHANGE_CROP = 1;
    private static final int CHANGE_ROTATE = 2;
    private static final int CHANGE_FILTER = 4;

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_LEFT_TOP = 2;
    private static final int TOUCH_RIGHT_TOP = 3;
    private static final int TOUCH_LEFT_BOTTOM = 4;
    private static final int TOUCH_RIGHT_BOTTOM = 5;

    private Bitmap mBitmap; // the loaded picture, turned as shown
    private Bitmap mFilterBitmap; // the filtered copy shown in its place, or null
    private boolean mEditable = false;
    private int mRotation = 0;
    private boolean mShowCrop = false;
    private boolean mFixedAspectRatio = false;
    private int mAspectX = 1;
    private int mAspectY = 1;
    /** The crop box in the shown bitmap's pixels. */
    private final RectF mCropRect = new RectF();
    private final RectF mImageRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private final float mHandleSize;
    private int mTouchMode = TOUCH_NONE;
    private float mLastX;
    private float mLastY;
    private OnImageEditListener mListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        mHandleSize = 24 * density;
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mShadePaint.setColor(0x99000000);
    }

    public void setOnImageEditListener(OnImageEditListener l) {
        mListener = l;
    }

    /**
     * Shows the image file at path (null clears the view) and drops the turn and the filter of the
     * previous one. The crop box keeps its shown state.
     */
    public void load(String path) {
        mFilterBitmap = null;
        mRotation = 0;
        mBitmap = TextUtils.isEmpty(path) ? null : BitmapUtils.decodeFile(path);
        mEditable = mBitmap != null && !FileUtils.isGifPicture(path);
        setImageBitmap(mBitmap);
        resetCropRect();
        if (mListener != null) {
            mListener.onImageLoaded(mEditable);
        }
        notifyChanged();
    }

    public void setFixedAspectRatio(boolean fixed) {
        mFixedAspectRatio = fixed;
        resetCropRect();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        if (aspectX > 0 && aspectY > 0) {
            mAspectX = aspectX;
            mAspectY = aspectY;
            resetCropRect();
        }
    }

    public void showImageCrop(boolean show) {
        if (mShowCrop != show) {
            mShowCrop = show;
            resetCropRect();
            notifyChanged();
        }
    }

    public boolean isShowImageCrop() {
        return mShowCrop;
    }

    public void rotateImage(int degree) {
        if (mEditable) {
            mBitmap = BitmapUtils.rotateBitmap(degree, mBitmap);
            if (mFilterBitmap != null) {
                mFilterBitmap = BitmapUtils.rotateBitmap(degree, mFilterBitmap);
            }
            mRotation = (mRotation + degree) % 360;
            setImageBitmap(getShownBitmap());
            resetCropRect();
            notifyChanged();
        }
    }

    /**
     * Shows a filtered copy of the image. The image itself (the unfiltered choice) clears the
     * filter.
     */
    public void setFilterBitmap(Bitmap bitmap) {
        if (mEditable) {
            mFilterBitmap = bitmap == mBitmap ? null : bitmap;
            setImageBitmap(getShownBitmap());
            notifyChanged();
        }
    }

    /**
     * The unfiltered image (turned as shown) for a filter to work on, or null when it can't be
     * edited.
     */
    public Image getBitmapImage() {
        return mEditable ? new Image(mBitmap) : null;
    }

    /**
     * 0 when nothing is pending, else the bits of the pending edits.
     */
    public int checkImageChanged() {
        int flag = 0;
        if (mEditable) {
            if (mShowCrop) {
                flag |= CHANGE_CROP;
            }
            if (mRotation != 0) {
                flag |= CHANGE_ROTATE;
            }
            if (mFilterBitmap != null) {
                flag |= CHANGE_FILTER;
            }
        }
        return flag;
    }

    /**
     * A new bitmap of the shown picture, cut to the crop box when that is shown, or null when
     * nothing is pending or the image can't be edited.
     */
    public Bitmap getChangedImage() {
        if (!mEditable || checkImageChanged() == 0) {
            return null;
        }
        Bitmap bitmap = getShownBitmap();
        Rect r = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (mShowCrop) {
            Rect crop = new Rect();
            mCropRect.round(crop);
            if (crop.intersect(r)) {
                r = crop;
            }
        }
        // saving recycles the bitmap it gets, so the shown one is never handed out
        Bitmap changed = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        return changed != bitmap ? changed : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private Bitmap getShownBitmap() {
        return mFilterBitmap != null ? mFilterBitmap : mBitmap;
    }

    private void notifyChanged() {
        invalidate();
        if (mListener != null) {
            mListener.onImageChanged(checkImageChanged());
        }
    }

    /**
     * Free: the middle 80% of each side. Fixed ratio: the largest box of that ratio, centred.
     */
    private void resetCropRect() {
        if (mBitmap != null) {
            float w = mBitmap.getWidth();
            float h = mBitmap.getHeight();
            float cw = w * 0.8f;
            float ch = h * 0.8f;
            if (mFixedAspectRatio) {
                cw = w;
                ch = w * mAspectY / mAspectX;
                if (ch > h) {
                    ch = h;
                    cw = h * mAspectX / mAspectY;
                }
            }
            mCropRect.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        } else {
            mCropRect.setEmpty();
        }
        invalidate();
    }

    /** Where the shown bitmap lies in the view; the bitmap's pixels times scale. */
    private float updateImageRect() {
        Bitmap bitmap = getShownBitmap();
        mImageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(mImageRect);
        mImageRect.offset(getPaddingLeft(), getPaddingTop());
        return mImageRect.width() / bitmap.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowCrop && mBitmap != null) {
            float scale = updateImageRect();
            float left = mImageRect.left + mCropRect.left * scale;
            float top = mImageRect.top + mCropRect.top * scale;
            float right = mImageRect.left + mCropRect.right * scale;
            float bottom = mImageRect.top + mCropRect.bottom * scale;
            canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, top, mShadePaint);
            canvas.drawRect(mImageRect.left, bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
            canvas.drawRect(mImageRect.left, top, left, bottom, mShadePaint);
            canvas.drawRect(right, top, mImageRect.right, bottom, mShadePaint);
            canvas.drawRect(left, top, right, bottom, mBorderPaint);
            float d = mHandleSize / 4;
            canvas.drawRect(left - d, top - d, left + d, top + d, mBorderPaint);
            canvas.drawRect(right - d, top - d, right + d, top + d, mBorderPaint);
            canvas.drawRect(left - d, bottom - d, left + d, bottom + d, mBorderPaint);
            canvas.drawRect(right - d, bottom - d, right + d, bottom + d, mBorderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mShowCrop || !mEditable) {
            return super.onTouchEvent(event);
        }
        float scale = updateImageRect();
        // the touch in the bitmap's pixels
        float x = (event.getX() - mImageRect.left) / scale;
        float y = (event.getY() - mImageRect.top) / scale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = getTouchMode(x, y, mHandleSize / scale);
                if (mTouchMode != TOUCH_NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == TOUCH_MOVE) {
                    moveCrop(x - mLastX, y - mLastY);
                } else if (mTouchMode != TOUCH_NONE) {
                    resizeCrop(x, y, mHandleSize * 2 / scale);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = TOUCH_NONE;
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
        return mTouchMode != TOUCH_NONE;
    }

    private int getTouchMode(float x, float y, float slop) {
        RectF r = mCropRect;
        boolean left = Math.abs(x - r.left) < slop;
        boolean right = Math.abs(x - r.right) < slop;
        boolean top = Math.abs(y - r.top) < slop;
        boolean bottom = Math.abs(y - r.bottom) < slop;
        if (left && top) {
            return TOUCH_LEFT_TOP;
        } else if (right && top) {
            return TOUCH_RIGHT_TOP;
        } else if (left && bottom) {
            return TOUCH_LEFT_BOTTOM;
        } else if (right && bottom) {
            return TOUCH_RIGHT_BOTTOM;
        } else if (r.contains(x, y)) {
            return TOUCH_MOVE;
        }
        return TOUCH_NONE;
    }

    private void moveCrop(float dx, float dy) {
        RectF r = mCropRect;
        r.offset(dx, dy);
        r.offset(Math.max(0, -r.left), Math.max(0, -r.top));
        r.offset(Math.min(0, mBitmap.getWidth() - r.right), Math.min(0, mBitmap.getHeight() - r.bottom));
    }

    /**
     * The dragged corner follows the touch; the opposite corner stays. The box keeps at least
     * minSize a side (or the image's side), stays on the image and keeps a fixed ratio.
     */
    private void resizeCrop(float x, float y, float minSize) {
        RectF r = mCropRect;
        boolean left = mTouchMode == TOUCH_LEFT_TOP || mTouchMode == TOUCH_LEFT_BOTTOM;
        boolean top = mTouchMode == TOUCH_LEFT_TOP || mTouchMode == TOUCH_RIGHT_TOP;
        float fixedX = left ? r.right : r.left;
        float fixedY = top ? r.bottom : r.top;
        float maxW = left ? fixedX : mBitmap.getWidth() - fixedX;
        float maxH = top ? fixedY : mBitmap.getHeight() - fixedY;
        float cw = Math.min(Math.max(left ? fixedX - x : x - fixedX, Math.min(minSize, maxW)), maxW);
        float ch = Math.min(Math.max(top ? fixedY - y : y - fixedY, Math.min(minSize, maxH)), maxH);
        if (mFixedAspectRatio) {
            ch = cw * mAspectY / mAspectX;
            if (ch > maxH) {
                ch = maxH;
                cw = ch * mAspectX / mAspectY;
            }
        }
        r.left = left ? fixedX - cw : fixedX;
        r.right = left ? fixedX : fixedX + cw;
        r.top = top ? fixedY - ch : fixedY;
        r.bottom = top ? fixedY : fixedY + ch;
    }
}
