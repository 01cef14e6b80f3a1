// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.tools;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pdftron.pdf.PDFViewCtrl;

/**
 * The text box a free-text tool opens on the page: a one-line EditText laid over the PDFViewCtrl.
 * The keyboard's Done action runs onDone (the tool commits the text).
 */
public class InlineEditText {

    private final PDFViewCtrl mCtrl;
    private final EditText mEditText;

    public InlineEditText(PDFViewCtrl ctrl, Runnable onDone) {
        mCtrl = ctrl;
        mEditText = new EditText(ctrl.getContext());
        mEditText.setSingleLine(true);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            onDone.run();
            return true;
        });
        ctrl.addView(mEditText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mEditText.requestFocus();
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getContents() {
        return mEditText.getText().toString();
    }

    public void setContents(String text) {
        mEditText.setText(text);
    }

    /** Takes the text box off the page. */
    public void close() {
        mCtrl.removeView(mEditText);
    }
}
