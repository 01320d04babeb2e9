// Stand-in for TuSDK's geev2 TuAlbumMultipleListOption (photo-edit SDK, not served by any registry).
package org.lasque.tusdk.geev2.impl.components.album;

import org.lasque.tusdk.modules.components.TuSdkComponentOption;

public class TuAlbumMultipleListOption extends TuSdkComponentOption<TuAlbumMultipleListFragment> {
    private String skipAlbumName;
    private int maxSelection = 1;

    public TuAlbumMultipleListOption() {
        super(TuAlbumMultipleListFragment.class);
    }

    /** The album the list opens on. */
    public void setSkipAlbumName(String name) {
        skipAlbumName = name;
    }

    public void setMaxSelection(int max) {
        maxSelection = max;
    }

    @Override
    protected void configure(TuAlbumMultipleListFragment fragment) {
        fragment.setSkipAlbumName(skipAlbumName);
        fragment.setMaxSelection(maxSelection);
    }
}
