// Stand-in for the Baidu ad SDK's ad manager (an ad service, not served by any registry).
package com.baidu.mobads.interfaces;

public interface IXAdManager {
    IXAdContext newAdContext();
}
