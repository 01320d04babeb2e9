/*
 * Base FragmentActivity offering three overridable hooks, transFragment, setCurStep and
 * onStepClick, each with an empty body here.
 */
package com.zalvilio.xjhui.noactivity.Fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class GDBaseFragmentActivity extends FragmentActivity {
	
	public void transFragment(Bundle data){};
	public void setCurStep(int step){};
	public void onStepClick(int step){};

}
