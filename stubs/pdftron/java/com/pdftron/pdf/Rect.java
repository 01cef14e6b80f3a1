// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * A rectangle in PDF page coordinates (points, origin at the bottom-left of the page). The corners
 * may be given in any order.
 */
public class Rect {

    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;

    public Rect(double x1, double y1, double x2, double y2) {
        // The corners are sorted here, so x1 <= x2 and y1 <= y2 always hold, unlike the SDK's
        // Rect, which keeps the corners as given until normalize() is called.
        this.x1 = Math.min(x1, x2);
        this.y1 = Math.min(y1, y2);
        this.x2 = Math.max(x1, x2);
        this.y2 = Math.max(y1, y2);
    }

    static Rect from(PDRectangle r) {
        return r == null ? new Rect(0, 0, 0, 0)
                : new Rect(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
    }

    PDRectangle toPDRectangle() {
        return new PDRectangle((float) x1, (float) y1, (float) getWidth(), (float) getHeight());
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public double getWidth() {
        return x2 - x1;
    }

    public double getHeight() {
        return y2 - y1;
    }

    public boolean contains(double x, double y) {
        return x >= x1 && x <= x2 && y >= y1 && y <= y2;
    }

    @Override
    public String toString() {
        return "Rect[" + x1 + ", " + y1 + ", " + x2 + ", " + y2 + "]";
    }
}
