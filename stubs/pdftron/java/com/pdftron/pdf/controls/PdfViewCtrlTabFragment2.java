// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.controls;

import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.tools.ToolManager;

/**
 * The open document of the stand-in viewer (a plain holder, not a fragment here): its PDFDoc, the
 * PDFViewCtrl showing it and that view's ToolManager.
 */
public class PdfViewCtrlTabFragment2 {

    private final String mTabTag;
    private final PDFViewCtrl mPdfViewCtrl;
    private final PDFDoc mPdfDoc;
    private final ToolManager mToolManager;

    public PdfViewCtrlTabFragment2(String tabTag, PDFViewCtrl pdfViewCtrl, PDFDoc pdfDoc, ToolManager toolManager) {
        mTabTag = tabTag;
        mPdfViewCtrl = pdfViewCtrl;
        mPdfDoc = pdfDoc;
        mToolManager = toolManager;
    }

    public String getTabTag() {
        return mTabTag;
    }

    public PDFViewCtrl getPDFViewCtrl() {
        return mPdfViewCtrl;
    }

    public PDFDoc getPdfDoc() {
        return mPdfDoc;
    }

    public ToolManager getToolManager() {
        return mToolManager;
    }

    public void addQuickMenuListener(ToolManager.QuickMenuListener listener) {
        mToolManager.addQuickMenuListener(listener);
    }
}
