// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.controls;

/**
 * The stand-in viewer has no thumbnails view: this only holds the filter modes the viewer
 * configuration names.
 */
public class ThumbnailsViewFragment {

    public enum FilterModes {
        ANNOTATED, BOOKMARKED
    }
}
