/*
 * Stand-in for PyDev's org.python.pydev.shared_core.io.FileUtils (PyDev is not served by
 * any registry). Only the member VoiceArtisan calls: getFileAbsolutePath(File).
 */
package org.python.pydev.shared_core.io;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Returns the absolute path of a file, with "." and ".." segments resolved where the
     * file system allows it (the canonical path), else the plain absolute path.
     *
     * @param f the file
     * @return its absolute path
     */
    public static String getFileAbsolutePath(File f) {
        try {
            return f.getCanonicalPath();
        } catch (IOException e) {
            return f.getAbsolutePath();
        }
    }
}
