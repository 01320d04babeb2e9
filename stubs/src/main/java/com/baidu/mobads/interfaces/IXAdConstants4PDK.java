// Stand-in for the Baidu ad SDK's constants (an ad service, not served by any registry).
package com.baidu.mobads.interfaces;

public interface IXAdConstants4PDK {
    enum ActivityState {
        CREATE, START, RESUME, PAUSE, STOP, DESTROY
    }
}
