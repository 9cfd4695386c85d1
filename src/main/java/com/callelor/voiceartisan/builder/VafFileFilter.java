package com.callelor.voiceartisan.builder;

import com.callelor.voiceartisan.util.FilenameUtil;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * Accepts VoiceArtisan audio files (.vaf), whatever the case of the extension.
 */
public class VafFileFilter implements IOFileFilter {

    /* (non-Javadoc)
     * @see org.apache.commons.io.filefilter.IOFileFilter#accept(java.io.File, java.lang.String)
     */
    public boolean accept(File dir, String name) {
        return name.toLowerCase(Locale.ROOT).endsWith(FilenameUtil.VAFFER_EXTENSION);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.io.filefilter.IOFileFilter#accept(java.io.File)
     */
    public boolean accept(File file) {
        return accept(file.getParentFile(), file.getName());
    }
}
