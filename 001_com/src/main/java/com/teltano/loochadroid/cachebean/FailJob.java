package com.teltano.loochadroid.cachebean;

/**
 * A cached item whose upload can fail; it keeps the id of its row in the fail job table.
 */
public interface FailJob {

	long getFail_job_id();

	void setFail_job_id(long fail_job_id);
}
