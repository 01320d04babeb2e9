package com.teltano.utils;

import java.util.Map;

/**
 * The result map of an Alipay payment, read by parse(): resultStatus "9000" is paid, "8000" is
 * being confirmed, anything else is not paid; result and memo hold the details.
 */
public class AlipayResult {
    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
            memo = rawResult.get("memo");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
