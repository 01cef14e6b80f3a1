// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.widget.toolbar.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes an annotation toolbar: its tag, name and buttons, in order. The stand-in viewer
 * shows the CUSTOM buttons (and UNDO/REDO) of its toolbars.
 */
public class AnnotationToolbarBuilder {

    /**
     * One button: type, title and icon resources (0 for tool buttons), id, and whether it stays
     * selected after a click (selectable) or is sticky (always shown).
     */
    public record ButtonSpec(ToolbarButtonType type, int titleRes, int iconRes, int id,
                             boolean selectable, boolean sticky) {
    }

    private final String mTag;
    private String mToolbarName;
    private final List<ButtonSpec> mButtons = new ArrayList<>();

    private AnnotationToolbarBuilder(String tag) {
        mTag = tag;
    }

    public static AnnotationToolbarBuilder withTag(String tag) {
        return new AnnotationToolbarBuilder(tag);
    }

    public AnnotationToolbarBuilder setToolbarName(String name) {
        mToolbarName = name;
        return this;
    }

    public AnnotationToolbarBuilder addCustomSelectableButton(int titleRes, int iconRes, int id) {
        mButtons.add(new ButtonSpec(ToolbarButtonType.CUSTOM, titleRes, iconRes, id, true, false));
        return this;
    }

    public AnnotationToolbarBuilder addToolButton(ToolbarButtonType type, int id) {
        mButtons.add(new ButtonSpec(type, 0, 0, id, true, false));
        return this;
    }

    public AnnotationToolbarBuilder addToolStickyButton(ToolbarButtonType type, int id) {
        mButtons.add(new ButtonSpec(type, 0, 0, id, false, true));
        return this;
    }

    public String getTag() {
        return mTag;
    }

    public String getToolbarName() {
        return mToolbarName;
    }

    public List<ButtonSpec> getButtons() {
        return Collections.unmodifiableList(mButtons);
    }
}
