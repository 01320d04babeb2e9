package com.teltano.share.content;

/**
 * Content shared to the user's own space.
 */
public class MyspaceContent extends ShareContent2 {

    public MyspaceContent(ShareContent2 source) {
        super(source);
    }

    @Override
    public String getPlatformName() {
        return "Myspace";
    }

    private int weight;

    /** The credit weight collected from the platforms this share was forwarded to. */
    public int getShareValue() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
