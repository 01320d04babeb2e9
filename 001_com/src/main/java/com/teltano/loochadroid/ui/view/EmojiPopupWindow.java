package com.teltano.loochadroid.ui.view;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A focusable popup around a content view. A touch outside it or the back key asks the menu
 * dismiss listener to close it (with its own animation); without one it closes at once.
 */
public class EmojiPopupWindow extends PopupWindow implements View.OnTouchListener, View.OnKeyListener {

    /** Closes the popup, usually after animating its items out. */
    public interface MenuDismissListener {
        void animateDismiss();
    }

    private MenuDismissListener menuDismissListener;

    public EmojiPopupWindow(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setTouchInterceptor(this);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(this);
    }

    public void setMenuDismissListener(MenuDismissListener listener) {
        this.menuDismissListener = listener;
    }

    private void requestDismiss() {
        if (menuDismissListener != null) {
            menuDismissListener.animateDismiss();
        } else {
            dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            requestDismiss();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            requestDismiss();
            return true;
        }
        return false;
    }
}
