// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.config;

import android.content.Context;
import android.net.Uri;

import com.pdftron.pdf.controls.PdfViewCtrlTabHostFragment2;

/**
 * Builds the viewer fragment for a document: withUri(uri).usingConfig(config).usingTheme(theme)
 * .build(context). The Uri is a file Uri or a plain file path.
 */
public class ViewerBuilder2 {

    private final Uri mUri;
    private ViewerConfig mConfig;
    private int mTheme;

    private ViewerBuilder2(Uri uri) {
        mUri = uri;
    }

    public static ViewerBuilder2 withUri(Uri uri) {
        return new ViewerBuilder2(uri);
    }

    public ViewerBuilder2 usingConfig(ViewerConfig config) {
        mConfig = config;
        return this;
    }

    public ViewerBuilder2 usingTheme(int theme) {
        mTheme = theme;
        return this;
    }

    public PdfViewCtrlTabHostFragment2 build(Context context) {
        return PdfViewCtrlTabHostFragment2.newInstance(mUri, mConfig, mTheme);
    }
}
