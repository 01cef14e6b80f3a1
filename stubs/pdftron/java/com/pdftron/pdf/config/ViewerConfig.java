// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.config;

import com.pdftron.pdf.controls.ThumbnailsViewFragment;
import com.pdftron.pdf.dialog.ViewModePickerDialogFragment;
import com.pdftron.pdf.widget.toolbar.builder.AnnotationToolbarBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The viewer's configuration. The stand-in viewer uses the ToolManagerBuilder, the toolbar
 * builders and toolbarTitle; every other option is only held, and get(name) returns it by the name
 * of its Builder method (null when it was not set).
 */
public class ViewerConfig {

    private final ToolManagerBuilder mToolManagerBuilder;
    private final List<AnnotationToolbarBuilder> mToolbarBuilders;
    private final Map<String, Object> mOptions;

    private ViewerConfig(Builder builder) {
        mToolManagerBuilder = builder.mToolManagerBuilder;
        mToolbarBuilders = Collections.unmodifiableList(new ArrayList<>(builder.mToolbarBuilders));
        mOptions = Collections.unmodifiableMap(new HashMap<>(builder.mOptions));
    }

    /** The ToolManagerBuilder given, or null. */
    public ToolManagerBuilder getToolManagerBuilder() {
        return mToolManagerBuilder;
    }

    public List<AnnotationToolbarBuilder> getToolbarBuilders() {
        return mToolbarBuilders;
    }

    /** The value given to the Builder method named option, or null. */
    public Object get(String option) {
        // This stub returns each option through a single lookup keyed by its Builder method name,
        // and an option that was never set comes back as null. The SDK's ViewerConfig instead has
        // a typed getter for each option, such as isFullscreenModeEnabled().
        return mOptions.get(option);
    }

    public static class Builder {

        private ToolManagerBuilder mToolManagerBuilder;
        private final List<AnnotationToolbarBuilder> mToolbarBuilders = new ArrayList<>();
        private final Map<String, Object> mOptions = new HashMap<>();

        public Builder toolManagerBuilder(ToolManagerBuilder toolManagerBuilder) {
            mToolManagerBuilder = toolManagerBuilder;
            return this;
        }

        public Builder addToolbarBuilder(AnnotationToolbarBuilder toolbarBuilder) {
            mToolbarBuilders.add(toolbarBuilder);
            return this;
        }

        public Builder fullscreenModeEnabled(boolean value) {
            return put("fullscreenModeEnabled", value);
        }

        public Builder showPageNumberIndicator(boolean value) {
            return put("showPageNumberIndicator", value);
        }

        public Builder multiTabEnabled(boolean value) {
            return put("multiTabEnabled", value);
        }

        public Builder documentEditingEnabled(boolean value) {
            return put("documentEditingEnabled", value);
        }

        public Builder longPressQuickMenuEnabled(boolean value) {
            return put("longPressQuickMenuEnabled", value);
        }

        public Builder pageStackEnabled(boolean value) {
            return put("pageStackEnabled", value);
        }

        public Builder showTopToolbar(boolean value) {
            return put("showTopToolbar", value);
        }

        public Builder showBottomToolbar(boolean value) {
            return put("showBottomToolbar", value);
        }

        public Builder permanentToolbars(boolean value) {
            return put("permanentToolbars", value);
        }

        public Builder showThumbnailView(boolean value) {
            return put("showThumbnailView", value);
        }

        public Builder showBookmarksView(boolean value) {
            return put("showBookmarksView", value);
        }

        public Builder showSearchView(boolean value) {
            return put("showSearchView", value);
        }

        public Builder showShareOption(boolean value) {
            return put("showShareOption", value);
        }

        public Builder showDocumentSettingsOption(boolean value) {
            return put("showDocumentSettingsOption", value);
        }

        public Builder showAnnotationToolbarOption(boolean value) {
            return put("showAnnotationToolbarOption", value);
        }

        public Builder showFormToolbarOption(boolean value) {
            return put("showFormToolbarOption", value);
        }

        public Builder showFillAndSignToolbarOption(boolean value) {
            return put("showFillAndSignToolbarOption", value);
        }

        public Builder showReflowOption(boolean value) {
            return put("showReflowOption", value);
        }

        public Builder showEditMenuOption(boolean value) {
            return put("showEditMenuOption", value);
        }

        public Builder showViewLayersToolbarOption(boolean value) {
            return put("showViewLayersToolbarOption", value);
        }

        public Builder showOpenFileOption(boolean value) {
            return put("showOpenFileOption", value);
        }

        public Builder showOpenUrlOption(boolean value) {
            return put("showOpenUrlOption", value);
        }

        public Builder showEditPagesOption(boolean value) {
            return put("showEditPagesOption", value);
        }

        public Builder showPrintOption(boolean value) {
            return put("showPrintOption", value);
        }

        public Builder showSaveCopyOption(boolean value) {
            return put("showSaveCopyOption", value);
        }

        public Builder showCloseTabOption(boolean value) {
            return put("showCloseTabOption", value);
        }

        public Builder showAnnotationsList(boolean value) {
            return put("showAnnotationsList", value);
        }

        public Builder showOutlineList(boolean value) {
            return put("showOutlineList", value);
        }

        public Builder showUserBookmarksList(boolean value) {
            return put("showUserBookmarksList", value);
        }

        public Builder navigationListAsSheetOnLargeDevice(boolean value) {
            return put("navigationListAsSheetOnLargeDevice", value);
        }

        public Builder rightToLeftModeEnabled(boolean value) {
            return put("rightToLeftModeEnabled", value);
        }

        public Builder showRightToLeftOption(boolean value) {
            return put("showRightToLeftOption", value);
        }

        public Builder thumbnailViewEditingEnabled(boolean value) {
            return put("thumbnailViewEditingEnabled", value);
        }

        public Builder userBookmarksListEditingEnabled(boolean value) {
            return put("userBookmarksListEditingEnabled", value);
        }

        public Builder annotationsListEditingEnabled(boolean value) {
            return put("annotationsListEditingEnabled", value);
        }

        public Builder useStandardLibrary(boolean value) {
            return put("useStandardLibrary", value);
        }

        public Builder imageInReflowEnabled(boolean value) {
            return put("imageInReflowEnabled", value);
        }

        public Builder showToolbarSwitcher(boolean value) {
            return put("showToolbarSwitcher", value);
        }

        public Builder hideToolbars(String[] value) {
            return put("hideToolbars", value);
        }

        public Builder toolbarTitle(String value) {
            return put("toolbarTitle", value);
        }

        public Builder hideThumbnailFilterModes(ThumbnailsViewFragment.FilterModes[] value) {
            return put("hideThumbnailFilterModes", value);
        }

        public Builder hideViewModeItems(ViewModePickerDialogFragment.ViewModePickerItems[] value) {
            return put("hideViewModeItems", value);
        }

        public ViewerConfig build() {
            return new ViewerConfig(this);
        }

        private Builder put(String option, Object value) {
            mOptions.put(option, value);
            return this;
        }
    }
}
