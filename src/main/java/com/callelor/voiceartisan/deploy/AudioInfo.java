package com.callelor.voiceartisan.deploy;

/**
 * Information about one audio file of a .vaf file: the recording's file
 * name, the name of its .ogg form, its size, offset and contents.
 * Two entries are equal when their file names are.
 */
public class AudioInfo {

    private final String fileName;

    private String shortName;

    private long fileSize;

    private long offSet;

    private byte[] contents;

    /**
     * @param fileName the name of the recording in the recordings folder
     */
    public AudioInfo(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the name of the recording
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return the name of the .ogg file in the temp folder
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * @param shortName the name of the .ogg file in the temp folder
     */
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * @return the size of the entry in the .vaf file
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * @param fileSize the size of the entry in the .vaf file
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * @return the offset of the entry from the start of the .vaf file
     */
    public long getOffSet() {
        return offSet;
    }

    /**
     * @param offSet the offset of the entry from the start of the .vaf file
     */
    public void setOffSet(long offSet) {
        this.offSet = offSet;
    }

    /**
     * @return the contents of the .ogg file
     */
    public byte[] getContents() {
        return contents;
    }

    /**
     * @param contents the contents of the .ogg file
     */
    public void setContents(byte[] contents) {
        this.contents = contents;
    }

    /**
     * @param obj the object to compare with
     * @return true if obj is an AudioInfo of the same file name
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioInfo)) {
            return false;
        }
        String other = ((AudioInfo) obj).fileName;
        return fileName == null ? other == null : fileName.equals(other);
    }

    /**
     * @return the hash code of the file name
     */
    @Override
    public int hashCode() {
        return fileName == null ? 0 : fileName.hashCode();
    }
}
