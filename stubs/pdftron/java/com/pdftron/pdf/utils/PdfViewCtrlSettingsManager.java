// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Viewer settings, kept in the app's shared preferences.
 */
public final class PdfViewCtrlSettingsManager {

    private static final String PREFS = "pdf_viewer_settings";
    private static final String KEY_SHOW_SCROLLBAR = "show_scrollbar";

    private PdfViewCtrlSettingsManager() {
    }

    public static void setShowScrollbarOption(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_SCROLLBAR, show).apply();
    }

    public static boolean getShowScrollbarOption(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_SCROLLBAR, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
