package com.teltano.loochadroid.ui.controls;

/**
 * Told the verification code fetched for a new mobile number, to show it as a tip.
 */
public interface VerifyCodeListener {

    void showTip(String code);
}
