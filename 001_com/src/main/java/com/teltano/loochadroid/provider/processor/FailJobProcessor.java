/*
 * Keeps FailJob records addressed by long ids: add one (returning a long), fetch one as a plain
 * Object, or remove one.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.cachebean.FailJob;

public interface FailJobProcessor extends BaseProcessor {

    public Object getFailJob(long failJobId);

    public long addFailJob(FailJob failJob);

    public void removeFailJob(long failJobId);

}
