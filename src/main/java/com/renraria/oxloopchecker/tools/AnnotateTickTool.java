/*
 * Places a green tick image stamp using the Stamper base class. MODE is created once, when the
 * class loads, and getToolMode returns that same mode each time.
 */
package com.renraria.oxloopchecker.tools;

import android.net.Uri;

import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.tools.Stamper;
import com.pdftron.pdf.tools.ToolManager;
import com.pdftron.pdf.utils.Utils;
import com.renraria.oxloopchecker.R;

public class AnnotateTickTool extends Stamper {

    public static ToolManager.ToolModeBase MODE = ToolManager.ToolMode.addNewMode(Annot.e_Stamp);

    public AnnotateTickTool(PDFViewCtrl ctrl) {
        super(ctrl);
    }

    @Override
    public ToolManager.ToolModeBase getToolMode() {
        return MODE;
    }

    @Override
    protected void addStamp() {
        // Copies the raw tick_green resource to a local PNG named Correct, then passes that file's
        // Uri to createImageStamp.
        createImageStamp(
                Uri.fromFile(Utils.copyResourceToLocal(mPdfViewCtrl.getContext(), R.raw.tick_green, "Correct", "png")), 0, null);
    }
}
