/*
 * An EditText that, after the framework handles a context-menu action, rewrites the whole text
 * through TextFormatUtil.format when that action was paste. Every constructor also forces a
 * software layer on API levels from ICE_CREAM_SANDWICH up to, but not including, KITKAT.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.teltano.loochadroid.utils.TextFormatUtil;

/**
 * 监听EditText的辅助操作，如粘贴
 */
public class MonitorEditText extends EditText {

    private static final String TAG = MonitorEditText.class.getSimpleName();

    public MonitorEditText(Context context) {
        super(context);
        updateLayerType();
    }

    public MonitorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateLayerType();
    }

    public MonitorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateLayerType();
    }

    private void updateLayerType() {
        // The range is API 14 inclusive to 19 exclusive, so only those releases get a software
        // layer; newer ones keep the default layer type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Super runs first so the pasted text is already in the buffer when handleContextMenuItem
        // reformats it; its result is returned unchanged.
        boolean handler = super.onTextContextMenuItem(id);
        handleContextMenuItem(id, handler);
        return handler;
    }

    /**
     * 处理上下文menu事件
     *
     * @param id
     * @param handler super处理后的结果
     */
    public void handleContextMenuItem(int id, boolean handler) {
        switch (id) {
            case android.R.id.paste:
                //说说粘贴特殊处理
                setText(TextFormatUtil.format(getText().toString(), getContext()));
                break;
            default:
                break;
        }
    }
}
