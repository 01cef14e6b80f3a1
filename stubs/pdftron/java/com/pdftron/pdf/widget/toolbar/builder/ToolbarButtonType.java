// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.widget.toolbar.builder;

/**
 * The kinds of annotation toolbar buttons; CUSTOM is a button the app defines.
 */
public enum ToolbarButtonType {
    CUSTOM, INK, FREE_TEXT, PAN, CIRCLE, SQUARE, ERASER, ARROW, UNDO, REDO
}
