// Stand-in for the Baidu location SDK (BaiduMapSDK_Location, not served by any registry): the
// callback that receives each fix. See LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
