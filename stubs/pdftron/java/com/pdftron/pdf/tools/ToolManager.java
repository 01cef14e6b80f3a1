// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.tools;

import android.content.Context;
import android.os.Bundle;

import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFViewCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the current tool of a PDFViewCtrl, builds tools by mode (the built-in ones and those
 * registered with addCustomizedTool), and tells its listeners about added annotations. After a
 * tool added an annotation the ToolManager goes back to the pan tool unless the tool's
 * isForceSameNextToolMode() is true.
 */
public class ToolManager {

    /** A tool's mode: what createTool builds a tool from. */
    public interface ToolModeBase {
        int getValue();
    }

    /** The built-in modes; addNewMode makes a new mode for a custom tool on each call. */
    public enum ToolMode implements ToolModeBase {
        PAN, STAMPER, TEXT_CREATE;

        private static int sNextValue = 1000;

        @Override
        public int getValue() {
            return ordinal();
        }

        /** A new mode, distinct from every other, for tools of annotation type annotType. */
        public static synchronized ToolModeBase addNewMode(int annotType) {
            return new CustomToolMode(sNextValue++, annotType);
        }
    }

    public interface AnnotationModificationListener {
        void onAnnotationsAdded(Map<Annot, Integer> annots);

        void onAnnotationsPreModify(Map<Annot, Integer> annots);

        void onAnnotationsModified(Map<Annot, Integer> annots, Bundle extra);

        void onAnnotationsPreRemove(Map<Annot, Integer> annots);

        void onAnnotationsRemoved(Map<Annot, Integer> annots);

        void onAnnotationsRemovedOnPage(int pageNum);

        void annotationsCouldNotBeAdded(String errorMessage);
    }

    public interface QuickMenuListener {
        boolean onQuickMenuClicked(QuickMenuItem menuItem);

        /** Return true to keep the quick menu from showing. */
        boolean onShowQuickMenu(QuickMenu quickMenu, Annot annot);

        void onQuickMenuShown();

        void onQuickMenuDismissed();
    }

    private static final class CustomToolMode implements ToolModeBase {
        private final int mValue;
        private final int mAnnotType;

        CustomToolMode(int value, int annotType) {
            mValue = value;
            mAnnotType = annotType;
        }

        @Override
        public int getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return "CustomToolMode[" + mValue + ", annot type " + mAnnotType + "]";
        }
    }

    /** The tool that does nothing with taps. */
    private static final class Pan extends Tool {
        Pan(PDFViewCtrl ctrl) {
            super(ctrl);
        }

        @Override
        public ToolModeBase getToolMode() {
            return ToolMode.PAN;
        }
    }

    private final PDFViewCtrl mPdfViewCtrl;
    private final Map<ToolModeBase, Class<? extends Tool>> mCustomTools = new HashMap<>();
    private final List<AnnotationModificationListener> mAnnotationListeners = new CopyOnWriteArrayList<>();
    private final List<QuickMenuListener> mQuickMenuListeners = new CopyOnWriteArrayList<>();
    private final UndoRedoManager mUndoRedoManager;
    private boolean mRealTimeAnnotEdit = true;
    private boolean mQuickMenuDisabled;
    private Tool mTool;

    /** A ToolManager for ctrl, which it sets as ctrl's ToolManager; the pan tool is current. */
    public ToolManager(PDFViewCtrl ctrl) {
        mPdfViewCtrl = ctrl;
        ctrl.setToolManager(this);
        mUndoRedoManager = new UndoRedoManager(this);
        mTool = new Pan(ctrl);
    }

    public PDFViewCtrl getPDFViewCtrl() {
        return mPdfViewCtrl;
    }

    public void addCustomizedTool(ToolModeBase mode, Class<? extends Tool> toolClass) {
        mCustomTools.put(mode, toolClass);
    }

    /**
     * A new tool for mode: a registered custom tool is built through its (PDFViewCtrl)
     * constructor. previousTool is accepted and not used.
     */
    public Tool createTool(ToolModeBase mode, Tool previousTool) {
        Class<? extends Tool> toolClass = mCustomTools.get(mode);
        if (toolClass != null) {
            try {
                return toolClass.getConstructor(PDFViewCtrl.class).newInstance(mPdfViewCtrl);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build the tool " + toolClass.getName(), e);
            }
        } else if (mode == ToolMode.PAN) {
            return new Pan(mPdfViewCtrl);
        } else if (mode == ToolMode.STAMPER) {
            return new Stamper(mPdfViewCtrl);
        } else if (mode == ToolMode.TEXT_CREATE) {
            return new FreeTextCreate(mPdfViewCtrl);
        }
        throw new IllegalArgumentException("No tool for the mode " + mode);
    }

    /** Makes tool the current tool; the previous one is closed. */
    public void setTool(Tool tool) {
        Tool previous = mTool;
        mTool = tool;
        if (previous != null && previous != tool) {
            previous.onClose();
        }
    }

    public Tool getTool() {
        return mTool;
    }

    /** The undo/redo manager (the name is spelt as the app calls it). */
    public UndoRedoManager getUndoRedoManger() {
        return mUndoRedoManager;
    }

    public void setRealTimeAnnotEdit(boolean realTimeAnnotEdit) {
        mRealTimeAnnotEdit = realTimeAnnotEdit;
    }

    public boolean isRealTimeAnnotEdit() {
        return mRealTimeAnnotEdit;
    }

    public void setDisableQuickMenu(boolean disabled) {
        mQuickMenuDisabled = disabled;
    }

    public boolean isQuickMenuDisabled() {
        return mQuickMenuDisabled;
    }

    public void addAnnotationModificationListener(AnnotationModificationListener listener) {
        if (!mAnnotationListeners.contains(listener)) {
            mAnnotationListeners.add(listener);
        }
    }

    public void removeAnnotationModificationListener(AnnotationModificationListener listener) {
        mAnnotationListeners.remove(listener);
    }

    public void addQuickMenuListener(QuickMenuListener listener) {
        if (!mQuickMenuListeners.contains(listener)) {
            mQuickMenuListeners.add(listener);
        }
    }

    public void removeQuickMenuListener(QuickMenuListener listener) {
        mQuickMenuListeners.remove(listener);
    }

    /** Tells the listeners that annots (annotation -> page number) were added. */
    public void raiseAnnotationsAddedEvent(Map<Annot, Integer> annots) {
        for (AnnotationModificationListener listener : mAnnotationListeners) {
            listener.onAnnotationsAdded(annots);
        }
    }

    public void raiseAnnotationsCouldNotBeAdded(String errorMessage) {
        for (AnnotationModificationListener listener : mAnnotationListeners) {
            listener.annotationsCouldNotBeAdded(errorMessage);
        }
    }

    /** A tool added annot on pageNumber: undo records it, the listeners hear of it. */
    void onAnnotationAdded(Tool tool, Annot annot, int pageNumber) {
        Map<Annot, Integer> annots = new LinkedHashMap<>();
        annots.put(annot, pageNumber);
        raiseAnnotationsAddedEvent(annots);
        mUndoRedoManager.onAnnotationAdded(annot, pageNumber);
        if (tool == mTool && !tool.isForceSameNextToolMode()) {
            setTool(new Pan(mPdfViewCtrl));
        }
    }

    /**
     * Shows the quick menu of annot (flatten, text, copy): the listeners may take entries out of
     * it, or return true to keep it from showing. Returns the menu shown, or null when none is
     * (also when the quick menu is disabled).
     */
    public QuickMenu showQuickMenu(Annot annot) {
        if (mQuickMenuDisabled) {
            return null;
        }
        Context context = mPdfViewCtrl.getContext();
        List<QuickMenuItem> items = new ArrayList<>();
        for (String name : new String[]{"qm_flatten", "qm_text", "qm_copy"}) {
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            items.add(new QuickMenuItem(context, id, QuickMenuItem.FIRST_ROW_MENU));
        }
        QuickMenu quickMenu = new QuickMenu(context);
        quickMenu.addMenuEntries(items);
        for (QuickMenuListener listener : mQuickMenuListeners) {
            if (listener.onShowQuickMenu(quickMenu, annot)) {
                return null;
            }
        }
        for (QuickMenuListener listener : mQuickMenuListeners) {
            listener.onQuickMenuShown();
        }
        return quickMenu;
    }
}
