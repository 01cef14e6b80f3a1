/*
 * Creates free-text annotations for entering marks. Each annotation whose text is numeric also
 * gets that text stored under the custom data key MARKS. The tool stays in its own mode after each
 * annotation, and inline editing accepts only digits, '.' and '-'.
 */
package com.renraria.oxloopchecker.tools;

import android.text.method.DigitsKeyListener;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.tools.FreeTextCreate;
import com.pdftron.pdf.tools.ToolManager;

import org.json.JSONException;

public class AnnotateMarksTool extends FreeTextCreate {

    public static ToolManager.ToolModeBase TMODE=ToolManager.ToolMode.addNewMode(0);
    public AnnotateMarksTool(PDFViewCtrl ctrl) {
        super(ctrl);
        mFreeTextInlineToggleEnabled = false;

    }

    @Override
    public boolean isForceSameNextToolMode() {
        return true;
    }

    @Override
    public ToolManager.ToolModeBase getToolMode() {
        return TMODE;
    }

    /**
     * The MARKS tag is added only when the text parses with Double.parseDouble. For example, "3."
     * parses as 3.0 and is stored as "3.", while "-" or "1.2.3" can be typed but is rejected, and
     * the annotation gets no MARKS tag.
     */
    @Override
    protected void createAnnot(String inputText) throws PDFNetException, JSONException {
        super.createAnnot(inputText);
        if(mAnnot!=null){
            if(isNumeric(inputText)) {
                mAnnot.setCustomData("MARKS", inputText);
            }
        }
    }

    public boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch(NumberFormatException e){
            return false;
        }
    }

    @Override
    protected void inlineTextEditing(String text) {
        super.inlineTextEditing(text);
        // This runs after the superclass call, so the digits-only listener is the one left on the
        // edit field.
        DigitsKeyListener numDigitsKeyListener=DigitsKeyListener.getInstance("1234567890.-");
        mInlineEditText.getEditText().setKeyListener(numDigitsKeyListener);
    }
}
