package com.callelor.voiceartisan.deploy;

import java.io.File;

import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * Accepts compiled Python files (.pyc, .pyo) whose names contain no spaces.
 */
public class PythonDerivedFileFilter  implements IOFileFilter {

    /* (non-Javadoc)
     * @see org.apache.commons.io.filefilter.IOFileFilter#accept(java.io.File, java.lang.String)
     */
    public boolean accept(File dir, String name) {
    
        // Reject file names containing spaces
        if (name.contains(" ")) {
            // The space check runs first, so "a b.pyc" is rejected despite its extension. dir is
            // never used.
            return false;
        }
        
        // The match is case sensitive, so "X.PYC" is rejected.
        if (name.endsWith(".pyc") || name.endsWith(".pyo")) {
            return true;
        }
        return false;
    }

	/* (non-Javadoc)
	 * @see org.apache.commons.io.filefilter.IOFileFilter#accept(java.io.File)
	 */
	@Override
	public boolean accept(File file) {
		// getParentFile() may return null for a bare name. That is harmless here, since the
		// two-argument accept ignores dir.
		return accept(file.getParentFile(), file.getName());
	}

}
