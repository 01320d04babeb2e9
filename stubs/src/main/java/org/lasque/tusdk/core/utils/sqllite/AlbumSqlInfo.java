// Stand-in for TuSDK's AlbumSqlInfo (photo-edit SDK, not served by any registry): one album of the
// media store.
package org.lasque.tusdk.core.utils.sqllite;

public class AlbumSqlInfo {
    public String title;
}
