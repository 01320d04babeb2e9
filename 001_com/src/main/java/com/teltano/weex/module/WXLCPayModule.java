/*
 * Gives Weex pages two account features. startBuyJd turns a JS purchase description into extras
 * for the ActPay screen and opens it. fetchAccount reports the current user's coin balances and
 * type from the cached self profile.
 */
package com.teltano.weex.module;

import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.appui.ActPay;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXLCPayModule extends WXModule {

    @JSMethod(uiThread = true)
    public void startBuyJd(Map<String, Object> map, JSCallback jsCallback) {
        if(map != null) {
            try {
                // Each numeric field must arrive as an Integer. A missing key unboxes null and a
                // different type fails the cast; both are caught below, so no screen opens.
                // pay_money is widened to long before it goes into the Intent.
                long payMoney = (int) map.get("pay_money");
                int attr = (int) map.get("attribute");
                String productId = map.get("product_id").toString();
                Map<String, Object> detail = (Map<String, Object>) map.get("detail");
                if(detail != null) {
                    int amount = (int) detail.get("gold");
                    Intent intent = new Intent(mWXSDKInstance.getContext(), ActPay.class);
                    intent.putExtra("need_query", true);
                    intent.putExtra("can_change_attribute",false);
                    intent.putExtra("jd_money", amount);
                    intent.putExtra("pay_money", payMoney);
                    intent.putExtra("attribute", attr);
                    intent.putExtra("product_id", productId);
                    intent.putExtra("model_type", 5);
                    // jsCallback is not used on any path of this method, so JS gets no reply about
                    // the purchase.
                    mWXSDKInstance.getContext().startActivity(intent);
                }
            } catch (Exception e ) {
                e.printStackTrace();
            }

        }
    }

    @JSMethod
    public  void fetchAccount(JSCallback jsCallback) {
        CacheStudent.RealtimeInfo info = CampusSettings.getSelfProfile().realtimeInfo;
        Map<String, Object> data = new HashMap<>();
        data.put("goldCoin", info.goldCoin);
        data.put("cloudCoin", info.cloudCoin);
        data.put("type", info.getUserLiveType());
        jsCallback.invoke(data);
    }
}
