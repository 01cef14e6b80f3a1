// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.tools;

import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFViewCtrl;

/**
 * A tool of the stand-in viewer: the ToolManager's current tool gets the taps on the page
 * (PDFViewCtrl.tap). Subclasses are built by ToolManager.createTool through their (PDFViewCtrl)
 * constructor.
 */
public abstract class Tool {

    protected PDFViewCtrl mPdfViewCtrl;
    /** The annotation the tool last created. */
    protected Annot mAnnot;
    /** The page (from 1) of mAnnot. */
    protected int mAnnotPageNum;

    private boolean mForceSameNextToolMode;

    public Tool(PDFViewCtrl ctrl) {
        mPdfViewCtrl = ctrl;
    }

    public abstract ToolManager.ToolModeBase getToolMode();

    /** Whether the tool stays current after it created an annotation. */
    public boolean isForceSameNextToolMode() {
        return mForceSameNextToolMode;
    }

    public void setForceSameNextToolMode(boolean force) {
        mForceSameNextToolMode = force;
    }

    /** The annotation the tool last created, or null. */
    public Annot getAnnot() {
        return mAnnot;
    }

    /** A tap at (x, y), in PDF points, on page pageNumber. Returns whether the tool used it. */
    public boolean onTap(int pageNumber, double x, double y) {
        return false;
    }

    /** Called when the tool stops being current (or the viewer closes it). */
    public void onClose() {
    }

    protected ToolManager getToolManager() {
        return mPdfViewCtrl.getToolManager();
    }

    /** Tells the ToolManager (and through it the listeners) that annot was added on pageNumber. */
    protected void raiseAnnotationAddedEvent(Annot annot, int pageNumber) {
        ToolManager toolManager = getToolManager();
        if (toolManager != null) {
            toolManager.onAnnotationAdded(this, annot, pageNumber);
        }
    }

    /** Tells the listeners that an annotation could not be added, and why. */
    protected void raiseAnnotationNotAddedEvent(String error) {
        ToolManager toolManager = getToolManager();
        if (toolManager != null) {
            toolManager.raiseAnnotationsCouldNotBeAdded(error);
        }
    }
}
