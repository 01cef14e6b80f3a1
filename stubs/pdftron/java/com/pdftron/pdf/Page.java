// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.IOException;
import java.util.List;

/**
 * One page of a PDFDoc (a PDFBox PDPage). getIndex() is its page number, counted from 1. The
 * annotations are read from the page's /Annots array each time, so they are always current.
 */
public class Page {

    private final PDFDoc mDoc;
    private final PDPage mPage;
    private final int mIndex;

    Page(PDFDoc doc, PDPage page, int index) {
        mDoc = doc;
        mPage = page;
        mIndex = index;
    }

    public PDPage getPDPage() {
        return mPage;
    }

    public PDFDoc getDoc() {
        return mDoc;
    }

    public int getIndex() throws PDFNetException {
        return mIndex;
    }

    public double getPageWidth() throws PDFNetException {
        return pageBox().getWidth();
    }

    public double getPageHeight() throws PDFNetException {
        return pageBox().getHeight();
    }

    public int getNumAnnots() throws PDFNetException {
        return annotations().size();
    }

    /** Annotation index (from 0) of this page. */
    public Annot getAnnot(int index) throws PDFNetException {
        List<PDAnnotation> annotations = annotations();
        if (index < 0 || index >= annotations.size()) {
            throw new PDFNetException("No annotation " + index + " on page " + mIndex);
        }
        return Annot.wrap(annotations.get(index));
    }

    /** Adds annot at the end of this page's annotations. */
    public void annotPushBack(Annot annot) throws PDFNetException {
        List<PDAnnotation> annotations = annotations();
        PDAnnotation annotation = annot.getPDAnnotation();
        annotation.setPage(mPage);
        annotations.add(annotation);
        mPage.setAnnotations(annotations);
    }

    /** Removes annot from this page; nothing happens when it is not on it. */
    public void annotRemove(Annot annot) throws PDFNetException {
        List<PDAnnotation> annotations = annotations();
        for (int i = 0; i < annotations.size(); i++) {
            if (annotations.get(i).getCOSObject() == annot.getPDAnnotation().getCOSObject()) {
                annotations.remove(i);
                mPage.setAnnotations(annotations);
                return;
            }
        }
    }

    private List<PDAnnotation> annotations() throws PDFNetException {
        try {
            return mPage.getAnnotations();
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    private PDRectangle pageBox() {
        PDRectangle box = mPage.getCropBox();
        return box == null ? PDRectangle.LETTER : box;
    }
}
