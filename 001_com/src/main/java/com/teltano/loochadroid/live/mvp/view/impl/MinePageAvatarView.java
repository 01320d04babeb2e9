/*
 * Draws up to five rounded avatars in a row. Each avatar is a square as tall as the view and
 * overlaps the previous one by 5dp. setAvatar starts a Glide bitmap load for each URL and swaps in
 * a fresh list. Each finished load rounds its bitmap and appends it only while that list is still
 * current, then redraws, so avatars appear in the order their loads finish.
 */
package com.teltano.loochadroid.live.mvp.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class MinePageAvatarView extends View {

    /**
     * Read from the first styleable attribute (default 5) and narrowed by setAvatar. onDraw does
     * not use it; it draws by list size.
     */
    int maxCount = 5;

    volatile boolean full = false; //是否图片加载完毕 终止加载条件
    Paint paint;
    List<Bitmap> bitmaps;

    public MinePageAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MinePageAvatarView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public MinePageAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        bitmaps = new ArrayList<>();
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.pageavatar);
            maxCount = typedArray.getInteger(0, 5);
            typedArray.recycle();
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * The old bitmaps are recycled and bitmaps then points at a new empty list, so onDraw only
     * sees bitmaps loaded for this call.
     */
    public void setAvatar(List<String> urlList) {
        for (Bitmap one : bitmaps) {
            if (one != null) {
                one.recycle();
            }
        }
        // Example: 3 URLs with maxCount 5 set it to 3, 8 URLs set it to 5, and an empty list
        // leaves it unchanged.
        if (maxCount != urlList.size() && urlList.size() > 0) {
            maxCount = urlList.size() >= 5 ? 5 : urlList.size();
        }
        bitmaps.clear();
        final List<Bitmap> current = new ArrayList<>();
        bitmaps = current;
        full = false;
        for (String one : urlList) {
            // full is set only from a load callback and is reset above on each call.
            if (full) {
                break;
            }
            Glide.with(this.getContext())
                    .load(FileUtils.getDownloadUrl(one))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            // The identity check drops results from an earlier setAvatar call,
                            // whose list has since been replaced.
                            if (bitmap != null && current == bitmaps) {
                                bitmap = BitmapUtils.roundCorners(bitmap, Math.max(bitmap.getWidth(), bitmap.getHeight()));
                                // At most five bitmaps are kept. A result that arrives when five
                                // are already held sets full instead of being added.
                                if (current.size() < 5) {
                                    current.add(bitmap);
                                    invalidate();
                                } else {
                                    full = true;
                                }
                            }
                        }
                    });

        }
        // Redraws at once so the emptied list clears the old avatars before any load finishes.
        invalidate();
    }


    Rect srcRect = new Rect(), dstRect = new Rect();
    /**
     * Computed once, when the class loads, through the dp conversion.
     */
    private static final int avatarOverlap = ConvertUtil.convertDpToPixel(5);  // overlap 5dp

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Nothing is drawn until the view has a measured size.
        if (w > 0 && h > 0) {
            for (int i = 0; i < bitmaps.size(); i++) {
                srcRect.set(0, 0, bitmaps.get(i).getWidth(), bitmaps.get(i).getHeight());
                // The left edge is i × (h − overlap). With h = 120 px and overlap 15 px, avatars
                // start at 0, 105 and 210, and each later one is drawn over the one before it.
                int space = i * h - avatarOverlap * i;
                dstRect.set(space, 0, space + h, h);
                canvas.drawBitmap(bitmaps.get(i), srcRect, dstRect, paint);
            }
        }
    }
}
