// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.tools;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The menu shown over an annotation: a list of entries (see ToolManager.showQuickMenu).
 */
public class QuickMenu {

    private final List<QuickMenuItem> mItems = new ArrayList<>();

    /**
     * The context is ignored: this stub only keeps a list of entries and draws nothing, whereas
     * the SDK's QuickMenu uses the context to build the menu it shows on screen.
     */
    public QuickMenu(Context context) {
    }

    public void addMenuEntries(List<QuickMenuItem> items) {
        mItems.addAll(items);
    }

    /** Takes out every entry whose id is that of one of items. */
    public void removeMenuEntries(List<QuickMenuItem> items) {
        for (QuickMenuItem item : items) {
            mItems.removeIf(entry -> entry.getItemId() == item.getItemId());
        }
    }

    public List<QuickMenuItem> getMenuItems() {
        return Collections.unmodifiableList(mItems);
    }
}
