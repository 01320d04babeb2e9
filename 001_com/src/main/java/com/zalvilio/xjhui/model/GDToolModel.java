package com.zalvilio.xjhui.model;

/**
 * One entry of the portal's tool list: its title, subtitle, icon and background.
 */
public class GDToolModel {
    private String bigtext;
    private String smalltext;
    private int toolpic;
    private int toolbg;

    public String getBigtext() {
        return bigtext;
    }

    public void setBigtext(String bigtext) {
        this.bigtext = bigtext;
    }

    public String getSmalltext() {
        return smalltext;
    }

    public void setSmalltext(String smalltext) {
        this.smalltext = smalltext;
    }

    public int getToolpic() {
        return toolpic;
    }

    public void setToolpic(int toolpic) {
        this.toolpic = toolpic;
    }

    public int getToolbg() {
        return toolbg;
    }

    public void setToolbg(int toolbg) {
        this.toolbg = toolbg;
    }
}
