package com.teltano.loochadroid.campuscloud.appui;

/** Holds the classify name interface that CacheLargeClassify implements; the subscribe screen itself has no source. */
public class ActCampusSubcribe {

	public interface ClassifyNameProvider {
		String getName();
	}
}
