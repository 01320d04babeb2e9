// Stand-in for Alibaba Baichuan's page (a shopping/billing service, not served by any registry): a
// shop page by url.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage {
    private final String url;

    public AlibcPage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
