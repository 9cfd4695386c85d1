package com.callelor.voiceartisan.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * A reader that detects the encoding of a stream from its byte order mark
 * (BOM). A UTF-8, UTF-16 (BE/LE) or UTF-32 (BE/LE) BOM is skipped and the
 * stream is decoded with the encoding it names; a stream without a BOM is
 * decoded with the default encoding given to the constructor.
 *
 * The BOM is read on the first read, so the constructor does no I/O.
 *
 */
public class UnicodeReader extends Reader {

    /** Longest BOM, in bytes. */
    private static final int BOM_SIZE = 4;

    private final PushbackInputStream internalIn;
    private final String defaultEnc;
    private Reader internalReader;

    /**
     * Creates a new UnicodeReader instance.
     *
     * @param in the stream to read
     * @param defaultEnc the encoding used when the stream has no BOM; null
     *            means the platform default encoding
     */
    public UnicodeReader(InputStream in, String defaultEnc) {
        this.internalIn = new PushbackInputStream(in, BOM_SIZE);
        this.defaultEnc = defaultEnc;
    }

    /**
     * Reads the BOM, if any, and creates the decoding reader. Does nothing
     * once the reader has been created.
     *
     * @throws IOException on read errors or an unsupported default encoding
     */
    private void init() throws IOException {
        if (internalReader != null) {
            return;
        }

        byte[] bom = new byte[BOM_SIZE];
        int count = 0;
        while (count < BOM_SIZE) {
            int read = internalIn.read(bom, count, BOM_SIZE - count);
            if (read < 0) {
                break;
            }
            count += read;
        }

        String encoding;
        int bomLength;
        if (count >= 4 && bom[0] == (byte) 0x00 && bom[1] == (byte) 0x00
            && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
            encoding = "UTF-32BE";
            bomLength = 4;
        } else if (count >= 4 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE
            && bom[2] == (byte) 0x00 && bom[3] == (byte) 0x00) {
            encoding = "UTF-32LE";
            bomLength = 4;
        } else if (count >= 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB
            && bom[2] == (byte) 0xBF) {
            encoding = "UTF-8";
            bomLength = 3;
        } else if (count >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
            encoding = "UTF-16BE";
            bomLength = 2;
        } else if (count >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
            encoding = "UTF-16LE";
            bomLength = 2;
        } else {
            encoding = defaultEnc;
            bomLength = 0;
        }

        // Push back the bytes that are not part of the BOM.
        if (count > bomLength) {
            internalIn.unread(bom, bomLength, count - bomLength);
        }

        if (encoding == null) {
            internalReader = new InputStreamReader(internalIn);
        } else {
            internalReader = new InputStreamReader(internalIn, encoding);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        synchronized (lock) {
            init();
            return internalReader.read(cbuf, off, len);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        synchronized (lock) {
            if (internalReader != null) {
                internalReader.close();
            } else {
                internalIn.close();
            }
        }
    }
}
