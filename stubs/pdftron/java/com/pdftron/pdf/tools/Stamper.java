// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.tools;

import android.net.Uri;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.Rect;
import com.pdftron.pdf.annots.Stamp;
import com.pdftron.pdf.utils.Utils;

/**
 * The stamp tool. A tap on the page calls addStamp(), which subclasses override; an image stamp
 * made there by createImageStamp is a rubber stamp annotation of STAMP_SIZE points square centred
 * on the tap point, whose contents are the image file's name (for example "Correct.png"). The
 * image itself is not drawn into the PDF (no appearance).
 */
public class Stamper extends Tool {

    /** Width and height, in points, of a stamp. */
    public static final double STAMP_SIZE = 40;

    private int mTapPage;
    private double mTapX;
    private double mTapY;

    public Stamper(PDFViewCtrl ctrl) {
        super(ctrl);
    }

    @Override
    public ToolManager.ToolModeBase getToolMode() {
        return ToolManager.ToolMode.STAMPER;
    }

    @Override
    public boolean onTap(int pageNumber, double x, double y) {
        mTapPage = pageNumber;
        mTapX = x;
        mTapY = y;
        addStamp();
        return true;
    }

    /** Places the stamp at the tap point. This stand-in has no image picker: nothing happens. */
    protected void addStamp() {
    }

    /**
     * Puts the image at uri as a stamp at the last tap point and tells the listeners. The rotation
     * and filePath are accepted and not used. Returns whether the stamp was added.
     */
    protected boolean createImageStamp(Uri uri, int imageRotation, String filePath) {
        PDFDoc doc = mPdfViewCtrl.getDoc();
        if (doc == null || mTapPage < 1) {
            return false;
        }
        Stamp stamp;
        boolean locked = false;
        try {
            doc.lock();
            locked = true;
            Page page = doc.getPage(mTapPage);
            double half = STAMP_SIZE / 2;
            stamp = Stamp.create(doc, new Rect(mTapX - half, mTapY - half, mTapX + half, mTapY + half));
            stamp.setContents(uri == null ? "" : uri.getLastPathSegment());
            page.annotPushBack(stamp);
            stamp.refreshAppearance();
        } catch (PDFNetException e) {
            raiseAnnotationNotAddedEvent(e.getMessage());
            return false;
        } finally {
            if (locked) {
                Utils.unlockQuietly(doc);
            }
        }
        mAnnot = stamp;
        mAnnotPageNum = mTapPage;
        mPdfViewCtrl.update();
        raiseAnnotationAddedEvent(stamp, mTapPage);
        return true;
    }
}
