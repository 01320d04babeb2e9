package com.teltano.loochadroid.college.mvp.view;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.model.server.Group;

/**
 * The head of a group's message: the message and the group it was posted in.
 */
public interface GroupMessageView<E extends CacheSpaceBase> extends MessageView<E> {

    void setGroup(Group group);
}
