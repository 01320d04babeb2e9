/*
 * Passes its type parameter, bounded by CacheSpaceMessage, straight to SpaceBaseView and adds a
 * setter for the CacheGroup.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;

public interface GroupSpaceView2<E extends CacheSpaceMessage> extends SpaceBaseView<E> {

	public void setGroup(CacheGroup group);
}
