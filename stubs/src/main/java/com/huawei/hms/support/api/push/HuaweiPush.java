// Stand-in for HMS push (a vendor push service, not served by any registry). The client never
// connects on this host, so a token request yields no token and tag and switch calls reach nothing.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.Map;

public class HuaweiPush {
    public static final Api PUSH_API = new Api("HuaweiPush.API");

    public static class HuaweiPushApi {
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<TokenResult>(new TokenResult());
        }

        public static void setTags(HuaweiApiClient client, Map<String, String> tags) {
        }

        public static void enableReceiveNotifyMsg(HuaweiApiClient client, boolean enable) {
        }

        public static void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
        }
    }
}
