/*
 * Reuses the gift store but swaps in a control that turns on commodity requesting once its views
 * are built. Everything else, including how the condition is loaded, comes from
 * ActCampusCommdityGift.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.ui.controls.CommdityControlGift;

@ActivityConfig(needLogin = true)
public class ActCampusCommdityGiftPick extends ActCampusCommdityGift {

	@Override
	protected CommdityControlGift createCommodityControl() {
		return new CommdityControlGiftPick(this);
	}

	private static class CommdityControlGiftPick extends CommdityControlGift{

		public CommdityControlGiftPick(Context context) {
			super(context);
		}

		public CommdityControlGiftPick(Context context, AttributeSet attributeSet) {
			super(context, attributeSet);
		}

		@Override
		public void initView(Context context) {
			super.initView(context);
			// Set after super.initView, so it applies once the base view setup is complete.
			setRequestCommodity(true);
		}
	}
}
