package cn.sylenix.router.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sylenix.router.config.RouterDefaultModule;
import cn.sylenix.router.intercept.Interceptor;
import cn.sylenix.router.request.RouteRequest;
import cn.sylenix.router.utils.UrlParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The route table: url paths mapped to activity class names. A url whose path is in the table
 * opens that activity, with the url as data and its query parameters as string extras.
 */
public class RouteConfig extends RouteHandler {

    private static final RouteConfig instance = new RouteConfig();

    private final Map<String, String> routes = new HashMap<String, String>();
    private Context context;

    private RouteConfig() {
    }

    public static RouteConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Adds the module's routes to the table. Router.init must have run, so the module can read
     * the application.
     */
    public static synchronized void register(RouterDefaultModule module) {
        module.registerRoutes(instance.context, instance.routes);
    }

    @Override
    public boolean canOpen(String url) {
        String path = UrlParser.getPath(url);
        return path != null && routes.containsKey(path);
    }

    /**
     * An interceptor that handles the url ends the routing; otherwise the intent is launched.
     */
    @Override
    public boolean open(Context context, String url) {
        for (Interceptor interceptor : interceptors) {
            if (interceptor.handleUrl(context, url)) {
                return true;
            }
        }
        String target = routes.get(UrlParser.getPath(url));
        if (target == null) {
            return false;
        }
        RouteRequest request = new RouteRequest.Builder(this).withUrl(url).build();
        Intent intent = new Intent();
        intent.setClassName(context, target);
        intent.setData(Uri.parse(url));
        for (Map.Entry<String, String> param : UrlParser.getQueryParams(url).entrySet()) {
            intent.putExtra(param.getKey(), Uri.decode(param.getValue()));
        }
        intent.putExtras(request.getExtras());
        intent.addFlags(request.getFlags());
        // An interceptor is handed the intent to launch: it starts the page, or holds it until
        // the user has logged in (the app's sends the user to the login page first); its answer is
        // whether the page opened now. The router starts the page itself only with no interceptor.
        if (!interceptors.isEmpty()) {
            return interceptors.get(0).handleIntent(context, intent);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
