// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The default style resource of each annotation type. The stand-in only holds them.
 */
public class ToolStyleConfig {

    private static final ToolStyleConfig INSTANCE = new ToolStyleConfig();

    private final Map<Integer, Integer> mDefaultStyles = new HashMap<>();

    public static ToolStyleConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void addDefaultStyleMap(int annotType, int styleRes) {
        mDefaultStyles.put(annotType, styleRes);
    }

    /** The style resource given for annotType, or 0. */
    public synchronized int getDefaultStyle(int annotType) {
        Integer style = mDefaultStyles.get(annotType);
        return style == null ? 0 : style;
    }
}
