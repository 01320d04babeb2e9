package com.zalvilio.xjhui.model;

/**
 * One device online with the account, as the portal's terminal query returns it (read by Gson).
 */
public class GDManagerNetModel {
    /** 1 for a computer, else a phone. */
    private int type;
    /** 1 for this device. */
    private int localtype;
    private String bigtext;
    private String smalltext;
    /** The session ticket that logs the device off. */
    private String ticket;

    public int getType() {
        return type;
    }

    public int getLocaltype() {
        return localtype;
    }

    public String getBigtext() {
        return bigtext;
    }

    public String getSmalltext() {
        return smalltext;
    }

    public String getTicket() {
        return ticket;
    }
}
