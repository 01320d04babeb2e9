// Stand-in for Alibaba Baichuan's trade result (a shopping/billing service, not served by any
// registry); no trade ever succeeds here.
package com.alibaba.baichuan.android.trade.model;

public class TradeResult {
}
