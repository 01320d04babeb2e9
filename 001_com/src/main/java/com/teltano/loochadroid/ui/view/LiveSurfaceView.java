/*
 * TextureView whose measured size comes from LiveSizeCalculator, given the parent's measure specs
 * and the size stored by setDisplayChanged.
 */
package com.teltano.loochadroid.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;

import com.teltano.loochadroid.live.ratecontrol.LiveSizeCalculator;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LiveSurfaceView extends TextureView {
    public LiveSurfaceView(Context context) {
        super(context);
    }

    public LiveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int fixedWidth;
    private int fixedHeight;
    protected Point displaySize = new Point(0, 0);
    private boolean cropMode = false;
    /**
     * Null or equal sizes are ignored. A new size is stored but requests no layout when it equals
     * the current fixed width and height. Crop width uses integer math from left to right: 720
     * becomes 960, then 1920, then 640.
     */
    public void setDisplayChanged(Point newSize) {
        boolean needsLayout = false;

        if (newSize != null && !displaySize.equals(newSize)) {
            needsLayout = true;
            displaySize = newSize;

            int width = newSize.x;
            int height = newSize.y;

            if (fixedWidth == width && fixedHeight == height) {
                return;
            }

            if (cropMode){
                fixedWidth = width * 4/3 * 2 / 3;
            }else {
                fixedWidth = width;
            }
            fixedHeight = height;
        }
        if (needsLayout) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LiveSizeCalculator.LiveSize size = LiveSizeCalculator.calculate(2, widthMeasureSpec, heightMeasureSpec, fixedWidth, fixedHeight);
        setMeasuredDimension(size.width, size.height);
    }
}
