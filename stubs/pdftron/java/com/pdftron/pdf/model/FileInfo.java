// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf.model;

import java.io.File;

/**
 * A document file the viewer shows.
 */
public class FileInfo {

    public static final int FILE_TYPE_FILE = 2;

    private final int mType;
    private final File mFile;

    public FileInfo(int type, File file) {
        mType = type;
        mFile = file;
    }

    public int getType() {
        return mType;
    }

    public File getFile() {
        return mFile;
    }

    public String getAbsolutePath() {
        return mFile == null ? "" : mFile.getAbsolutePath();
    }

    public String getFileName() {
        return mFile == null ? "" : mFile.getName();
    }
}
