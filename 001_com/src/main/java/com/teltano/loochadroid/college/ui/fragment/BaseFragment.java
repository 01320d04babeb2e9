package com.teltano.loochadroid.college.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.college.ui.BaseActivity;

/**
 * Base of the college page fragments: a head view made by createHeadView above a content area
 * that the content hooks fill. Head tabs call onTabSelected, head labels onHeadAction; the back
 * and home views close the activity.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected View headView;
    protected View[] headTabs;
    protected View[] headLabels;
    /** Views whose clicks go to onClick, set with setTabItemListeners. */
    protected View[] tabViews;
    /** The area under the head. */
    protected RelativeLayout contentLayout;
    /** The holder of the body views. */
    protected ViewGroup bodyView;
    private View backView;
    private View homeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        if (hasDefaultHead()) {
            headView = createHeadView();
            if (headView == null) {
                headView = createHeaderView();
            }
            if (headView != null && headView.getParent() == null) {
                root.addView(headView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        root.addView(onCreateContentView(inflater), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Makes the content area, with the layout of getLayoutId around the body when given.
     */
    protected View onCreateContentView(LayoutInflater inflater) {
        contentLayout = new RelativeLayout(getActivity());
        FrameLayout holder = new FrameLayout(getActivity());
        View layout = null;
        if (getLayoutId() != 0) {
            layout = inflater.inflate(getLayoutId(), contentLayout, false);
            contentLayout.addView(layout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (layout instanceof ViewGroup) {
                ((ViewGroup) layout).addView(holder, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        if (holder.getParent() == null) {
            contentLayout.addView(holder, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        bodyView = holder;
        return contentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        createContentView();
        initContent();
        initBodyView();
        // the screen opens on its first head tab, or on its first head label when it has no tabs
        View[] first = headTabs != null && headTabs.length > 0 ? headTabs : headLabels;
        if (first != null && first.length > 0) {
            onClick(first[0]);
        }
        onInit(0, null);
    }

    /**
     * Runs once the page is made (id 0), for pages that build their content on their first
     * action; true when it was handled.
     */
    protected boolean onInit(int id, Object tag) {
        return false;
    }

    /** A layout put around the body; 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    protected boolean hasDefaultHead() {
        return true;
    }

    protected View createHeadView() {
        return null;
    }

    protected View createHeaderView() {
        return null;
    }

    protected void createContentView() {
    }

    protected void initContent() {
    }

    protected void initBodyView() {
    }

    /** Replaces the body with the given view. */
    protected void setBodyView(View view) {
        bodyView.removeAllViews();
        addBodyView(view);
    }

    protected void setContent(View view) {
        setBodyView(view);
    }

    /** Adds a view to the body, over the views already there. */
    protected void addBodyView(View view) {
        addBodyView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void addBodyView(View view, ViewGroup.LayoutParams params) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout.LayoutParams frameParams = params instanceof ViewGroup.MarginLayoutParams
                ? new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params)
                : new FrameLayout.LayoutParams(params);
        if (params instanceof FrameLayout.LayoutParams) {
            frameParams.gravity = ((FrameLayout.LayoutParams) params).gravity;
        }
        bodyView.addView(view, frameParams);
    }

    protected void addContent(View view) {
        addBodyView(view);
    }

    protected void addContent(View view, ViewGroup.LayoutParams params) {
        addBodyView(view, params);
    }

    /** Adds the view of a tab to the body; the tab shows and hides it. */
    protected void addTabControl(View view) {
        addBodyView(view);
    }

    /** Adds a control to the body, over the views already there. */
    protected void addControlView(View view) {
        addBodyView(view);
    }

    /** Views whose clicks go to onClick. */
    protected void registerClickViews(View[] views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /** Head tabs: a click selects one and calls onTabSelected with its view id. */
    protected void setHeadTabs(View[] views) {
        headTabs = views;
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /** Head labels are actions: a click calls onHeadAction with its view id. */
    protected void setHeadLabels(View[] views) {
        headLabels = views;
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /** Tab items whose clicks go to onClick. */
    protected void setTabItemListeners(View[] views) {
        tabViews = views;
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /** A home tab closes the screen like the home view. */
    protected void setHomeTab(View view) {
        homeView = view;
        view.setOnClickListener(this);
    }

    protected void setBackView(View view) {
        backView = view;
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    protected void bindBackView(View view) {
        setBackView(view);
    }

    protected void setBackButton(View view) {
        setBackView(view);
    }

    protected void bindHomeView(View view) {
        homeView = view;
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    protected void setHomeButton(View view) {
        bindHomeView(view);
    }

    protected void setHomeView(View view) {
        bindHomeView(view);
    }

    /** A back or home button that closes the screen whatever the page's own onClick does. */
    protected void bindBackButton(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    protected void bindHomeButton(View view) {
        bindBackButton(view);
    }

    /** Whether a drag across the page opens the screen's side menu, or only one from its edge. */
    protected void setScrollEnabled(boolean enabled) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).getSlidingMenu().setTouchModeAbove(enabled ? 1 : 0);
        }
    }

    /** Returns true when the selection was handled. */
    protected boolean onTabSelected(int id, Object tag) {
        if (headTabs != null) {
            for (View tab : headTabs) {
                tab.setSelected(tab.getId() == id);
            }
        }
        return true;
    }

    /** Returns true when the action was handled. */
    protected boolean onHeadAction(int id, Object tag) {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == backView || v == homeView) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        if (headTabs != null) {
            for (int i = 0; i < headTabs.length; i++) {
                if (headTabs[i] == v) {
                    onTabSelected(v.getId(), v.getTag());
                    return;
                }
            }
        }
        if (headLabels != null) {
            for (int i = 0; i < headLabels.length; i++) {
                if (headLabels[i] == v) {
                    onHeadAction(v.getId(), v.getTag());
                    return;
                }
            }
        }
    }
}
