package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.view.NavigationImageButton;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the older campus screens: the frame's title above one body. onCreate has the title
 * built (createTitleView) and the body laid out (getLayoutId) and filled (initContent); once the
 * screen is shown it gets one message (handleMessage). A screen that only starts something and
 * finishes calls onCreateWithoutContent instead.
 */
public abstract class ActCampusThirdParent extends ActSlidingBase implements View.OnClickListener {
    /** The body as a container, when the frame's body is one. */
    protected RelativeLayout contentLayout;
    private TitleBar titleBar;
    private int contentHeight;
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ActCampusThirdParent.this.handleMessage(msg.what, msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (body instanceof RelativeLayout) {
            contentLayout = (RelativeLayout) body;
        }
        View titleView = createTitleView();
        if (titleView != null) {
            setCustomTitleBar(titleView);
            showCustomTitleBar();
        }
        if (getLayoutId() != 0) {
            setBodyLayout(getLayoutId());
        }
        initContent();
        if (getScrollViewId() != 0) {
            // When the keyboard takes part of the window, the form scrolls to its end.
            final View content = findViewById(android.R.id.content);
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = content.getHeight();
                    if (contentHeight != 0 && height < contentHeight) {
                        scrollToBottom((ScrollView) findViewById(getScrollViewId()));
                    }
                    contentHeight = height;
                }
            });
        }
        messageHandler.sendEmptyMessage(0);
    }

    /** The frame alone, without title or body. */
    protected void onCreateWithoutContent(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** A view for the title bar, or null to keep the frame's title. */
    protected View createTitleView() {
        return null;
    }

    /** A layout for the body before it is filled; 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    /** Fills the body. */
    protected void initContent() {
    }

    /** A tap on a title tab selects it and is handed on like a title button's. */
    @Override
    public void onClick(View view) {
        if (titleBar != null && titleBar.tabs.containsKey(view.getId())) {
            titleBar.selectTab(view.getId());
            onItemSelected(view.getId());
        }
    }

    /** Receives the message sent when the screen is set up; true when it was handled. */
    protected boolean handleMessage(int msgID, Object extra) {
        return false;
    }

    /** The id of a ScrollView that scrolls to its end while the keyboard shows; 0 for none. */
    protected int getScrollViewId() {
        return 0;
    }

    protected void scrollToBottom(ScrollView scrollView) {
    }

    public void setBodyContent(View view) {
        setBody(view);
    }

    public void setBodyContent(View view, RelativeLayout.LayoutParams params) {
        view.setLayoutParams(params);
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(view, params);
        } else {
            setBody(view);
        }
    }

    /** Puts views at the right of the title. */
    protected void addTitleViews(View[] views) {
        LinearLayout row = new LinearLayout(this);
        for (View view : views) {
            row.addView(view);
        }
        setHeadRightArea(row);
    }

    protected void addTitleView(int id, View view) {
        if (view == null) {
            // an empty place for the id, which takes no room from the title
            view = new View(this);
            view.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }
        view.setId(id);
        addTitleViews(new View[]{view});
    }

    public TitleBar getTitleBar() {
        if (titleBar == null) {
            titleBar = new TitleBar();
        }
        return titleBar;
    }

    /**
     * The head as these screens use it: the frame's title, navigation button and popup items,
     * and a row of title tabs in the custom title bar.
     */
    public class TitleBar {
        private final Map<Integer, String> tabs = new LinkedHashMap<Integer, String>();
        private LinearLayout tabRow;
        private int selectedTab;

        public void setTitleText(CharSequence title) {
            ActCampusThirdParent.this.setTitleText(title);
        }

        public void setTitleText(int resId) {
            setTitleResource(resId);
        }

        public void setNavigationType(NavigationImageButton.NavigationType type) {
            ActCampusThirdParent.this.setNavigationType(type);
        }

        public void showActionButton() {
            if (popupMenu != null) {
                popupMenu.setVisibility(View.VISIBLE);
            }
        }

        public void addTextButton(int id, String text) {
            addPopupTextItem(id, text);
        }

        public void addMenuItem(int id, String text) {
            addPopupTextItem(id, text);
        }

        public void addTab(int id, String text) {
            tabs.put(id, text);
            tabRow = null;
        }

        public void selectTab(int id) {
            selectedTab = id;
            if (tabRow != null) {
                for (int i = 0; i < tabRow.getChildCount(); i++) {
                    View tab = tabRow.getChildAt(i);
                    tab.setSelected(tab.getId() == id);
                }
            }
        }

        public void showTabs() {
            if (tabRow == null) {
                tabRow = new LinearLayout(ActCampusThirdParent.this);
                for (Map.Entry<Integer, String> entry : tabs.entrySet()) {
                    TextView tab = new TextView(ActCampusThirdParent.this);
                    tab.setId(entry.getKey());
                    tab.setText(entry.getValue());
                    tab.setOnClickListener(ActCampusThirdParent.this);
                    tabRow.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                setCustomTitleBar(tabRow);
            }
            selectTab(selectedTab);
            showCustomTitleBar();
        }

        public void hideTabs() {
            hideCustomTitleBar();
        }
    }
}
