// Stand-in for the Baidu video ad manager (an ad service, not served by any registry). There is no
// ad server: a submitted request reports EVENT_ERROR to its listeners on the main thread, as the
// real SDK does when no ad is filled, and slots never start.
package com.baidu.mobad.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.baidu.mobads.interfaces.IXAdConstants4PDK;
import com.baidu.mobads.interfaces.IXAdContext;
import com.baidu.mobads.interfaces.IXAdManager;
import com.baidu.mobads.openad.interfaces.event.IOAdEvent;
import com.baidu.mobads.openad.interfaces.event.IOAdEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XAdManager implements IXAdManager {
    private static XAdManager instance;

    public static synchronized IXAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new XAdManager();
        }
        return instance;
    }

    @Override
    public IXAdContext newAdContext() {
        return new AdContext();
    }

    static class AdContext implements IXAdContext {
        private final Map<String, List<IOAdEventListener>> listeners = new HashMap<String, List<IOAdEventListener>>();

        @Override
        public void setActivity(Activity activity) {
        }

        @Override
        public void setActivityState(IXAdConstants4PDK.ActivityState state) {
        }

        @Override
        public void setVideoDisplayBase(RelativeLayout displayBase) {
        }

        @Override
        public void setVideoDisplayBaseWidth(int width) {
        }

        @Override
        public void setVideoDisplayBaseHeight(int height) {
        }

        @Override
        public void setAdServerRequestingTimeout(int millis) {
        }

        @Override
        public void setAdCreativeLoadingTimeout(int millis) {
        }

        @Override
        public void newPrerollAdSlot(String slotId, int duration, int maxAds) {
        }

        @Override
        public void addEventListener(String type, IOAdEventListener listener) {
            List<IOAdEventListener> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<IOAdEventListener>();
                listeners.put(type, list);
            }
            list.add(listener);
        }

        @Override
        public void submitRequest() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    List<IOAdEventListener> list = listeners.get("EVENT_ERROR");
                    if (list == null) {
                        return;
                    }
                    IOAdEvent event = new IOAdEvent() {
                        @Override
                        public String getType() {
                            return "EVENT_ERROR";
                        }
                    };
                    for (IOAdEventListener listener : list) {
                        listener.run(event);
                    }
                }
            });
        }

        @Override
        public Slot getSlotById(String slotId) {
            return new Slot() {
                @Override
                public void start() {
                }
            };
        }
    }
}
