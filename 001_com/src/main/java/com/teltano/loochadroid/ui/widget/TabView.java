package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles over the page of the selected tab. Tabs may share one page view. The first
 * tab added is shown selected; each tap on a title selects its tab and tells the listener the
 * tab's position and page.
 */
public class TabView extends LinearLayout implements View.OnClickListener {

    public interface TabViewListener {
        void onTabSelected(int position, View view);
    }

    private final LinearLayout titleRow;
    private final FrameLayout pageFrame;
    private final List<TextView> titles = new ArrayList<TextView>();
    private final List<View> pages = new ArrayList<View>();
    private TabViewListener listener;
    private int selected = -1;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density)));
        pageFrame = new FrameLayout(context);
        addView(pageFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setTabViewControlListener(TabViewListener listener) {
        this.listener = listener;
    }

    public void addTab(String title, View page) {
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setOnClickListener(this);
        titleRow.addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        titles.add(titleView);
        pages.add(page);
        if (page.getParent() == null) {
            pageFrame.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            page.setVisibility(selected < 0 ? VISIBLE : GONE);
        }
        if (selected < 0) {
            show(0);
        }
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void select(int position) {
        show(position);
        if (listener != null) {
            listener.onTabSelected(position, pages.get(position));
        }
    }

    private void show(int position) {
        selected = position;
        View page = pages.get(position);
        for (int i = 0; i < pages.size(); i++) {
            titles.get(i).setSelected(i == position);
            pages.get(i).setVisibility(pages.get(i) == page ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View v) {
        select(titles.indexOf(v));
    }
}
