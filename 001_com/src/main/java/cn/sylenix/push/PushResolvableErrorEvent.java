/*
 * Carries a vendor code and a resolvable error code; HuaweiPushChannel posts it on the EventBus.
 */
package cn.sylenix.push;

public class PushResolvableErrorEvent {
    public String vendorCode;
    public int errorCode;

    public PushResolvableErrorEvent(String vendorCode, int errorCode) {
        this.vendorCode = vendorCode;
        this.errorCode = errorCode;
    }
}
