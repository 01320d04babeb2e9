package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncFiles extends CollectionBase<SyncFile> {
	private static final long serialVersionUID = 1L;

	public List<SyncFile> syncFiles = new ArrayList<SyncFile>();

	public void addSyncFile(SyncFile file) {
		syncFiles.add(file);
	}

	@Override
	public List<SyncFile> getList() {
		return syncFiles;
	}
}
