// Stand-in for the Baidu ad SDK's event (an ad service, not served by any registry).
package com.baidu.mobads.openad.interfaces.event;

public interface IOAdEvent {
    String getType();
}
