// Stand-in for Alibaba Baichuan's page display options (a shopping/billing service, not served by
// any registry).
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    private final OpenType openType;
    private final boolean needPush;

    public AlibcShowParams(OpenType openType, boolean needPush) {
        this.openType = openType;
        this.needPush = needPush;
    }

    public OpenType getOpenType() {
        return openType;
    }
}
