package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.view.IView;

import java.lang.ref.WeakReference;

/**
 * Base of the code-built screen bodies ("controls"). A control inflates getInflateLayout() into
 * itself and follows its host's lifecycle: the host calls setup (or initViews), forwards onResume,
 * onPause, onDestroy and onActivityResult, and may hand it the fragment it lives in, which then
 * receives the activity results the control asks for.
 */
public class RCRelativeLayout extends RelativeLayout {

    private WeakReference<Fragment> fragmentRef;
    private boolean viewsInflated = false;
    private ControlPresenter presenter;

    /**
     * Passes a host presenter's lifecycle on to its control, when the host adds it as a
     * sub-presenter.
     */
    static class ControlPresenter extends BasePresenter<Context, IView> {
        private final RCRelativeLayout control;

        ControlPresenter(RCRelativeLayout control) {
            this.control = control;
            setContext(control.getContext());
        }

        @Override
        public void onResume() {
            super.onResume();
            control.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            control.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            control.onDestroy();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            control.onActivityResult(requestCode, resultCode, data);
        }
    }

    public RCRelativeLayout(Context context) {
        super(context);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Made on first use; the same presenter is returned after that. */
    public IPresenter getPresenter() {
        if (presenter == null) {
            presenter = new ControlPresenter(this);
        }
        return presenter;
    }

    /**
     * The layout inflated into this control; 0 inflates nothing.
     */
    public int getInflateLayout() {
        return 0;
    }

    /**
     * What hosts call to build the views: the initView chain runs first (inflating and looking
     * up the base views), then a subclass's own setup that follows its super.initViews call.
     */
    public void initViews(Context context) {
        initView(context);
    }

    /**
     * Inflates the layout once; later calls keep the views already there.
     */
    public void initView(Context context) {
        if (!viewsInflated && getInflateLayout() != 0) {
            LayoutInflater.from(context).inflate(getInflateLayout(), this, true);
        }
        viewsInflated = true;
    }

    /**
     * Builds the views and then tells the control it is attached to its host.
     */
    public void setup(Context context) {
        initViews(context);
        onAttach(context);
    }

    public void onAttach(Context context) {
    }

    /** What hosting screens call: setup with the screen as the context. */
    public void attachActivity(Activity activity) {
        setup(activity);
    }

    /** Names hosts use to build the views; all run initViews. */
    public void init(Context context) {
        initViews(context);
    }

    public void initControl(Context context) {
        initViews(context);
    }

    public void onAttachContext(Context context) {
        initViews(context);
    }

    /** Names hosts use when they let go of the control; all run onDestroy. */
    public void onRelease() {
        onDestroy();
    }

    public void onDetach() {
        onDestroy();
    }

    /** Names hosts use for the lifecycle calls. */
    public void resume() {
        onResume();
    }

    public void pause() {
        onPause();
    }

    public void destroy() {
        onDestroy();
    }

    public void release() {
        onDestroy();
    }

    /** Hosts call this from their own onStop; it runs onPause. */
    public void onStop() {
        onPause();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void setFragmentRef(Fragment fragment) {
        fragmentRef = fragment != null ? new WeakReference<Fragment>(fragment) : null;
    }

    public Fragment getFragment() {
        return fragmentRef != null ? fragmentRef.get() : null;
    }

    /**
     * Starts the request from the hosting fragment when there is one, so that its result comes back
     * through the fragment; otherwise from the activity.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        Fragment fragment = getFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(intent, requestCode);
        }
    }
}
