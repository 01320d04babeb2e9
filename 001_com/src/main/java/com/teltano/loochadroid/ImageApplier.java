/*
 * Single-method callback that is handed an ImageView to act on.
 */
package com.teltano.loochadroid;

import android.widget.ImageView;

public interface ImageApplier {
	public void apply(ImageView imageView);
}
