/*
 * URL span whose click passes tel: links to the standard URLSpan handling and does nothing for any
 * other URL.
 */
package com.teltano.loochadroid.circle.adapter.holder;

import android.text.style.URLSpan;
import android.view.View;

public class LinkSpan extends URLSpan {

	public LinkSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		String url = getURL();
		if (url.startsWith("tel:")) {
			super.onClick(widget);
		}
	}
}
