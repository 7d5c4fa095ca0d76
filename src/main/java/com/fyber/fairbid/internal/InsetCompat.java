package com.fyber.fairbid.internal;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/** The window's cutout mode and a view's system insets, on the API levels that have them. */
public final class InsetCompat {
    private InsetCompat() {
    }

    /** Whether the window draws into the short-edge display cutout. */
    public static boolean isLayoutInDisplayCutoutShortEdges(Window window) {
        // The cutout mode exists from API 28 (P); checking the version first keeps older devices
        // from reading it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window != null
                && window.getAttributes().layoutInDisplayCutoutMode
                == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public static int getTopInset(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        // Zero while the view is not attached to a window, when there are no root insets.
        return insets == null ? 0 : insets.getSystemWindowInsetTop();
    }

    public static int getBottomInset(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        return insets == null ? 0 : insets.getSystemWindowInsetBottom();
    }
}
