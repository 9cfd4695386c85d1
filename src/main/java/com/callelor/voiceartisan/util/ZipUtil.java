package com.callelor.voiceartisan.util;

import com.callelor.voiceartisan.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Utility class for writing and reading zip archives.
 *
 */
public final class ZipUtil {

    /**
     * Constructor: Private constructor for util.
     */
    private ZipUtil() {
    }

    /**
     * Adds the contents of a stream to the zip stream as a new entry. The
     * input stream is read to its end and closed.
     * @param in the stream to add
     * @param zip the zip stream to write to
     * @param entryName the name of the entry in the zip
     * @throws IOException on read or write errors
     */
    public static void addStreamToZipStream(InputStream in, ZipOutputStream zip,
        String entryName) throws IOException {
        // The caller's stream is closed in the finally block even when writing fails; the zip
        // stream is left open for further entries.
        try {
            zip.putNextEntry(new ZipEntry(entryName));
            IOUtils.copy(in, zip);
            zip.closeEntry();
        } finally {
            in.close();
        }
    }

    /**
     * Adds a file to the zip stream as a new entry.
     * @param file the file to add
     * @param zip the zip stream to write to
     * @param entryName the name of the entry in the zip
     * @throws IOException on read or write errors, or if the file does not
     *             exist
     */
    public static void addFileToZipStream(File file, ZipOutputStream zip,
        String entryName) throws IOException {
        // A missing file fails here with FileNotFoundException, before any entry is written.
        addStreamToZipStream(new FileInputStream(file), zip, entryName);
    }

    /**
     * Adds a file to the zip stream as a new entry.
     * @param fileName the path of the file to add
     * @param zip the zip stream to write to
     * @param entryName the name of the entry in the zip
     * @throws IOException on read or write errors, or if the file does not
     *             exist
     */
    public static void addFileToZipStream(String fileName, ZipOutputStream zip,
        String entryName) throws IOException {
        addFileToZipStream(new File(fileName), zip, entryName);
    }

    /**
     * Adds a file or a folder to the zip stream, at the top of the zip. A
     * file is added under its own name; a folder is added under its own name
     * with all of its contents, recursively (e.g. the folder
     * <code>c:\vce\lib</code> gives the entries <code>lib/</code>,
     * <code>lib/a.py</code>, <code>lib/sub/b.py</code>, ...).
     * @param path the path of the file or folder to add
     * @param zip the zip stream to write to
     * @throws IOException on read or write errors, or if the path does not
     *             exist
     */
    public static void addToZipStream(String path, ZipOutputStream zip)
        throws IOException {
        File file = new File(path);
        // Checked here so the error names the given path; the recursive step below assumes the
        // file exists.
        if (!file.exists()) {
            throw new FileNotFoundException(
                MessageFormat.format(Messages.common_fileNotFound, path));
        }
        // Entry names start at the last path element, so no parent folders of the path go into the
        // zip.
        addToZipStream(file, file.getName(), zip);
    }

    /**
     * Adds a file, or a folder and its contents, under the given entry name.
     * @param file the file or folder to add
     * @param entryName the entry name of the file or folder
     * @param zip the zip stream to write to
     * @throws IOException on read or write errors
     */
    private static void addToZipStream(File file, String entryName,
        ZipOutputStream zip) throws IOException {
        if (file.isDirectory()) {
            // The trailing slash marks a folder entry; writing it before the children keeps empty
            // folders in the zip.
            zip.putNextEntry(new ZipEntry(entryName + "/"));
            zip.closeEntry();

            File[] children = file.listFiles();
            // File.listFiles gives no fixed order; sorting makes the entry order the same on every
            // run.
            Arrays.sort(children);
            for (File child : children) {
                // Zip entry names always use "/", whatever File.separator is.
                addToZipStream(child, entryName + "/" + child.getName(), zip);
            }
        } else {
            addFileToZipStream(file, zip, entryName);
        }
    }

    /**
     * Reads the contents of an entry of a zip file as text.
     * @param zipPath the path of the zip file
     * @param entryName the name of the entry to read
     * @param charset the name of the character set of the entry
     * @return the contents of the entry
     * @throws IOException on read errors, or if the zip file has no such entry
     */
    public static String getZipEntryContents(String zipPath, String entryName,
        String charset) throws IOException {
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            // ZipFile.getEntry gives null for an absent name; the try-with-resources still closes
            // the zip file when this throws.
            if (entry == null) {
                throw new FileNotFoundException(
                    MessageFormat.format(Messages.common_fileNotFound, entryName));
            }
            try (InputStream in = zipFile.getInputStream(entry)) {
                return IOUtils.toString(in, charset);
            }
        }
    }

    /**
     * Extracts all entries of a zip file into a folder, keeping the folder
     * structure of the zip. The destination folder is created if needed and
     * existing files are overwritten.
     * @param zip the zip file to extract
     * @param destDir the folder to extract into
     * @throws IOException on read or write errors
     */
    public static void unzip(File zip, File destDir) throws IOException {
        FileUtils.forceMkdir(destDir);
        // The separator ends the prefix so that a sibling folder cannot match: for /tmp/out the
        // prefix is /tmp/out/, which /tmp/outside/a does not start with.
        String destPath = destDir.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                // An entry name with ".." can resolve outside destDir and is refused; the
                // separator appended to the target lets an entry naming destDir itself pass.
                // Entries extracted before a refused one stay on disk.
                if (!(target.getCanonicalPath() + File.separator).startsWith(destPath)) {
                    throw new IOException("Zip entry is outside the destination folder: "
                        + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils.forceMkdir(target);
                } else {
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        // copyInputStreamToFile creates missing parent folders, so entries whose
                        // folder has no entry of its own still extract.
                        FileUtils.copyInputStreamToFile(in, target);
                    }
                }
            }
        }
    }
}
