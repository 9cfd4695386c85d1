package com.callelor.voiceartisan.ui.views.operview;

import com.callelor.voiceartisan.util.MD5;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * One voice template of an operator: a trained phrase and its data. In the
 * operator archive a template is the file {@code <phrase>.<type>} in the
 * operator's folder.
 */
public class VoiceTemplate {

    /**
     * The supported template types; the name is also the file extension.
     */
    public enum TemplateType {
        /** Voice template format bt2. */
        bt2
    }

    private String phrase;

    private TemplateType type = TemplateType.bt2;

    private byte[] data;

    /** The archive file backing this template, or null. */
    private File file;

    /**
     * Constructor for a template that is not in the archive.
     */
    public VoiceTemplate() {
    }

    /**
     * Constructor for a template file of the archive; its data is read when
     * first asked for.
     *
     * @param file the template file {@code <phrase>.<type>}
     */
    public VoiceTemplate(File file) {
        this.file = file;
        this.phrase = fileNameToPhraseName(file.getName(), true);
    }

    /**
     * Get the phrase name for a template file name.
     *
     * @param name the file name
     * @param hasExtension true if the name ends with the type extension
     * @return the phrase
     */
    public static String fileNameToPhraseName(String name, boolean hasExtension) {
        if (hasExtension) {
            int dot = name.lastIndexOf('.');
            if (dot != -1) {
                return name.substring(0, dot);
            }
        }
        return name;
    }

    /**
     * @return the phrase
     */
    public String getPhrase() {
        return phrase;
    }

    /**
     * @param phrase the phrase
     */
    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    /**
     * @return the template type
     */
    public TemplateType getType() {
        return type;
    }

    /**
     * @param type the name of the template type
     * @throws IllegalArgumentException if the type is not supported
     */
    public void setType(String type) {
        this.type = TemplateType.valueOf(type);
    }

    /**
     * @return the template data
     * @throws IOException if the archive file cannot be read
     */
    public byte[] getData() throws IOException {
        if (data == null && file != null) {
            data = FileUtils.readFileToByteArray(file);
        }
        return data;
    }

    /**
     * @param data the template data
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * @return the time the template was last changed: the archive file's
     *         modification time, or now for a template not in the archive
     */
    public Date getModTime() {
        if (file != null) {
            return new Date(file.lastModified());
        }
        return new Date();
    }

    /**
     * @return the hex MD5 digest of the template data
     * @throws IOException if the archive file cannot be read
     */
    public String getMD5() throws IOException {
        return MD5.makeHexDigest(getData());
    }

    /**
     * @return the file name of the template without extension
     */
    public String toFileBaseName() {
        return phrase;
    }

    /**
     * @return the file name of the template in the archive
     */
    public String toFileName() {
        return toFileBaseName() + "." + type.name(); //$NON-NLS-1$
    }
}
