package com.teltano.utils;

/**
 * Chainable toast settings shared by the custom, system and compatibility toasts; show displays
 * the toast.
 */
public interface ToastView {
	/**
	 * 设置 显示的gravity
     */
    ToastView setGravity(int gravity, int xOffset, int yOffset);
    /**
     * 设置显示时间
     */
    ToastView setDuration(long duration);
    /**
     * 设置背景颜色
     */
    ToastView setBackgroundColor(int color);

    void show();
}
