// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf;

/**
 * A colour point: for RGB, x, y and z are red, green and blue in 0..1.
 */
public class ColorPt {

    /**
     * Only three components are kept, so get(3) throws here, whereas PDFTron's ColorPt also has a
     * fourth component, w, for CMYK.
     */
    private final double[] c;

    public ColorPt(double x, double y, double z) {
        c = new double[]{x, y, z};
    }

    /** Component 0, 1 or 2. */
    public double get(int index) {
        return c[index];
    }

    @Override
    public String toString() {
        return "ColorPt[" + c[0] + ", " + c[1] + ", " + c[2] + "]";
    }
}
