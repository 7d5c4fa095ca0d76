/*
 * A static helper only; the private constructor stops instances.
 */
package com.fyber.fairbid.internal;

import android.widget.PopupWindow;

/** Sets a popup window's window type. */
public final class PopupWindowCompatLayoutType {
    private PopupWindowCompatLayoutType() {
    }

    public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
        // A null popup is skipped without throwing.
        if (popupWindow != null) {
            popupWindow.setWindowLayoutType(layoutType);
        }
    }
}
