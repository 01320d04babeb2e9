package com.teltano.utils;

import java.util.Map;

/**
 * Receives the outcome of an Alipay payment: the result map of the Alipay client (see AlipayResult).
 */
public interface AlipayCallback {
    void onAlipayResult(Map<String, String> rawResult);
}
