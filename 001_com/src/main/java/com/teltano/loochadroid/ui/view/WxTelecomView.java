/*
 * Hosts one of three password-retrieval child views in a frame container and swaps between them by
 * numeric id. Data arrives through showMapData, updateMapData or onStatisticsChanged, and each
 * funnels into showStatisticsInPlace. That method builds the new child, tears down the old one's
 * presenter and view lifecycle, swaps the child into the container, and makes the child's
 * presenter the only sub-presenter of this view's presenter. The map-visibility and readiness
 * callbacks depend on which child is currently shown.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.appui.ActWeexPage;
import com.teltano.loochadroid.campuscloud.appui.view.GetTelecomPasswordExperienceOnlineView;
import com.teltano.loochadroid.campuscloud.appui.view.GetTelecomPasswordNormalView;
import com.teltano.loochadroid.campuscloud.appui.view.GetTelecomPasswordOneKeyOnlineView;
import com.teltano.loochadroid.campuscloud.mvp.view.HomeFeedView;
import com.teltano.loochadroid.campuscloud.mvp.view.QRCodeView;
import com.teltano.loochadroid.campuscloud.mvp.view.MapDataView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ToggleActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WifiDevicePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.LifecycleView;

import java.util.Map;

public class WxTelecomView extends BaseLayout<ToggleActionPresenter<MapDataView>> implements HomeFeedView.HomeFeedListener, MapDataView {

    private FrameLayout container;
    private GetTelecomPasswordNormalView normalView;
    private GetTelecomPasswordExperienceOnlineView experienceView;
    private GetTelecomPasswordOneKeyOnlineView oneKeyView;
    /**
     * The child that is shown now, or null. It is compared by identity with the three cached child
     * fields, so only the latest instance of each kind counts as shown.
     */
    private LifecycleView currentView;
    /**
     * Handed to each child only when that child is created, so a later call to the setter leaves
     * an already shown child with the old listener.
     */
    private HeadChangeListener headChangeListener;

    public void setHeadChangeListener(HeadChangeListener headChangeListener) {
        this.headChangeListener = headChangeListener;
    }

    public WxTelecomView(Context context) {
        super(context);
        initView(context);
    }

    public WxTelecomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WxTelecomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_telecom_layout, this);
        container = (FrameLayout) findViewById(R.id.id_container);
        // reloadContent, onRetry and onRetryClicked all act on this presenter through enter or
        // exit.
        setPresenter(new WifiDevicePresenter());
    }

    @Override
    public void setMapVisible(boolean visible) {
        if (currentView != null) {
            if (currentView == normalView && visible) {
                reloadContent(true);
            } else if (currentView instanceof QRCodeView && !visible) {
                reloadContent(false);
            }
        }
    }

    public void reloadContent(boolean force) {
        getPresenter().enter();
    }

    @Override
    public boolean isMapReady() {
        boolean ready = true;
        if (currentView != null) {
            if (currentView == normalView) {
                ready = false;
            } else if (currentView instanceof QRCodeView) {
                ready = ((QRCodeView) currentView).isRunning();
            }
        }
        return ready;
    }

    @Override
    public void updateMapData(int data_id, Map<String, Object> datas) {
        onStatisticsChanged(data_id, datas);
    }

    @Override
    public void showMapData(int data_id, Map<String, Object> datas, boolean force) {
        showStatisticsInPlace(data_id, datas, force);
    }

    @Override
    public void onStatisticsChanged(int data_id, Map<String, Object> datas) {
        showStatisticsInPlace(data_id, datas, false);
    }

    @Override
    public void onRetry() {
        getPresenter().enter();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefreshChanged(boolean doing) {
        if (getContext() instanceof ActWeexPage) {
            ((ActWeexPage) getContext()).setRightIconMenu(doing, this::onRetryClicked);
        }
    }

    void onRetryClicked(View view) {
        getPresenter().exit();
    }

    /**
     * For example, a call with id 1 and force false while the one-key view is shown builds a new
     * normal view and releases the one-key view. It then puts the new view in the container and
     * starts and resumes its presenter. The same call made again returns at once and changes
     * nothing.
     */
    public void showStatisticsInPlace(int data_id, Map<String, Object> datas, boolean force) {
        BaseLayout dynamicView = null;
        IPresenter presenter = null;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        switch (data_id) {
            case 1: {
                if (currentView != null && currentView == normalView && !force) {
                    return;
                }
                normalView = new GetTelecomPasswordNormalView(getContext());
                normalView.setHeadChangeListener(headChangeListener);
                // Reads the boolean Intent extra "from_qrcode_scanner" from the presenter's
                // context, and defaults to false when the extra is absent.
                boolean isJumpFromWifiDevice = getPresenter().getContext().getIntent().getBooleanExtra("from_qrcode_scanner", false);
                normalView.setIsJumpFromQRCodeScanner(isJumpFromWifiDevice);
                normalView.setReplaceContentListener(this);
                // Both map values are cast to Boolean, so any other non-null type throws
                // ClassCastException.
                if (datas != null) {
                    if (datas.get("from_one_key_online") != null) {
                        normalView.setIsJumpFromOneKeyOnline((Boolean) datas.get("from_one_key_online"));
                    }
                    if (datas.get("from_one_key_online_to_auto_get_password") != null) {
                        normalView.setAutoGetPassword((Boolean) datas.get("from_one_key_online_to_auto_get_password"));
                    }
                }
                // The new child is fully configured before the old one is released, so the old
                // child is torn down only once the new one exists.
                releaseCurrentView();
                currentView = normalView;
                dynamicView = normalView;
                presenter = normalView.getPresenter();
                break;
            }
            case 2:
            default: {
                // Only 2 and negative ids show the one-key view; other ids clear the content
                if (data_id >= 0 && data_id != 2) {
                    releaseCurrentView();
                    currentView = null;
                    break;
                }
                if (currentView != null && currentView == oneKeyView && !force) {
                    return;
                }
                oneKeyView = new GetTelecomPasswordOneKeyOnlineView(getContext());
                oneKeyView.setHeadChangeListener(headChangeListener);
                oneKeyView.setReplaceContentListener(this);
                releaseCurrentView();
                currentView = oneKeyView;
                dynamicView = oneKeyView;
                presenter = oneKeyView.getPresenter();
                break;
            }
            case 4: {
                if (currentView != null && currentView == experienceView && !force) {
                    return;
                }
                experienceView = new GetTelecomPasswordExperienceOnlineView(getContext());
                experienceView.setHeadChangeListener(headChangeListener);
                experienceView.setReplaceContentListener(this);
                releaseCurrentView();
                currentView = experienceView;
                dynamicView = experienceView;
                presenter = experienceView.getPresenter();
                break;
            }
        }
        // The container is emptied even for the clearing case, so ids such as 0 or 3 leave it
        // blank.
        if (container != null) {
            container.removeAllViews();
            if (dynamicView != null) {
                container.addView(dynamicView, params);
            }
        }
        // The old sub-presenters are dropped every time, including on the clearing path. The new
        // presenter is registered before it is started and resumed.
        getPresenter().removeAllSubPresenter();
        if (presenter != null) {
            getPresenter().addSubPresenter(presenter);
            presenter.onStart();
            presenter.onResume();
        }
    }

    /**
     * Pauses, stops and destroys the presenter first and then the view, in that order. It leaves
     * currentView set, so every caller must reassign it afterwards.
     */
    private void releaseCurrentView() {
        if (currentView != null) {
            currentView.getPresenter().onPause();
            currentView.getPresenter().onStop();
            currentView.getPresenter().onDestroy();

            currentView.onPause();
            currentView.onStop();
            currentView.onDestroy();
        }
    }

    /**
     * Keeps only the child at index 0 and re-adds it with match-parent size. An empty container
     * stays empty.
     */
    public void retainFirstChild() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (container != null) {
            View view = container.getChildAt(0);
            container.removeAllViews();
            if (view != null) {
                container.addView(view, params);
            }
        }
    }

    public interface HeadChangeListener {
        public void onHeadChange(int state);
    }
}
