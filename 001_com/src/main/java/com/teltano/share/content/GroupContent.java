package com.teltano.share.content;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Content shared to one or more groups, by their ids.
 */
public class GroupContent extends ShareContent2 implements Iterable<String> {

    private List<String> groupIds = new ArrayList<String>();
    private int groupType;

    public GroupContent(ShareContent2 source) {
        super(source);
    }

    @Override
    public String getPlatformName() {
        return "group";
    }

    public List<String> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds != null ? groupIds : new ArrayList<String>();
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    /** The kind of group (class group or interest group) the ids belong to. */
    @Override
    public int getType() {
        return groupType;
    }

    public int getShareValue() {
        return KeyWeights.getWeight(getPlatformName());
    }

    @Override
    public Iterator<String> iterator() {
        return groupIds.iterator();
    }
}
