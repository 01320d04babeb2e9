/*
 * Holds an eagerly created singleton and a static list of RouteHandlers in registration order.
 * init sets up the RouteConfig singleton and registers it. route walks the list and hands the url
 * to the first handler whose canOpen accepts it, returning that handler's open result, or false
 * when none match. Interceptors are pushed only into handlers already in the list, so handlers
 * registered later do not receive them.
 */
package cn.sylenix.router;

import android.content.Context;

import cn.sylenix.router.intercept.Interceptor;
import cn.sylenix.router.route.RouteConfig;
import cn.sylenix.router.route.RouteHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 使用单例，分发路由到相应的{@link RouteHandler}
 */
public class RouteDispatcher {

    private static final RouteDispatcher instance = new RouteDispatcher();

    static List<RouteHandler> handlers = new LinkedList<RouteHandler>();

    private RouteDispatcher() {

    }

    static RouteDispatcher getInstance() {
        return instance;
    }

    public synchronized void register(RouteHandler handler) {
        if (handler == null) {
            return;
        }
        // 同一类型的RouteHandler只保留最新注册的一个
        List<RouteHandler> tobeRemoved = new ArrayList<RouteHandler>();
        // Matching is by exact runtime class, so a subclass is kept alongside its parent; the new
        // handler goes to the end, so re-registering a type moves it behind the others.
        for (RouteHandler h : handlers) {
            if (h.getClass().equals(handler.getClass())) {
                tobeRemoved.add(h);
            }
        }
        handlers.removeAll(tobeRemoved);
        handlers.add(handler);
    }

    /**
     * 把拦截器交给所有已注册的{@link RouteHandler}
     */
    public void applyInterceptor(Interceptor interceptor) {
        // enabling existed routeHandlers
        for (RouteHandler handler : handlers) {
            handler.applyInterceptor(interceptor);
        }
    }

    /**
     * 初始化{@link RouteConfig}并注册它
     */
    public synchronized void init(Context context) {
        RouteConfig config = RouteConfig.getInstance();
        config.init(context);
        register(config);
    }

    /**
     * 根据url，找到第一个能处理它的{@link RouteHandler}并交给它打开，
     * 没有找到时返回false.
     */
    public boolean route(Context context, String url) {
        for (RouteHandler handler : handlers) {
            if (handler.canOpen(url)) {
                return handler.open(context, url);
            }
        }
        return false;
    }
}
