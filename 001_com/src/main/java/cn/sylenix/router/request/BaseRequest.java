/*
 * Base for requests built from a url. The constructor splits the url once through UrlParser into
 * path, scheme, port, parameter names and query parameters, and keeps them together with the
 * handler that will serve the request. The fields are package-private, so classes in this package
 * read them directly.
 */
package cn.sylenix.router.request;

import cn.sylenix.router.route.RouteHandler;
import cn.sylenix.router.utils.UrlParser;

import java.util.List;
import java.util.Map;

/**
 * 由url解析得到的路由请求的基类
 */
public abstract class BaseRequest {

    String url;
    String scheme;
    List<String> paramNames;
    Map<String, String> queryParams;

    String path;
    int port;
    RouteHandler handler;

    public BaseRequest(RouteHandler handler, String url) {
        this.handler = handler;
        this.url = url;
        this.path = UrlParser.getPath(url);
        this.scheme = UrlParser.getScheme(url);
        this.port = UrlParser.getPort(url);
        this.paramNames = UrlParser.getParamNames(url);
        this.queryParams = UrlParser.getQueryParams(url);
    }

    public String getUrl() {
        return this.url;
    }

    public String getScheme() {
        return this.scheme;
    }

    public List<String> getParamNames() {
        return paramNames;
    }

}
