// Stand-in for Intercom's preview position (a support chat service whose served versions have
// another API).
package io.intercom.android.sdk.preview;

public enum IntercomPreviewPosition {
    BOTTOM_RIGHT
}
