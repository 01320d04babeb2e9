/*
 * Keeps the platform handling for tel: links and opens every other URL in the app's web page with
 * an empty title.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.text.style.URLSpan;
import android.view.View;

import com.teltano.loochadroid.util.LoochaNavigation;

public class LinkSpan extends URLSpan {
	
	public LinkSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		String url = getURL();
		if(url.startsWith("tel:")){
			super.onClick(widget);
		}else {
			LoochaNavigation.openWebPage(widget.getContext(), "", url);
		}
	}

}
