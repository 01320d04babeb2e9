package cn.sylenix.router.route;

import android.content.Context;

import cn.sylenix.router.intercept.Interceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the urls it knows. {@link cn.sylenix.router.RouteDispatcher} asks each registered handler
 * in turn whether it can open a url.
 */
public abstract class RouteHandler {

    protected final List<Interceptor> interceptors = new ArrayList<Interceptor>();

    /**
     * An interceptor sees each url, then each intent built from it, before this handler opens it.
     */
    public void applyInterceptor(Interceptor interceptor) {
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    public abstract boolean canOpen(String url);

    public abstract boolean open(Context context, String url);
}
