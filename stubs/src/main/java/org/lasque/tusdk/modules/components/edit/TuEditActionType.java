// Stand-in for TuSDK's TuEditActionType (photo-edit SDK, not served by any registry): the entries
// of the multi-image edit page.
package org.lasque.tusdk.modules.components.edit;

public enum TuEditActionType {
    TypeAdjust, TypeFilter, TypeEdit, TypeSkin, TypeSticker
}
