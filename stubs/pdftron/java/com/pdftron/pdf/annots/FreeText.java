// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.annots;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Rect;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;

import java.util.Calendar;

/**
 * A FreeText annotation (PDFBox PDAnnotationMarkup with subtype FreeText). create() makes one that
 * is on no page yet: Page.annotPushBack puts it on one.
 */
public class FreeText extends Annot {

    /** The default appearance string given to new free texts: Helvetica 12, black. */
    public static final String DEFAULT_APPEARANCE = "/Helv 12 Tf 0 g";

    public FreeText(PDAnnotation annotation) {
        super(annotation);
    }

    public static FreeText create(PDFDoc doc, Rect pos) throws PDFNetException {
        if (doc == null || pos == null) {
            throw new PDFNetException("FreeText.create needs a document and a rectangle");
        }
        PDAnnotationMarkup markup = new PDAnnotationMarkup();
        markup.getCOSObject().setName(COSName.SUBTYPE, PDAnnotationMarkup.SUB_TYPE_FREETEXT);
        markup.setDefaultAppearance(DEFAULT_APPEARANCE);
        markup.setCreationDate(Calendar.getInstance());
        markup.setModifiedDate(Calendar.getInstance());
        FreeText freeText = new FreeText(markup);
        freeText.setRect(pos);
        return freeText;
    }

    /** 0 left, 1 centred, 2 right (/Q). */
    public void setQuaddingFormat(int format) throws PDFNetException {
        markup().setQ(format);
    }

    public int getQuaddingFormat() throws PDFNetException {
        return markup().getQ();
    }

    private PDAnnotationMarkup markup() {
        return mAnnotation instanceof PDAnnotationMarkup ? (PDAnnotationMarkup) mAnnotation
                : new PDAnnotationMarkup(mAnnotation.getCOSObject());
    }
}
