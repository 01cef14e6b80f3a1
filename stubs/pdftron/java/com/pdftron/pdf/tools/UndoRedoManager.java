// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.tools;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.utils.Utils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Undo and redo of the annotations the tools added: undo takes the last one off its page, redo
 * puts it back. Its listeners hear of every change of state (an added annotation, an undo, a
 * redo); the annotation listeners of the ToolManager do not hear of undo and redo.
 */
public class UndoRedoManager {

    public interface UndoRedoStateChangeListener {
        void onStateChanged();
    }

    private record Step(Annot annot, int pageNumber) {
    }

    private final ToolManager mToolManager;
    private final Deque<Step> mUndo = new ArrayDeque<>();
    private final Deque<Step> mRedo = new ArrayDeque<>();
    private final List<UndoRedoStateChangeListener> mListeners = new CopyOnWriteArrayList<>();

    public UndoRedoManager(ToolManager toolManager) {
        mToolManager = toolManager;
    }

    public void addUndoRedoStateChangeListener(UndoRedoStateChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeUndoRedoStateChangeListener(UndoRedoStateChangeListener listener) {
        mListeners.remove(listener);
    }

    public boolean canUndo() {
        return !mUndo.isEmpty();
    }

    public boolean canRedo() {
        return !mRedo.isEmpty();
    }

    void onAnnotationAdded(Annot annot, int pageNumber) {
        mUndo.push(new Step(annot, pageNumber));
        mRedo.clear();
        notifyStateChanged();
    }

    /** Takes the last added annotation off its page; nothing happens when there is none. */
    public void undo() throws PDFNetException {
        if (mUndo.isEmpty()) {
            return;
        }
        Step step = mUndo.peek();
        apply(step, false);
        mRedo.push(mUndo.pop());
        notifyStateChanged();
    }

    /** Puts the last undone annotation back; nothing happens when there is none. */
    public void redo() throws PDFNetException {
        if (mRedo.isEmpty()) {
            return;
        }
        Step step = mRedo.peek();
        apply(step, true);
        mUndo.push(mRedo.pop());
        notifyStateChanged();
    }

    private void apply(Step step, boolean add) throws PDFNetException {
        PDFDoc doc = mToolManager.getPDFViewCtrl().getDoc();
        doc.lock();
        try {
            if (add) {
                doc.getPage(step.pageNumber()).annotPushBack(step.annot());
            } else {
                doc.getPage(step.pageNumber()).annotRemove(step.annot());
            }
        } finally {
            Utils.unlockQuietly(doc);
        }
        mToolManager.getPDFViewCtrl().update();
    }

    private void notifyStateChanged() {
        for (UndoRedoStateChangeListener listener : mListeners) {
            listener.onStateChanged();
        }
    }
}
