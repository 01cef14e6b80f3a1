// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.tools;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.Rect;
import com.pdftron.pdf.annots.FreeText;
import com.pdftron.pdf.utils.Utils;

import org.json.JSONException;

/**
 * The free-text tool. A tap on the page opens an inline text box there (inlineTextEditing("")),
 * leaving mInlineEditText set. The text is committed by commitInlineText() (called by the text
 * box's Done action, by a second tap, by closing the tool, or by a test), which calls
 * createAnnot(text) with the document locked and, when that left an annotation in mAnnot, tells
 * the listeners. Blank text creates nothing.
 * <p>
 * A test can do it in one step with PDFViewCtrl.tap(page, x, y, text), or with
 * PDFViewCtrl.tap(page, x, y), then setInlineText(text) (or typing into
 * mInlineEditText.getEditText()) and commitInlineText().
 */
public class FreeTextCreate extends Tool {

    /** Height, in points, of a new free text; its width follows the text's length. */
    public static final double TEXT_HEIGHT = 20;

    protected boolean mFreeTextInlineToggleEnabled = true;
    protected InlineEditText mInlineEditText;

    private int mTapPage;
    private double mTapX;
    private double mTapY;

    public FreeTextCreate(PDFViewCtrl ctrl) {
        super(ctrl);
    }

    @Override
    public ToolManager.ToolModeBase getToolMode() {
        return ToolManager.ToolMode.TEXT_CREATE;
    }

    /** Opens the text box at the tap point; a tap while one is open commits that one instead. */
    @Override
    public boolean onTap(int pageNumber, double x, double y) {
        if (mInlineEditText != null) {
            commitInlineText();
            return true;
        }
        mTapPage = pageNumber;
        mTapX = x;
        mTapY = y;
        inlineTextEditing("");
        return true;
    }

    /** Opens the inline text box holding text. */
    protected void inlineTextEditing(String text) {
        mInlineEditText = new InlineEditText(mPdfViewCtrl, this::commitInlineText);
        mInlineEditText.setContents(text);
    }

    /** The open text box, or null. */
    public InlineEditText getInlineEditText() {
        return mInlineEditText;
    }

    /** Puts text in the open text box (as if typed); nothing happens when none is open. */
    public void setInlineText(String text) {
        if (mInlineEditText != null) {
            mInlineEditText.setContents(text);
        }
    }

    /**
     * Closes the open text box and creates the free text from its text. Returns whether an
     * annotation was created.
     */
    public boolean commitInlineText() {
        if (mInlineEditText == null) {
            return false;
        }
        String text = mInlineEditText.getContents();
        mInlineEditText.close();
        mInlineEditText = null;
        PDFDoc doc = mPdfViewCtrl.getDoc();
        if (text.trim().isEmpty() || doc == null) {
            return false;
        }
        mAnnot = null;
        boolean locked = false;
        try {
            doc.lock();
            locked = true;
            createAnnot(text);
        } catch (PDFNetException | JSONException e) {
            raiseAnnotationNotAddedEvent(e.getMessage());
            return false;
        } finally {
            if (locked) {
                Utils.unlockQuietly(doc);
            }
        }
        if (mAnnot == null) {
            return false;
        }
        mPdfViewCtrl.update();
        raiseAnnotationAddedEvent(mAnnot, mAnnotPageNum);
        return true;
    }

    /**
     * Creates the free text (contents = text) on the tapped page, its top-left corner at the tap
     * point, and leaves it in mAnnot.
     */
    protected void createAnnot(String contents) throws PDFNetException, JSONException {
        PDFDoc doc = mPdfViewCtrl.getDoc();
        Page page = doc.getPage(mTapPage);
        // The width is a fixed 10 points plus 7 per character, so "Hello" gives 45 and the rect
        // (mTapX, mTapY - 20, mTapX + 45, mTapY). The SDK instead fits the box to the typed text
        // as laid out in its font.
        double width = 10 + 7 * contents.length();
        FreeText freeText = FreeText.create(doc, new Rect(mTapX, mTapY - TEXT_HEIGHT, mTapX + width, mTapY));
        freeText.setContents(contents);
        page.annotPushBack(freeText);
        freeText.refreshAppearance();
        mAnnot = freeText;
        mAnnotPageNum = mTapPage;
    }

    /** Commits the text still being typed. */
    @Override
    public void onClose() {
        commitInlineText();
    }
}
