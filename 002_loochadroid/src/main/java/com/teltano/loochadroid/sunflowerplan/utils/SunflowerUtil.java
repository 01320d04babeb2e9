/*
 * Converts a size given in dp to whole pixels for the context's screen density, rounding the float
 * result of TypedValue.applyDimension.
 */
package com.teltano.loochadroid.sunflowerplan.utils;

import android.content.Context;
import android.util.TypedValue;

public class SunflowerUtil {
    /**
     * 将指定的dp单位的大小转换为对应的像素大小
     */
    public static int getSpValue(Context context,int value) {
       return Math.round(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                        context.getResources().getDisplayMetrics()));
    }
}
