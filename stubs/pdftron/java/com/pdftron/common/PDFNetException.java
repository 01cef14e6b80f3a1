// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.common;

/**
 * The checked exception every document method of the stand-in throws. I/O failures of the PDF
 * library underneath (PDFBox) are wrapped in it.
 */
public class PDFNetException extends Exception {

    private static final long serialVersionUID = 1L;

    public PDFNetException(String message) {
        super(message);
    }

    public PDFNetException(String message, Throwable cause) {
        super(message, cause);
    }

    public PDFNetException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
