// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.dialog;

/**
 * The stand-in viewer has no view-mode picker: this only holds the items the viewer
 * configuration names.
 */
public class ViewModePickerDialogFragment {

    public enum ViewModePickerItems {
        CONTINUOUS, SINGLE_PAGE, FACING, REFLOW, ROTATION
    }
}
