/*
 * Abstract vote option: subclasses supply the count, the name and the ids, and the public fields
 * hold selection state and drawing values.
 */
package com.teltano.loochadroid.ui.widget;

public abstract  class VoteItem {
    public abstract long getVoteNum();

    public abstract void setVoteNum(long voteNum);

    public abstract String geteVoteName();

    public abstract long getMessageId();

    public abstract long getVoteId();

    public boolean isSelected = false;

    public float intervalCount;

    public int circleColor;

    public int magin;

}
