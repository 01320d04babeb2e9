// Stand-in for TuSDK's ImageSqlInfo (photo-edit SDK, not served by any registry): one image of the
// media store.
package org.lasque.tusdk.core.utils.sqllite;

public class ImageSqlInfo {
    public String path;
}
