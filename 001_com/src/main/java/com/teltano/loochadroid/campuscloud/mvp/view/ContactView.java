/*
 * SpaceBaseView specialization, generic over a CacheSpaceBase subtype, adding no methods.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;

public interface ContactView<E extends CacheSpaceBase> extends SpaceBaseView<E> {
}
