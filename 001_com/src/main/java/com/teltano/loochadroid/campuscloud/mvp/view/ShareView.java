/*
 * SpaceBaseView specialization, generic in a CacheSpaceBase subtype, without added members.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;

public interface ShareView<E extends CacheSpaceBase> extends SpaceBaseView<E> {
}
