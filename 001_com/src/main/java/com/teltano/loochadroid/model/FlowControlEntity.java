package com.teltano.loochadroid.model;

/**
 * Network traffic of one kind (type), split into bytes sent and received over WiFi and over the
 * mobile network. FlowControlBuffer adds entities of a type together before
 * StatisticsProcessor stores them in _flow_control.
 */
public class FlowControlEntity {
    public int type;
    /** What the traffic was for (a cache key or url); may be null. */
    public String key;
    public long sendSizeWifi;
    public long receiveSizeWifi;
    public long sendSizeMobile;
    public long receiveSizeMobile;

    /** The sizes count as WiFi traffic when wifi is true, else as mobile traffic. */
    public FlowControlEntity(int type, String key, long sendSize, long receiveSize, boolean wifi) {
        this.type = type;
        this.key = key;
        if (wifi) {
            sendSizeWifi = sendSize;
            receiveSizeWifi = receiveSize;
        } else {
            sendSizeMobile = sendSize;
            receiveSizeMobile = receiveSize;
        }
    }

    public void addSendSizeWifi(long size) {
        sendSizeWifi += size;
    }

    public void addReceiveSizeWifi(long size) {
        receiveSizeWifi += size;
    }

    public void addSendSizeMobile(long size) {
        sendSizeMobile += size;
    }

    public void addReceiveSizeMobile(long size) {
        receiveSizeMobile += size;
    }
}
