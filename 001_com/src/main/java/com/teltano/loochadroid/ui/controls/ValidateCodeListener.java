package com.teltano.loochadroid.ui.controls;

/**
 * Told the verification code the server sent back for a phone number; an empty code means the
 * code goes out by SMS only.
 */
public interface ValidateCodeListener {

    void onValidateCodeReceived(String code);
}
