/*
 * Static entry points over the RouteDispatcher singleton. init registers RouteConfig as a handler,
 * so it must come before any route calls that depend on it. addInterceptor only reaches handlers
 * registered at the time of the call, so it belongs after init.
 */
package cn.sylenix.router;

import android.content.Context;

import cn.sylenix.router.intercept.Interceptor;

/**
 * URL路由分发器,供外部使用
 *
 * 初始化时调用{@link #init(Context)}<br>
 * 在需要路由转发的地方调用{@link #route(Context, String, Object...)}<br>
 * 添加拦截器时调用{@link #addInterceptor(Interceptor)}
 */
public class Router {

    public static synchronized void init(Context context) {
        RouteDispatcher.getInstance().init(context);
    }

    public static boolean route(Context context, String url, Object... args) {
        return RouteDispatcher.getInstance().route(context, url);
    }

    public static void setDebug(boolean debug) {
    }

    public static void addInterceptor(Interceptor interceptor) {
        RouteDispatcher.getInstance().applyInterceptor(interceptor);
    }

}
