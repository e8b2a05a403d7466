package com.milelix.recovery.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog shown on the kiosk hides the navigation bar: its window is first made unfocusable, so
 * that showing it does not bring the bar back, and becomes focusable again once the bar is hidden.
 */
public class DialogUtil {

    /**
     * Call this before showing the dialog, then call clearFocusNotAle afterwards. Until then the
     * window takes no input focus.
     */
    public static void hideNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * A null window is ignored here, as in hideNavigationBar.
     */
    public static void clearFocusNotAle(Window window) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
