package com.callelor.voiceartisan.util;

import com.callelor.voiceartisan.Messages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Utility class for writing and reading zip archives.
 *
 */
public final class ZipUtil {

    /** Size of the copy buffer. */
    private static final int BUFFER_SIZE = 8192;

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
        try {
            zip.putNextEntry(new ZipEntry(entryName));
            copy(in, zip);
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
        if (!file.exists()) {
            throw new FileNotFoundException(
                MessageFormat.format(Messages.common_fileNotFound, path));
        }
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
            zip.putNextEntry(new ZipEntry(entryName + "/"));
            zip.closeEntry();

            File[] children = file.listFiles();
            if (children == null) {
                throw new IOException(
                    MessageFormat.format(Messages.common_fileNotFound,
                        file.getPath()));
            }
            Arrays.sort(children);
            for (File child : children) {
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
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                throw new FileNotFoundException(
                    MessageFormat.format(Messages.common_fileNotFound, entryName));
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = zipFile.getInputStream(entry);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            return out.toString(charset);
        } finally {
            zipFile.close();
        }
    }

    /**
     * Extracts all entries of a zip file into a folder, keeping the folder
     * structure of the zip. The destination folder is created if needed and
     * existing files are overwritten. Entries whose names lead outside the
     * destination folder are skipped.
     * @param zip the zip file to extract
     * @param destDir the folder to extract into
     * @throws IOException on read or write errors
     */
    public static void unzip(File zip, File destDir) throws IOException {
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException(
                MessageFormat.format(Messages.OperatorArchive_directoryCreationError,
                    destDir.getPath()));
        }
        String destPath = destDir.getCanonicalPath() + File.separator;

        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());

                // Skip entries such as "../x" that would leave the folder.
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    continue;
                }

                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException(
                            MessageFormat.format(Messages.OperatorArchive_directoryCreationError,
                                target.getPath()));
                    }
                } else {
                    File parent = target.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException(
                            MessageFormat.format(Messages.OperatorArchive_directoryCreationError,
                                parent.getPath()));
                    }

                    InputStream in = zipFile.getInputStream(entry);
                    try {
                        OutputStream out = new FileOutputStream(target);
                        try {
                            copy(in, out);
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Copies a stream to another, without closing either.
     * @param in the stream to read
     * @param out the stream to write to
     * @throws IOException on read or write errors
     */
    private static void copy(InputStream in, OutputStream out)
        throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
