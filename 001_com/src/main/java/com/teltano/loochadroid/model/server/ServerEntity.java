/*
 * Contract for server records: a key from getId, a disabled marker string, and shared send status
 * codes.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;

public interface ServerEntity<K> extends Serializable {
	
	public static final int STATUS_OK = 0;
	public static final int STATUS_FAIL = 1;
	/**
	 * Codes zero or above end a send; negative codes mark sending or a local database write
	 * failure.
	 */
	public static final int STATUS_SENDING = -1;
	/**追加式写入数据库导致的发送失败**/
	public static final int STATUS_SPEAK_MSG_INNERDB_FAIL = -2;
	
	public K getId();
	
	public String getDisabled();
}
