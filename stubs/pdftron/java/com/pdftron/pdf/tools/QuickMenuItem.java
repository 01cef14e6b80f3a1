// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.tools;

import android.content.Context;

/**
 * An entry of a QuickMenu: an id and the row it shows in.
 */
public class QuickMenuItem {

    public static final int FIRST_ROW_MENU = 0;
    public static final int SECOND_ROW_MENU = 1;
    public static final int OVERFLOW_ROW_MENU = 2;

    private final int mItemId;
    private final int mDisplayMode;

    /**
     * The context is ignored and the entry keeps only its id and display mode, with no title or
     * icon, unlike the SDK's QuickMenuItem, which is a full menu item built with the context.
     */
    public QuickMenuItem(Context context, int itemId, int displayMode) {
        mItemId = itemId;
        mDisplayMode = displayMode;
    }

    public int getItemId() {
        return mItemId;
    }

    public int getDisplayMode() {
        return mDisplayMode;
    }
}
