/*
 * Base FragmentActivity that forwards each lifecycle, result, state and back event to an optional
 * presenter, skipping the call while no presenter is attached. It brackets every visible period
 * with page statistics and can finish itself after an idle timeout through FinishHandler. When the
 * app resumes after five or more minutes in the background, it starts the launch activity again.
 * While its window is attached, it listens on the default EventBus for toast events and shows them
 * only when resumed.
 */
package com.teltano.loochadroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.model.ToastEvent;
import com.teltano.loochadroid.statistic.ModelProvider;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.utils.ToastCompat;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActFragmentBase<P extends IPresenter> extends FragmentActivity implements ModelProvider,IView{

    /**
     * Holds the activity weakly so a queued message does not keep a destroyed activity reachable.
     * Message 11111 finishes the activity unless it is gone or already finishing.
     */
    static class FinishHandler extends Handler{
        WeakReference<Activity> activityRef;

        public FinishHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==11111){
                if(activityRef.get()!=null&&!activityRef.get().isFinishing()){
                    activityRef.get().finish();
                }

            }
        }
    }

    /**
     * Set from pushFrParam so that onDestroy pops only what onCreate pushed.
     */
    private boolean statisticsEnabled;
    private static final String logTag = ActFragmentBase.class.getSimpleName();
    /**
     * Static, so shared by every activity built on this class. onStop clears it when the app
     * leaves the front, and the next onResume checks the time away.
     */
    protected static boolean sAppInForeground = true;
    /**
     * True between onResume and onPause; onMessageEvent drops toasts while it is false.
     */
    protected boolean resumed;

    private P presenter;

    @Override
    public P getPresenter(){
        return presenter;
    }

    /**
     * The presenter is stored, then given this activity as both context and view; a null presenter
     * throws here.
     */
    public void setPresenter2(P presenter){
        this.presenter = presenter;
        this.presenter.setContext(this);
        this.presenter.setView(this);
    }

    public void attachPresenter(P presenter){
        setPresenter2(presenter);
    }

    /**
     * 闲置多少毫秒后，自动finish掉
     */
    protected long getIdleTimeout(){
        return 0;
    }

    /**
     * Five minutes in milliseconds (300,000): the background time after which onResume restarts
     * the launch activity. It is separate from getIdleTimeout.
     */
    private final int timeout = 5 * 60 * 1000;
    private Handler timeoutHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(getIdleTimeout()>0){
            timeoutHandler = new FinishHandler(this);
        }
        // Applied before super.onCreate so the theme is in place when the activity builds its
        // views; 0 keeps the current theme.
        int themeResId = getThemeResId();
        if (themeResId != 0) {
            setTheme(themeResId);
        }
        super.onCreate(savedInstanceState);
        statisticsEnabled = StatisticManager.getInstance().pushFrParam(getIntent());
        // After recreation, the saved bundle is merged into the intent extras, so code reading
        // getIntent() sees the restored values.
        if (savedInstanceState != null) {
            Intent intent = null;
            if (getIntent() != null) {
                intent = getIntent();
            } else{
                intent = new Intent();
            }
          intent.putExtras(savedInstanceState);
          setIntent(intent);
        }

        // hideKeyboard depends on this field, so it can only run after onCreate.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


    }

    public int getThemeResId(){
    	return com.teltano.loochadroid.LoochaBaseModel.R.style.AppTheme;
    }

    protected InputMethodManager inputMethodManager;

    /**
     * hide soft keyboard
     */
    public void hideKeyboard(){
      inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one before the presenter reloads its UI data and then
        // receives the intent.
        this.setIntent(intent);
        if(getPresenter()!=null){
            getPresenter().initUIData();
            getPresenter().onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        if(timeoutHandler!=null){
            // Coming back into view cancels any pending idle finish.
            timeoutHandler.removeMessages(11111);
        }
        super.onStart();
        startStatisticsPage();
        if(getPresenter()!=null){
            getPresenter().onStart();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(getPresenter()!=null){
            getPresenter().onPostCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopStatisticsPage();
        if(getPresenter()!=null){
            getPresenter().onStop();
        }
        if(timeoutHandler!=null){
            // The idle finish is armed only while SystemUtil reports the app in the foreground.
            // Example: a getIdleTimeout of 60,000 finishes the activity one minute later unless
            // onStart runs first.
            timeoutHandler.removeMessages(11111);
            if(SystemUtil.isAppInForeground(this)){
                timeoutHandler.sendEmptyMessageDelayed(11111,getIdleTimeout());
            }
        }
        if (!LoochaApplication.isAppOnFront()) {
            sAppInForeground = false;
            LoochaCookie.setLastBackgroundTime();
        }

    }

    @Override
    protected void onResume() {
        // back from background after the timeout: restart through the launch activity
        if (!sAppInForeground) {
            sAppInForeground = true;
            // Example: back after 299,999 ms, nothing happens. After 300,000 ms or more, the
            // launch activity starts with isLocal true and the session marked open, while this
            // activity still resumes.
            if (System.currentTimeMillis() - LoochaCookie.getLastBackgroundTime() >= timeout) {
                Intent intent = new Intent(this, AppDelegate.getInstance()
                        .getLaunchActivity());
                intent.putExtra("isLocal", true);
                LoochaCookie.setSessionOpen(true);
                startActivity(intent);
            }
        }
		resumed = true;
        super.onResume();
        if(getPresenter()!=null){
            getPresenter().onResume();
        }
        if(shouldTrackPage()){
            StatisticsAgentUtil.onPageStart(this, getPageName());
            StatisticsAgentUtil.onResume(this);
        }

        // Only a resume with penalty at or below 0 stores the top of the visible window frame;
        // later resumes keep that value.
        if (LoochaCookie.penalty <= 0) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            LoochaCookie.penalty = frame.top;
        }

    }

    /**
     * Return false to keep this page out of StatisticsAgentUtil. onResume and onPause both check
     * it, so the calls stay paired.
     */
    protected boolean shouldTrackPage(){
        return true;
    }

    public String getPageName() {
        return this.getClass().getName();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
        if(getPresenter()!=null){
            getPresenter().onPause();
        }

        if(shouldTrackPage()){
            StatisticsAgentUtil.onPageEnd(this, getPageName());
            StatisticsAgentUtil.onPause(this);
        }
    }



    @Override
    protected void onDestroy() {
        if(timeoutHandler!=null){
            timeoutHandler.removeMessages(11111);
        }
        super.onDestroy();
        // Popped only when onCreate's push was accepted, which keeps the shared stack balanced.
        if (statisticsEnabled) {
            StatisticManager.getInstance().popFrParam();
        }
        if(getPresenter()!=null){
            getPresenter().onDestroy();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                               Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        P presenter = getPresenter();
        if(presenter!=null){
            presenter.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(getPresenter()!=null){
            getPresenter().onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(getPresenter()!=null){
            getPresenter().onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void finish() {
      hideKeyboard();
      super.finish();
    }

    @Override
    public void onBackPressed() {
        // The presenter gets the first chance. The default back action runs when presenter
        // handling is disallowed, no presenter is attached, or the presenter returns false.
        if(!allowPresenterBackHandling() ||getPresenter()==null ||!getPresenter().onBackPressed()){
            super.onBackPressed();
        }
    }

    protected boolean allowPresenterBackHandling(){
        return true;
    }

	@Override
	public String getModel() {
		return this.getClass().getSimpleName();
	}

    public void startStatisticsPage(){
        // Statistics failures are only logged so they cannot break onStart or onStop.
        try {
            StatisticManager.getInstance().markStart(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    };

    public void stopStatisticsPage(){
        try {
            StatisticManager.getInstance().onEnd(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    };

    public boolean isFullScreen(){
        return false;
    }

    private Handler attachHandler;
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(attachHandler==null){
            attachHandler = new Handler();
        }
        // onMessageEvent gets the toast events while the window is attached; a subclass that
        // registered already (ActSlidingFrame) stays registered once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToastEvent event){
        // Only campusToastAction events matter, and only while resumed. Type 3 dispatches event 13
        // even with an empty message. Otherwise an empty message is dropped, type 2 dispatches
        // event 16, and any other type shows a toast with the event's duration and colour.
        if (TextUtils.equals(event.getAction(), BroadcastActions.campusToastAction)) {
            if(!resumed){
                return;
            }
            if (event.getMessageType() == 3) {
                AppFramework.dispatchEvent(13 ,ActFragmentBase.this, event.getMessage());
            } else if (!TextUtils.isEmpty(event.getMessage())) {
                if(event.getMessageType()==2){
                    AppFramework.dispatchEvent(16 ,ActFragmentBase.this, event.getMessage());
                }else{
                    ToastCompat.makeToast(ActFragmentBase.this, event.getMessage(), event.getDuration() , event.getToastColor()).show();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistering here pairs with the register in onAttachedToWindow, so a detached activity
        // gets no more events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }
}
