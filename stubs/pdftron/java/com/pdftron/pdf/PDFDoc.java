// Stand-in for the PDF SDK's class (not the SDK): written for this app from its call sites.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A PDF document opened from a file, backed by PDFBox (PDDocument.load(File)). Pages are numbered
 * from 1. lock()/unlock() and lockRead()/unlockRead() are a reentrant read-write lock, as the
 * viewer and the app's code use them; save() writes the document back to the file it was opened
 * from.
 */
public class PDFDoc {

    private final File mFile;
    private final PDDocument mDocument;
    private final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    /** The document as written when opened or last saved, to tell whether it has changed. */
    private byte[] mSaved;

    public PDFDoc(String filePath) throws PDFNetException {
        this(filePath == null ? null : new File(filePath));
    }

    public PDFDoc(File file) throws PDFNetException {
        if (file == null || !file.isFile()) {
            throw new PDFNetException("No such PDF file: " + file);
        }
        mFile = file;
        try {
            mDocument = PDDocument.load(file);
            mSaved = bytes();
        } catch (IOException e) {
            throw new PDFNetException("Cannot open " + file + ": " + e.getMessage(), e);
        }
    }

    /** The PDFBox document behind this one. */
    public PDDocument getPDDocument() {
        return mDocument;
    }

    public String getFileName() {
        return mFile.getAbsolutePath();
    }

    public int getPageCount() throws PDFNetException {
        return mDocument.getNumberOfPages();
    }

    /** Page pageNumber, counted from 1. */
    public Page getPage(int pageNumber) throws PDFNetException {
        if (pageNumber < 1 || pageNumber > mDocument.getNumberOfPages()) {
            throw new PDFNetException("No page " + pageNumber + " in a document of "
                    + mDocument.getNumberOfPages() + " pages");
        }
        return new Page(this, mDocument.getPage(pageNumber - 1), pageNumber);
    }

    /** Iterates over all pages, from page 1. */
    public PageIterator getPageIterator() throws PDFNetException {
        return new PageIterator(this, 1);
    }

    public void lock() throws PDFNetException {
        mLock.writeLock().lock();
    }

    public void unlock() throws PDFNetException {
        try {
            mLock.writeLock().unlock();
        } catch (IllegalMonitorStateException e) {
            throw new PDFNetException("The document is not locked", e);
        }
    }

    public void lockRead() throws PDFNetException {
        mLock.readLock().lock();
    }

    public void unlockRead() throws PDFNetException {
        try {
            mLock.readLock().unlock();
        } catch (IllegalMonitorStateException e) {
            throw new PDFNetException("The document is not read-locked", e);
        }
    }

    /** Whether the document has changed since it was opened or last saved. */
    public boolean isModified() throws PDFNetException {
        try {
            return !Arrays.equals(bytes(), mSaved);
        } catch (IOException e) {
            throw new PDFNetException("Cannot write " + mFile + ": " + e.getMessage(), e);
        }
    }

    private byte[] bytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mDocument.save(out);
        return out.toByteArray();
    }

    /**
     * Writes the document to the file it was opened from. PDFBox must not write over the file it
     * still reads from, so the document goes to a temporary file next to it that then replaces it.
     */
    public void save() throws PDFNetException {
        File tmp = new File(mFile.getAbsoluteFile().getParentFile(), mFile.getName() + ".saving");
        try {
            byte[] document = bytes();
            Files.write(tmp.toPath(), document);
            Files.move(tmp.toPath(), mFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            mSaved = document;
        } catch (IOException e) {
            tmp.delete();
            throw new PDFNetException("Cannot save " + mFile + ": " + e.getMessage(), e);
        }
    }

    /** Releases the document; it cannot be used afterwards. */
    public void close() {
        try {
            mDocument.close();
        } catch (IOException ignored) {
            // nothing left to release
        }
    }
}
