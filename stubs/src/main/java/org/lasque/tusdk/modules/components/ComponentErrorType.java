// Stand-in for TuSDK's ComponentErrorType (photo-edit SDK, not served by any registry).
package org.lasque.tusdk.modules.components;

public enum ComponentErrorType {
    /** The SDK's temporary folder cannot be written. */
    TypeStorageUnavailable
}
