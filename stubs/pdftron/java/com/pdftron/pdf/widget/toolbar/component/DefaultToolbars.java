// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.widget.toolbar.component;

/**
 * Ids of the built-in toolbar buttons.
 */
public final class DefaultToolbars {

    private DefaultToolbars() {
    }

    public enum ButtonId {
        INK, FREE_TEXT, PERIMETER, CIRCLE, SQUARE, ERASER, ARROW, UNDO, REDO;

        /** The button's id: 100 and up, apart from the app's own ids. */
        public int value() {
            return 100 + ordinal();
        }
    }
}
