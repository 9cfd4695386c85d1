package com.callelor.voiceartisan.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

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

    private final InputStream internalIn;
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
        this.internalIn = in;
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

        BOMInputStream bomIn = BOMInputStream.builder().setInputStream(internalIn)
            .setByteOrderMarks(ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE,
                ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE)
            .get();
        String encoding = bomIn.hasBOM() ? bomIn.getBOMCharsetName() : defaultEnc;

        if (encoding == null) {
            internalReader = new InputStreamReader(bomIn);
        } else {
            internalReader = new InputStreamReader(bomIn, encoding);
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
