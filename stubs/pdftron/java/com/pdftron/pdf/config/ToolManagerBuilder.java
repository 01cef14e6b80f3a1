// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.config;

import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.tools.Tool;
import com.pdftron.pdf.tools.ToolManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings and custom tools of the ToolManager the viewer builds.
 */
public class ToolManagerBuilder {

    private final Map<ToolManager.ToolModeBase, Class<? extends Tool>> mCustomTools = new LinkedHashMap<>();
    private boolean mRealTimeAnnotEdit = true;
    private boolean mDisableQuickMenu;

    public static ToolManagerBuilder from() {
        return new ToolManagerBuilder();
    }

    public ToolManagerBuilder setRealTimeAnnotEdit(boolean realTimeAnnotEdit) {
        mRealTimeAnnotEdit = realTimeAnnotEdit;
        return this;
    }

    public ToolManagerBuilder setDisableQuickMenu(boolean disableQuickMenu) {
        mDisableQuickMenu = disableQuickMenu;
        return this;
    }

    /** Registers toolClass (built through its (PDFViewCtrl) constructor) for mode. */
    public ToolManagerBuilder addCustomizedTool(ToolManager.ToolModeBase mode, Class<? extends Tool> toolClass) {
        mCustomTools.put(mode, toolClass);
        return this;
    }

    /** A ToolManager for ctrl with these settings and tools. */
    public ToolManager build(PDFViewCtrl ctrl) {
        ToolManager toolManager = new ToolManager(ctrl);
        toolManager.setRealTimeAnnotEdit(mRealTimeAnnotEdit);
        toolManager.setDisableQuickMenu(mDisableQuickMenu);
        for (Map.Entry<ToolManager.ToolModeBase, Class<? extends Tool>> tool : mCustomTools.entrySet()) {
            toolManager.addCustomizedTool(tool.getKey(), tool.getValue());
        }
        return toolManager;
    }
}
