/*
 * Carries one routing request with its launch options: extras, transition animations, flags, a
 * request code, and the calling activity or fragment, held through weak references so the request
 * does not keep it alive. Requests are created only by the nested Builder, whose build copies its
 * fields onto a new instance through the chainable with… setters, which callers may also apply
 * afterwards.
 */
package cn.sylenix.router.request;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.sylenix.router.route.RouteHandler;

import java.lang.ref.WeakReference;

public class RouteRequest extends BaseRequest {

    private Bundle extras;
    /**
     * -1 marks the animation as not set.
     */
    private int enterAnim = -1;
    private int exitAnim = -1;
    private int targetType = 0;
    private int requestCode = 0;
    private int flags = 0;
    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;
    private WeakReference<android.app.Fragment> appFragmentRef;

    private RouteRequest(RouteHandler handler, String url) {
        super(handler, url);
    }

    public Bundle getExtras() {
        return extras;
    }

    private void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public Activity getActivity() {
        // Returns null both when no activity was given and when the weakly held activity has
        // already been collected.
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        }
        return null;
    }

    public RouteRequest withActivityAnim(Activity activity, int enterAnim, int exitAnim) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    public int getFlags() {
        return flags;
    }

    public RouteRequest withActivity(Activity activity) {
        this.targetType = Builder.TYPE_ACTIVITY;
        this.activityRef = new WeakReference<Activity>(activity);
        return this;
    }

    /**
     * Sets the request code together with the result-activity type; a later withActivity call
     * would reset the type to TYPE_ACTIVITY but keep this code.
     */
    public RouteRequest withActivityForResult(Activity activity, int requestCode) {
        this.requestCode = requestCode;
        this.targetType = Builder.TYPE_ACTIVITY_RESULT;
        this.activityRef = new WeakReference<Activity>(activity);
        return this;
    }

    public RouteRequest withAppFragment(Fragment fragment, int requestCode) {
        this.requestCode = requestCode;
        this.targetType = Builder.TYPE_APP_FRAGMENT;
        this.fragmentRef = new WeakReference<Fragment>(fragment);
        return this;
    }

    public RouteRequest withFragment(android.app.Fragment fragment, int requestCode) {
        this.requestCode = requestCode;
        this.targetType = Builder.TYPE_SUPPORT_FRAGMENT;
        this.appFragmentRef = new WeakReference<android.app.Fragment>(fragment);
        return this;
    }

    public RouteRequest withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public static class Builder {
        String url;
        int enterAnim;
        int exitAnim;
        Activity activity;
        private android.support.v4.app.Fragment fragment;
        private android.app.Fragment appFragment;
        /**
         * Defaults to a plain activity launch; the switch in build picks the extra setter based on
         * this value.
         */
        private int targetType = TYPE_ACTIVITY;
        private int requestCode = 0;
        int flags = 0;
        /**
         * Each builder starts with its own empty Bundle, and build hands that same Bundle object
         * to the request.
         */
        Bundle extras = new Bundle();
        RouteHandler handler;

        private static final int TYPE_ACTIVITY = 0;
        private static final int TYPE_ACTIVITY_RESULT = 1;
        private static final int TYPE_APP_FRAGMENT = 2;
        private static final int TYPE_SUPPORT_FRAGMENT = 3;

        public Builder(RouteHandler handler) {
            this.handler = handler;
        }

        public Builder withUrl(String url) {
            this.url = url;
            return this;
        }

        public RouteRequest build() {
            RouteRequest request = new RouteRequest(handler, url);
            // Animations are copied only when an activity is present and neither value is -1; e.g.
            // with the builder's default values of 0 and an activity set, 0 and 0 are applied.
            if (activity != null && enterAnim != -1 && exitAnim != -1)
                request.withActivityAnim(activity, enterAnim, exitAnim);
            // The activity is always attached and targetType is set to TYPE_ACTIVITY first; the
            // switch below then overrides the type and request code for result or fragment
            // targets.
            request.withActivity(activity);
            switch (targetType) {
                case TYPE_ACTIVITY:
                    break;
                case TYPE_ACTIVITY_RESULT:
                    request.withActivityForResult(activity, requestCode);
                    break;
                case TYPE_APP_FRAGMENT:
                    request.withAppFragment(fragment, requestCode);
                    break;
                case TYPE_SUPPORT_FRAGMENT:
                    request.withFragment(appFragment, requestCode);
                    break;
            }
            request.setExtras(extras);
            request.withFlags(flags);
            return request;
        }

    }
}
