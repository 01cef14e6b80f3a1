// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.annots;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Rect;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;

import java.util.Calendar;

/**
 * A rubber stamp annotation (PDFBox PDAnnotationRubberStamp), as the Stamper tool places it.
 * create() makes one that is on no page yet: Page.annotPushBack puts it on one.
 */
public class Stamp extends Annot {

    public Stamp(PDAnnotation annotation) {
        super(annotation);
    }

    public static Stamp create(PDFDoc doc, Rect pos) throws PDFNetException {
        if (doc == null || pos == null) {
            throw new PDFNetException("Stamp.create needs a document and a rectangle");
        }
        PDAnnotationRubberStamp stamp = new PDAnnotationRubberStamp();
        stamp.setCreationDate(Calendar.getInstance());
        stamp.setModifiedDate(Calendar.getInstance());
        Stamp result = new Stamp(stamp);
        result.setRect(pos);
        return result;
    }
}
