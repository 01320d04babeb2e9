// Stand-in for TuSDK's TuSdkNavigatorBar (photo-edit SDK, not served by any registry): the edit
// pages' title bar; only its button type is used.
package org.lasque.tusdk.core.view.widget;

public class TuSdkNavigatorBar {

    public interface NavigatorBarButtonInterface {
    }
}
