// Stand-in for TuSDK's TuSdkComponent (photo-edit SDK, not served by any registry): a component
// shows its pages over the given activity and hands the result to its delegate.
package org.lasque.tusdk.modules.components;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.activity.ActivityObserver;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent {

    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
    }

    /** What every page delegate hears when a page cannot finish. */
    public interface TuSdkComponentErrorListener {
        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
    }

    private final Activity activity;
    private TuSdkComponentDelegate delegate;
    private boolean autoDismissWhenCompleted;

    public TuSdkComponent(Activity activity) {
        this.activity = activity;
    }

    public void setDelegate(TuSdkComponentDelegate delegate) {
        this.delegate = delegate;
    }

    public void setAutoDismissWhenCompleted(boolean autoDismiss) {
        autoDismissWhenCompleted = autoDismiss;
    }

    public abstract void showComponent();

    public void presentModalNavigationActivity(Fragment fragment, boolean withAnim) {
        int enter = withAnim ? ActivityObserver.ins.getAnimPresent() : 0;
        int exit = withAnim ? ActivityObserver.ins.getAnimDismiss() : 0;
        presentModalNavigationActivity(fragment, enter, exit, true);
    }

    /** Shows the page over the activity's content; with addToBackStack Back closes it. */
    public void presentModalNavigationActivity(Fragment fragment, int enterAnim, int exitAnim, boolean addToBackStack) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
        ft.add(android.R.id.content, fragment);
        if (addToBackStack) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commitAllowingStateLoss();
    }

    /** Hands the result to the delegate, then closes the page if the component is to. */
    protected void notifyComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
        if (delegate != null) {
            delegate.onComponentFinished(result, error, lastFragment);
        }
        if (autoDismissWhenCompleted && lastFragment.getFragmentManager() != null) {
            lastFragment.getFragmentManager().beginTransaction().remove(lastFragment).commitAllowingStateLoss();
        }
    }
}
