/*
 * Extends MediaView and declares nothing further, so its whole contract comes from MediaView.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.MediaView;

public interface PlainView extends MediaView {
	
}
