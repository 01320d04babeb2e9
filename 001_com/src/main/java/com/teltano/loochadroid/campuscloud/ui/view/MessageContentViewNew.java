package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.mvp.view.IView;

/**
 * The content of a space message in a list: its text. The list's presenter takes this view's
 * presenter as a sub-presenter.
 */
public class MessageContentViewNew extends BaseLayout<BasePresenter2<IView>> {
    private TextView textView;
    private boolean useInRecycleView;

    public MessageContentViewNew(Context context) {
        super(context);
        init(context);
    }

    public MessageContentViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageContentViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        textView = new TextView(context);
        addView(textView);
        setPresenter(new BasePresenter2<IView>());
    }

    /** In a recycler view the rows are rebound often: the view then keeps no state of its own. */
    public void setUseInRecycleView(boolean useInRecycleView) {
        this.useInRecycleView = useInRecycleView;
    }

    public void bindMessage(CacheSpaceMessage message) {
        CacheContent<SpaceContent> content = message != null ? message.getCache_content() : null;
        String text = content != null && content.message_content != null ? content.message_content.text_message : null;
        textView.setText(text);
        setVisibility(text == null ? GONE : VISIBLE);
    }
}
