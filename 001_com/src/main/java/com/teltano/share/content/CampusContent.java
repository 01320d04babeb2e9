package com.teltano.share.content;

/**
 * Content shared to the campus space.
 */
public class CampusContent extends ShareContent2 {

    public CampusContent(ShareContent2 source) {
        super(source);
    }

    @Override
    public String getPlatformName() {
        return "Campus";
    }

    /** The credit weight this share is worth on the campus space. */
    public int getShareValue() {
        return KeyWeights.getWeight(getPlatformName());
    }

    /** Campus shares also show in the user's own space. */
    public boolean isShareToMyspace() {
        return true;
    }
}
