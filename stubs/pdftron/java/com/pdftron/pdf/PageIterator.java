// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the pages of a PDFDoc in order.
 */
public class PageIterator implements Iterator<Page> {

    private final PDFDoc mDoc;
    private int mNext;

    PageIterator(PDFDoc doc, int firstPage) {
        mDoc = doc;
        mNext = firstPage;
    }

    @Override
    public boolean hasNext() {
        return mNext <= mDoc.getPDDocument().getNumberOfPages();
    }

    @Override
    public Page next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int index = mNext++;
        return new Page(mDoc, mDoc.getPDDocument().getPage(index - 1), index);
    }
}
