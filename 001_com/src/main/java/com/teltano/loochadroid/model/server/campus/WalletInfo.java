/*
 * Carries old and new payment passwords, money, littlePayPwd and a user passport as plain fields,
 * with unknown JSON keys skipped.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WalletInfo  implements Serializable {
    public String oldPayPwd;
    public String payPwd;
    public long money;
    public String littlePayPwd;
    public String userPassport;
}
