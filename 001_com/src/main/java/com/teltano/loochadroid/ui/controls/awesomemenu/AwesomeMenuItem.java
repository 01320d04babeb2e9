/*
 * An image button used as one menu entry, adding only an animating flag. AwesomeMenu's collapse
 * reads the flag and attaches its margin-updating listener only while it is false.
 */
package com.teltano.loochadroid.ui.controls.awesomemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AwesomeMenuItem extends ImageButton
{
	private boolean animating = false;
    public AwesomeMenuItem(Context paramContext)
    {
        super(paramContext);
    }

    public AwesomeMenuItem(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
    }

    public AwesomeMenuItem(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
    }
    
    public boolean isAnimating() {
		return animating;
	}

	public void setAnimating(boolean animating) {
		this.animating = animating;
	}
	

}
