/*
 * Tracks one file download: its url, local path, byte counts, status and failure reason, and it
 * can be serialized. Identity rests on the url alone, since hashCode and equals both use it, so
 * two records for the same url count as the same download.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.http.download.DownloadManager2;
import com.teltano.loochadroid.utils.HashUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FileDownload implements Serializable {
	public static final long serialVersionUID = -3180977552979216059L;
	public enum Status {
		IDLE, WAITING, LOADING, PAUSE, FAILED, FINISH;
	}

	public static final int FAIL_NO_SPACE_LEFT = 1;
	public static final int NONE = -1;
	public static final long ID_DEFAULT = -1;
	public long id;
	public long rate;
	public long current;
	public String url;
	public long size;
	public String localPath;
	public Status status;
	public int failReason;
	public DownloadListener2 downObj;

	/**
	 * Fields keep their Java defaults here: id is 0 rather than ID_DEFAULT, and status is null.
	 */
	public FileDownload() {
	}

	/**
	 * Starts an idle download with zero progress. DownloadManager2 derives the local path from the
	 * url.
	 */
	public FileDownload(String url) {
		this.id = ID_DEFAULT;
		this.url = url;
		this.status = Status.IDLE;
		this.size = 0;
		this.current = 0;
		this.rate = 0;
		this.localPath = DownloadManager2.buildLocalPath(url);
	}

	/**
	 * Matches s against the enum constant names. An unmatched or null string leaves status
	 * unchanged.
	 */
	public void setStatus(String s) {
		for (Status t : Status.values()) {
			if (t.toString().equals(s)) {
				this.status = t;
				break;
			}
		}
	}

	@Override
	public int hashCode() {
		int hash = 23;
		hash = HashUtil.appendHash(hash, url);
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && (o instanceof FileDownload)) {
			FileDownload temp = (FileDownload) o;
			String url = temp.url;
			result = (url != null) && (url.equals(this.url));
		}
		return result;
	}
}
