// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.tools.FreeTextCreate;
import com.pdftron.pdf.tools.Tool;
import com.pdftron.pdf.tools.ToolManager;

/**
 * The page view of the stand-in viewer. It draws no page: it holds the document and the
 * ToolManager and hands taps to the current tool.
 * <p>
 * A tap is given in page coordinates: {@link #tap(int, double, double)} taps page pageNumber at
 * (x, y) in PDF points (origin bottom-left). The Stamper tools place their stamp there; FreeTextCreate
 * tools open their inline text editor there, and {@link #tap(int, double, double, String)} also
 * types the text into that editor and commits it, which creates the free text. A touch on the view
 * itself (onTouchEvent) is a tap on page 1, the view's size standing for the page's.
 */
public class PDFViewCtrl extends FrameLayout {

    /** Work done while the document is locked, see docLock. */
    public interface LockRunnable {
        void run() throws Exception;
    }

    private PDFDoc mDoc;
    private ToolManager mToolManager;

    public PDFViewCtrl(Context context) {
        super(context);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoc(PDFDoc doc) {
        mDoc = doc;
        update();
    }

    public PDFDoc getDoc() {
        return mDoc;
    }

    public void setToolManager(ToolManager toolManager) {
        mToolManager = toolManager;
    }

    public ToolManager getToolManager() {
        return mToolManager;
    }

    public int getCurrentPage() {
        // Always page 1 in this stub, unlike the SDK's PDFViewCtrl, whose getCurrentPage returns
        // the number of the page the view is showing.
        return 1;
    }

    /** Redraws the view after the document changed. */
    public void update() {
        invalidate();
    }

    /** Closes the current tool: a free text still being typed is committed. */
    public void closeTool() {
        if (mToolManager != null && mToolManager.getTool() != null) {
            mToolManager.getTool().onClose();
        }
    }

    /** Runs job with the document write-locked. cancelThreads is accepted and ignored. */
    public void docLock(boolean cancelThreads, LockRunnable job) throws Exception {
        mDoc.lock();
        try {
            job.run();
        } finally {
            mDoc.unlock();
        }
    }

    /** Runs job with the document read-locked. */
    public void docLockRead(LockRunnable job) throws Exception {
        mDoc.lockRead();
        try {
            job.run();
        } finally {
            mDoc.unlockRead();
        }
    }

    /**
     * Taps page pageNumber at (x, y), in PDF points from the page's bottom-left corner, and hands
     * the tap to the current tool. Returns whether the tool used it.
     */
    public boolean tap(int pageNumber, double x, double y) {
        Tool tool = mToolManager == null ? null : mToolManager.getTool();
        return tool != null && tool.onTap(pageNumber, x, y);
    }

    /**
     * Taps as {@link #tap(int, double, double)}; when the current tool is a FreeTextCreate, text
     * is then typed into its inline editor and committed, which creates the free text (for the
     * app's AnnotateMarksTool: a mark). Returns whether an annotation was created (for other tools:
     * whether the tap was used).
     */
    public boolean tap(int pageNumber, double x, double y, String text) {
        Tool tool = mToolManager == null ? null : mToolManager.getTool();
        if (!tap(pageNumber, x, y)) {
            return false;
        }
        if (tool instanceof FreeTextCreate) {
            FreeTextCreate freeTextCreate = (FreeTextCreate) tool;
            freeTextCreate.setInlineText(text);
            return freeTextCreate.commitInlineText();
        }
        return true;
    }

    /** A touch on the view is a tap on page 1, the view standing for the whole page. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || mDoc == null) {
            return super.onTouchEvent(event);
        }
        performClick();
        try {
            Page page = mDoc.getPage(1);
            double scaleX = getWidth() > 0 ? page.getPageWidth() / getWidth() : 1;
            double scaleY = getHeight() > 0 ? page.getPageHeight() / getHeight() : 1;
            return tap(1, event.getX() * scaleX, page.getPageHeight() - event.getY() * scaleY);
        } catch (PDFNetException e) {
            return false;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
