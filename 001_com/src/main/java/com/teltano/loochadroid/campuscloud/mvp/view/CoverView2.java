/*
 * Extends WebContentView with a setter for a cover URL string and another for a CoverInfo object.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.CoverInfo;

public interface CoverView2 extends WebContentView {

    public void setCoverUrl(String url);

    public void setCover(CoverInfo coverInfo);
}
