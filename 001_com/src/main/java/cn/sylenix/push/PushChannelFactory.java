/*
 * Creates one PushChannel per process, chosen by RomTypeDetector's ROM type: MIUI, EMUI and FLYME
 * map to their vendor channels, and every other type maps to DefaultPushChannel. The first call
 * does the detection, and every later call returns the same instance.
 */
package cn.sylenix.push;

import cn.sylenix.push.channel.DefaultPushChannel;
import cn.sylenix.push.channel.HuaweiPushChannel;
import cn.sylenix.push.channel.MeizuPushChannel;
import cn.sylenix.push.channel.XiaomiPushChannel;
import cn.sylenix.push.config.RomTypeDetector;

public class PushChannelFactory {
    private static volatile PushChannel channel = null;
    private PushChannelFactory(){

    }
    public static PushChannel getInstance() {
        if(channel == null) {
            synchronized (PushChannelFactory.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating a channel. volatile makes sure other threads see a fully built
                // instance.
                if(channel == null) {
                    RomType romType = RomTypeDetector.getRomType();
                    switch(romType) {
                        case MIUI:
                            channel = new XiaomiPushChannel();
                            break;
                        case EMUI:
                            channel = new HuaweiPushChannel();
                            break;
                        case FLYME:
                            channel = new MeizuPushChannel();
                            break;
                        // default falls through to OTHER, so any RomType not listed here also gets
                        // DefaultPushChannel.
                        default:
                        case OTHER:
                            channel = new DefaultPushChannel();
                            break;
                    }
                }
            }
        }
        return channel;
    }
}
