/*
 * Multi-select album component that supplies its own option object, is built through a static
 * factory that attaches the delegate, and presents modal fragments with the present and dismiss
 * animations held by ActivityObserver.
 */
package com.teltano.loochadroid.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import org.lasque.tusdk.core.activity.ActivityObserver;
import org.lasque.tusdk.geev2.impl.components.TuAlbumMultipleComponent;
import org.lasque.tusdk.geev2.impl.components.TuAlbumMultipleComponentOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class AlbumComponent extends TuAlbumMultipleComponent {
	public AlbumComponent(Activity activity) {
		super(activity);
	}
    AlbumComponentOption option;

	@Override
	public TuAlbumMultipleComponentOption componentOption() {
		// Created on first call and cached, so every later call returns the same option instance
		// and its settings.
		if(option==null){
			option=new AlbumComponentOption();
		}

		return option;
	}

    public static AlbumComponent create(Activity activity,TuSdkComponent.TuSdkComponentDelegate delegate){
        AlbumComponent component=new AlbumComponent(activity);
        component.setDelegate(delegate);
        return  component;
    }

    @Override
    public void presentModalNavigationActivity(Fragment fragment, boolean withAnim) {
        // The withAnim argument is ignored; the observer's present and dismiss animations are
        // always passed, with false as the last argument.
        this.presentModalNavigationActivity(fragment, ActivityObserver.ins.getAnimPresent(), ActivityObserver.ins.getAnimDismiss(),false);
    }
}
