package com.callelor.voiceartisan.deploy;

import com.callelor.voiceartisan.util.FilenameUtil;

import java.io.File;

import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * Accepts Python source files (.py) whose names contain no spaces.
 */
public class PythonOnlyFileFilter implements IOFileFilter {

    /* (non-Javadoc)
     * @see org.apache.commons.io.filefilter.IOFileFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(File dir, String name) {
        // Reject file names containing spaces
        if (name.contains(" ")) { //$NON-NLS-1$
            return false;
        }
        return name.endsWith(FilenameUtil.PYTHON_EXTENSION);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.io.filefilter.IOFileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept(File file) {
        return accept(file.getParentFile(), file.getName());
    }
}
