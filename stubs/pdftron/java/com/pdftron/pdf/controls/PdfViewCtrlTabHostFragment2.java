// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.controls;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.config.ToolManagerBuilder;
import com.pdftron.pdf.config.ViewerConfig;
import com.pdftron.pdf.model.FileInfo;
import com.pdftron.pdf.tools.ToolManager;
import com.pdftron.pdf.tools.UndoRedoManager;
import com.pdftron.pdf.widget.toolbar.builder.AnnotationToolbarBuilder;
import com.pdftron.pdf.widget.toolbar.builder.ToolbarButtonType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in viewer: a fragment that opens one PDF file (a file Uri or a plain path) when it is
 * created and shows, top to bottom, a Toolbar (set as the activity's action bar when the activity
 * is an AppCompatActivity without one, so the activity's options menu shows there), a row of
 * Buttons, a TextView with the file name and page count, and the PDFViewCtrl.
 * <p>
 * The Buttons are the CUSTOM, UNDO and REDO buttons of the configuration's toolbar builders, in
 * order: text = the button's title, view id = the button's id. A click hands a MenuItem with that
 * id to the host listeners' onToolbarOptionsItemSelected; when none handles it, UNDO and REDO undo
 * and redo. The host listeners hear onTabDocumentLoaded(tag, the Uri's text) once the view is
 * created and the activity's options menu is set up (posted to the main thread), or
 * onOpenDocError() when the file could not be opened, and onTabPaused when the fragment pauses;
 * as the SDK auto-saves a local file, a changed document is saved to its file then.
 * <p>
 * The configuration is held in a field, not in the arguments: a fragment the system re-creates
 * opens the document with the default configuration.
 */
public class PdfViewCtrlTabHostFragment2 extends Fragment {

    private static final String TAG = "PdfViewCtrlTabHost";
    private static final String ARG_URI = "pdf_viewer_uri";
    private static final String ARG_THEME = "pdf_viewer_theme";

    /** What the viewer tells its host. */
    public interface TabHostListener {
        void onTabHostShown();

        void onTabHostHidden();

        void onLastTabClosed();

        void onTabChanged(String tag);

        boolean onOpenDocError();

        void onNavButtonPressed();

        void onShowFileInFolder(String fileName, String filePath, int itemSource);

        boolean canShowFileInFolder();

        boolean canShowFileCloseSnackbar();

        boolean onToolbarCreateOptionsMenu(Menu menu, MenuInflater inflater);

        boolean onToolbarPrepareOptionsMenu(Menu menu);

        boolean onToolbarOptionsItemSelected(MenuItem item);

        void onStartSearchMode();

        void onExitSearchMode();

        boolean canRecreateActivity();

        void onTabPaused(FileInfo fileInfo, boolean isDocModifiedAfterOpening);

        void onJumpToSdCardFolder();

        void onTabDocumentLoaded(String tag);
    }

    private final List<TabHostListener> mListeners = new ArrayList<>();
    private final List<Button> mSelectableButtons = new ArrayList<>();
    private ViewerConfig mConfig;
    private String mTabTag;
    private File mFile;
    private PdfViewCtrlTabFragment2 mTab;
    private String mOpenError;
    private boolean mLoadedSent;
    private Toolbar mToolbar;
    private boolean mOwnsActionBar;
    private Menu mToolbarMenu;

    public static PdfViewCtrlTabHostFragment2 newInstance(Uri uri, ViewerConfig config, int theme) {
        PdfViewCtrlTabHostFragment2 fragment = new PdfViewCtrlTabHostFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_URI, uri == null ? null : uri.toString());
        args.putInt(ARG_THEME, theme);
        fragment.setArguments(args);
        fragment.mConfig = config;
        return fragment;
    }

    public void addHostListener(TabHostListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeHostListener(TabHostListener listener) {
        mListeners.remove(listener);
    }

    /** The open document, or null before the fragment is created or when it could not be opened. */
    public PdfViewCtrlTabFragment2 getCurrentPdfViewCtrlFragment() {
        return mTab;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        mTabTag = args == null ? null : args.getString(ARG_URI);
        try {
            mFile = fileOf(mTabTag);
            PDFDoc doc = new PDFDoc(mFile);
            PDFViewCtrl ctrl = new PDFViewCtrl(themed(requireContext()));
            ctrl.setDoc(doc);
            ToolManagerBuilder builder = mConfig != null && mConfig.getToolManagerBuilder() != null
                    ? mConfig.getToolManagerBuilder() : ToolManagerBuilder.from();
            ToolManager toolManager = builder.build(ctrl);
            mTab = new PdfViewCtrlTabFragment2(mTabTag, ctrl, doc, toolManager);
        } catch (PDFNetException e) {
            Log.e(TAG, "Cannot open " + mTabTag + ": " + e.getMessage());
            mOpenError = e.getMessage();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = themed(inflater.getContext());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        mToolbar = new Toolbar(context);
        Object title = mConfig == null ? null : mConfig.get("toolbarTitle");
        mToolbar.setTitle(title != null ? title.toString() : mFile != null ? mFile.getName() : "");
        root.addView(mToolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(buttons);
        root.addView(scroll);
        addToolbarButtons(context, root, buttons);

        TextView info = new TextView(context);
        info.setPadding(16, 8, 16, 8);
        info.setText(describeDocument());
        root.addView(info);

        if (mTab != null) {
            PDFViewCtrl ctrl = mTab.getPDFViewCtrl();
            if (ctrl.getParent() instanceof ViewGroup) {
                ((ViewGroup) ctrl.getParent()).removeView(ctrl);
            }
            root.addView(ctrl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity.getSupportActionBar() == null) {
                activity.setSupportActionBar(mToolbar);
                mOwnsActionBar = true;
            }
        }
        if (!mLoadedSent) {
            mLoadedSent = true;
            // Posted after the action bar's menu set-up (also posted on the toolbar), so the
            // activity's options menu exists when the listeners hear of the document.
            ViewCompat.postOnAnimation(mToolbar, this::onDocumentReady);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        for (TabHostListener listener : new ArrayList<>(mListeners)) {
            listener.onToolbarCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        for (TabHostListener listener : new ArrayList<>(mListeners)) {
            listener.onToolbarPrepareOptionsMenu(menu);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTab != null) {
            boolean modified = mTab.getToolManager().getUndoRedoManger().canUndo();
            PDFDoc doc = mTab.getPdfDoc();
            try {
                doc.lock();
                try {
                    if (doc.isModified()) {
                        doc.save();
                    }
                } finally {
                    doc.unlock();
                }
            } catch (PDFNetException e) {
                Log.e(TAG, "Cannot save " + mFile + ": " + e.getMessage());
            }
            for (TabHostListener listener : new ArrayList<>(mListeners)) {
                listener.onTabPaused(new FileInfo(FileInfo.FILE_TYPE_FILE, mFile), modified);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mOwnsActionBar && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(null);
            mOwnsActionBar = false;
        }
        mSelectableButtons.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTab != null) {
            mTab.getToolManager().setTool(null);
            mTab.getPdfDoc().close();
        }
    }

    private void onDocumentReady() {
        if (!isAdded()) {
            return;
        }
        for (TabHostListener listener : new ArrayList<>(mListeners)) {
            if (mTab != null) {
                listener.onTabDocumentLoaded(mTabTag);
            } else {
                listener.onOpenDocError();
            }
        }
    }

    private void addToolbarButtons(Context context, View anchor, LinearLayout buttons) {
        mToolbarMenu = new PopupMenu(context, anchor).getMenu();
        if (mConfig == null) {
            return;
        }
        int order = 0;
        for (AnnotationToolbarBuilder toolbar : mConfig.getToolbarBuilders()) {
            for (AnnotationToolbarBuilder.ButtonSpec spec : toolbar.getButtons()) {
                String title;
                if (spec.type() == ToolbarButtonType.CUSTOM) {
                    title = spec.titleRes() != 0 ? context.getString(spec.titleRes()) : "";
                } else if (spec.type() == ToolbarButtonType.UNDO) {
                    title = "Undo";
                } else if (spec.type() == ToolbarButtonType.REDO) {
                    title = "Redo";
                } else {
                    continue;
                }
                mToolbarMenu.add(Menu.NONE, spec.id(), order++, title);
                Button button = new Button(context);
                button.setId(spec.id());
                button.setText(title);
                button.setOnClickListener(v -> onToolbarButtonClicked(button, spec));
                if (spec.selectable()) {
                    mSelectableButtons.add(button);
                }
                buttons.addView(button);
            }
        }
    }

    private void onToolbarButtonClicked(Button button, AnnotationToolbarBuilder.ButtonSpec spec) {
        if (spec.selectable()) {
            for (Button other : mSelectableButtons) {
                other.setSelected(other == button);
            }
        }
        MenuItem item = mToolbarMenu.findItem(spec.id());
        for (TabHostListener listener : new ArrayList<>(mListeners)) {
            if (listener.onToolbarOptionsItemSelected(item)) {
                return;
            }
        }
        if (mTab == null) {
            return;
        }
        UndoRedoManager undoRedo = mTab.getToolManager().getUndoRedoManger();
        try {
            if (spec.type() == ToolbarButtonType.UNDO) {
                undoRedo.undo();
            } else if (spec.type() == ToolbarButtonType.REDO) {
                undoRedo.redo();
            }
        } catch (PDFNetException e) {
            Log.e(TAG, "Undo/redo failed: " + e.getMessage());
        }
    }

    private String describeDocument() {
        if (mTab == null) {
            return "Cannot open the document: " + mOpenError;
        }
        try {
            int pages = mTab.getPdfDoc().getPageCount();
            return mFile.getName() + " (" + pages + (pages == 1 ? " page)" : " pages)");
        } catch (PDFNetException e) {
            return mFile.getName();
        }
    }

    private Context themed(Context context) {
        Bundle args = getArguments();
        int theme = args == null ? 0 : args.getInt(ARG_THEME);
        return theme == 0 ? context : new ContextThemeWrapper(context, theme);
    }

    /** The file of a file Uri or of a plain path. */
    private static File fileOf(String uriText) throws PDFNetException {
        Uri uri = uriText == null ? null : Uri.parse(uriText);
        if (uri == null || uri.getPath() == null
                || (uri.getScheme() != null && !"file".equals(uri.getScheme()))) {
            throw new PDFNetException("Only a file Uri or a file path can be opened: " + uriText);
        }
        return new File(uri.getPath());
    }
}
