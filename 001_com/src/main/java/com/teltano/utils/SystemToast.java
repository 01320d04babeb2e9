/*
 * Shows a toast through the platform Toast, styled with the same inflated layout that the custom
 * banner uses. One shared instance holds a single Toast and its TextView. makeToast updates the
 * text, background, duration and gravity on that Toast, and show hands it to the system. The
 * constructor also replaces the Toast's window animation through reflection.
 */
package com.teltano.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaBaseModel.R;

import java.lang.reflect.Field;

public class SystemToast implements ToastView {

    private static SystemToast instance;
    private Toast toast;
    private Context context;
    private TextView contentView;

    public static ToastView makeToast(Context context, CharSequence text, long duration, int bgColor) {
        return getInstance(context).setText(text).setBackgroundColor(bgColor).setDuration(duration).setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
    }

    private static SystemToast getInstance(Context context) {
        if (instance == null) {
            synchronized (CustomToast.class) {
                if (instance == null) {
                    instance = new SystemToast(context);
                }
            }
        }
        return instance;
    }

    public SystemToast(Context context) {
        this.context = context;
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_toast_view, null);
        // The TextView is kept so that later calls restyle the same Toast instead of building a
        // new one.
        contentView = (TextView) view.findViewById(R.id.id_toast_popupwindow_content);
        toast.setView(view);
        applyWindowAnimation();
    }


    @Override
    public ToastView setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    @Override
    public ToastView setDuration(long duration) {
        // Narrowed to int; the platform Toast takes LENGTH_SHORT or LENGTH_LONG here.
        toast.setDuration((int)duration);
        return this;
    }

    @Override
    public ToastView setBackgroundColor(int color) {
        if(contentView != null) {
            contentView.setBackgroundColor(color);
        }
        return this;
    }

    public ToastView setText(CharSequence text) {

        // Text is replaced on the shared view, so the latest call wins, even for a toast that is
        // still on screen.
        if (contentView != null) {
            contentView.setText(text);
        }
        return this;
    }

    @Override
    public void show() {
        if (toast != null) {
            toast.show();
        }
    }

    /**
     * Reaches the Toast's private mTN helper and its mParams LayoutParams to set the
     * campus_toast_view animation; any reflection failure is printed and the default animation
     * stays.
     */
    private void applyWindowAnimation(){
        try {
            Field field = Toast.class.getDeclaredField("mTN");
            field.setAccessible(true);   //mTN is private field
            Object tn = field.get(toast);
            field = tn.getClass().getDeclaredField("mParams");
            if( field != null ) {
                field.setAccessible(true);
                Object params = field.get(tn);
                if( params != null ) {
                    if (params instanceof WindowManager.LayoutParams) {
                        ((WindowManager.LayoutParams)params).windowAnimations = R.style.campus_toast_view;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
