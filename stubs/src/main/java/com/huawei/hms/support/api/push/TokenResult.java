// Stand-in for HMS's token request result (a vendor push service, not served by any registry). The
// token itself arrives through PushReceiver.onToken, which nothing calls on this host.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
