// Stand-in for the Baidu ad SDK's event listener (an ad service, not served by any registry).
package com.baidu.mobads.openad.interfaces.event;

public interface IOAdEventListener {
    void run(IOAdEvent event);
}
