/*
 * Represents a download entry kept in a database row, with a display name, an image and the url to
 * fetch. readFromCursor fills it from the _id, _file_name, _image and _url columns. getFileName
 * derives a name from the url, and equalsTo compares tasks by url.
 */
package com.teltano.loochadroid.model.server;

import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.utils.CommonTextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FileDownloadTask extends BaseServerEntity {

	public String fileName;
	public String image;
	public String downloadFileUrl;
	public FileDownload fileDownload;

	public String getFileName() {
		String tempFileName;
		String orignUrl = downloadFileUrl;
		if (!CommonTextUtils.isBlank(orignUrl)) {
			int startPosition = 0;
			if(orignUrl.contains("/")){
				startPosition = orignUrl.lastIndexOf("/", orignUrl.contains("?") ? orignUrl.indexOf("?") : orignUrl.length()) + 1;
			}
			int endPosition = orignUrl.length();
			if(orignUrl.contains("?")){
				endPosition = orignUrl.indexOf("?");
			}
			CharSequence temp = orignUrl.subSequence(startPosition, endPosition);
			if (temp != null) {
				tempFileName = temp.toString();
			} else {
				tempFileName = orignUrl;
			}
		} else {
			tempFileName = fileName;
		}
		return tempFileName;
	}

	public void readFromCursor(Cursor cursor) {
		setId(cursor.getString(cursor.getColumnIndex("_id")));
		fileName = cursor.getString(cursor.getColumnIndex("_file_name"));
		image = cursor.getString(cursor.getColumnIndex("_image"));
		downloadFileUrl = cursor.getString(cursor.getColumnIndex("_url"));
	}

	/**
	 * Matches the same object or an equal downloadFileUrl, and two null urls also match. A null
	 * task never matches.
	 */
	public boolean equalsTo(FileDownloadTask task) {
		boolean result = false;
		if (task != null) {
			if (this == task) {
				result = true;
			} else {
				result = TextUtils.equals(this.downloadFileUrl, task.downloadFileUrl);
			}
		}
		return result;
	}
}
