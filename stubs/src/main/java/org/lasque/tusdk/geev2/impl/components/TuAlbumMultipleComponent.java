// Stand-in for TuSDK's geev2 TuAlbumMultipleComponent (photo-edit SDK, not served by any registry):
// shows the album list over the activity and hands the confirmed images to the delegate.
package org.lasque.tusdk.geev2.impl.components;

import android.app.Activity;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.geev2.impl.components.album.TuAlbumMultipleListFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

import java.util.List;

public class TuAlbumMultipleComponent extends TuSdkComponent {
    private TuAlbumMultipleComponentOption componentOption;

    public TuAlbumMultipleComponent(Activity activity) {
        super(activity);
    }

    public TuAlbumMultipleComponentOption componentOption() {
        if (componentOption == null) {
            componentOption = new TuAlbumMultipleComponentOption();
        }
        return componentOption;
    }

    @Override
    public void showComponent() {
        TuAlbumMultipleListFragment fragment = componentOption().albumListOption().fragment();
        fragment.setDelegate(new TuAlbumMultipleListFragment.TuAlbumMultipleListFragmentDelegate() {
            @Override
            public void onTuAlbumMultipleListSelected(TuAlbumMultipleListFragment fragment, List<ImageSqlInfo> images) {
                TuSdkResult result = new TuSdkResult();
                result.images = images;
                notifyComponentFinished(result, null, fragment);
            }
        });
        presentModalNavigationActivity(fragment, true);
    }
}
