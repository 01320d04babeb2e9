// Stand-in for Alibaba Baichuan's page opening mode (a shopping/billing service, not served by any
// registry).
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto, Native, H5
}
