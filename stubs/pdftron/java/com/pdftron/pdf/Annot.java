// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.annots.FreeText;
import com.pdftron.pdf.annots.Stamp;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.util.Arrays;

/**
 * A PDF annotation, backed by a PDFBox PDAnnotation. Everything is read from and written to the
 * annotation's own dictionary, so it survives save() and reopening. Custom data (setCustomData)
 * is kept in a sub-dictionary of that dictionary under the key {@link #CUSTOM_DATA_KEY}. Two Annot
 * objects are equal when they stand for the same annotation dictionary.
 */
public class Annot {

    /** The key, in the annotation dictionary, of the dictionary that holds the custom data. */
    public static final String CUSTOM_DATA_KEY = "StandInCustomData";

    /** Types, numbered as the PDF specification lists the annotation subtypes. */
    public static final int e_Unknown = -1;
    public static final int e_Text = 0;
    public static final int e_FreeText = 2;
    public static final int e_Stamp = 12;

    private static final String[] SUBTYPES = {"Text", "Link", "FreeText", "Line", "Square", "Circle",
            "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret",
            "Ink", "Popup", "FileAttachment", "Sound", "Movie", "Widget", "Screen", "PrinterMark",
            "TrapNet", "Watermark", "3D"};

    private static final COSName CUSTOM_DATA = COSName.getPDFName(CUSTOM_DATA_KEY);

    protected final PDAnnotation mAnnotation;

    protected Annot(PDAnnotation annotation) {
        mAnnotation = annotation;
    }

    /** Wraps a PDFBox annotation in the stand-in class that matches its subtype. */
    static Annot wrap(PDAnnotation annotation) {
        String subtype = annotation.getSubtype();
        if ("FreeText".equals(subtype)) {
            return new FreeText(annotation);
        } else if ("Stamp".equals(subtype)) {
            return new Stamp(annotation);
        }
        return new Annot(annotation);
    }

    /** The PDFBox annotation behind this one. */
    public PDAnnotation getPDAnnotation() {
        return mAnnotation;
    }

    public int getType() throws PDFNetException {
        return Arrays.asList(SUBTYPES).indexOf(mAnnotation.getSubtype());
    }

    /** The annotation's text (its /Contents), or "" when it has none. */
    public String getContents() throws PDFNetException {
        String contents = mAnnotation.getContents();
        return contents == null ? "" : contents;
    }

    public void setContents(String contents) throws PDFNetException {
        mAnnotation.setContents(contents);
    }

    /** The value stored under key by setCustomData, or "" when there is none. */
    public String getCustomData(String key) throws PDFNetException {
        COSBase data = mAnnotation.getCOSObject().getDictionaryObject(CUSTOM_DATA);
        if (data instanceof COSDictionary) {
            String value = ((COSDictionary) data).getString(key);
            return value == null ? "" : value;
        }
        return "";
    }

    /** Stores value under key in the annotation's custom data; null removes the key. */
    public void setCustomData(String key, String value) throws PDFNetException {
        COSDictionary annot = mAnnotation.getCOSObject();
        COSBase data = annot.getDictionaryObject(CUSTOM_DATA);
        COSDictionary dict = data instanceof COSDictionary ? (COSDictionary) data : new COSDictionary();
        if (value == null) {
            dict.removeItem(COSName.getPDFName(key));
        } else {
            dict.setString(key, value);
        }
        annot.setItem(CUSTOM_DATA, dict);
    }

    public void deleteCustomData(String key) throws PDFNetException {
        setCustomData(key, null);
    }

    public Rect getRect() throws PDFNetException {
        return Rect.from(mAnnotation.getRectangle());
    }

    public void setRect(Rect rect) throws PDFNetException {
        mAnnotation.setRectangle(rect.toPDRectangle());
    }

    /** Sets the annotation's colour (/C) to an RGB colour. */
    public void setColor(ColorPt color) throws PDFNetException {
        mAnnotation.setColor(new PDColor(new float[]{(float) color.get(0), (float) color.get(1),
                (float) color.get(2)}, PDDeviceRGB.INSTANCE));
    }

    /** The annotation's RGB colour (/C), or null when it has none or it is not RGB. */
    public ColorPt getColor() throws PDFNetException {
        PDColor color = mAnnotation.getColor();
        if (color == null || color.getComponents().length != 3) {
            return null;
        }
        float[] c = color.getComponents();
        return new ColorPt(c[0], c[1], c[2]);
    }

    /**
     * Drawing an appearance is a renderer's job; this stand-in has none, so the annotation keeps
     * whatever appearance it has (none for the ones it creates).
     */
    public void refreshAppearance() throws PDFNetException {
    }

    public boolean isValid() {
        return mAnnotation != null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Annot && ((Annot) o).mAnnotation.getCOSObject() == mAnnotation.getCOSObject();
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(mAnnotation.getCOSObject());
    }

    @Override
    public String toString() {
        return "Annot[" + mAnnotation.getSubtype() + ", " + mAnnotation.getContents() + "]";
    }
}
