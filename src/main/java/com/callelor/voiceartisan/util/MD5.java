package com.callelor.voiceartisan.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class for computing MD5 digests.
 */
public abstract class MD5 {

    /**
     * Protected so the class cannot be created directly. All members are static.
     */
    protected MD5() {
    }

    /**
     * Compute and return the MD5 digest of the contents a byte array.
     * @param content non-zero-length array of bytes
     * @return the message digest byte array
     * @exception RuntimeException if the MD5 algorithm is not available
     */
    public static byte[] makeDigest(byte[] content) {
        byte[] digest;
        try {
            // Every Java platform is required to provide MD5, so the catch below is not expected
            // to run.
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(content);

        } catch (NoSuchAlgorithmException e) {
            // Rethrown as an unchecked exception so callers need no checked handling.
            throw new RuntimeException("NoSuchAlgorithmException for MD5");
        }

        return digest;
    }

    /**
     * @param content The bytes to get hex digest for
     * @return hex digest string for given bytes
     */
    public static String makeHexDigest(byte[] content) {
        return toHexString(makeDigest(content));
    }

    /**
     * Compute the MD5 then encode it into a hex string.
     * @param content encode this string
     * @return encoded string
     */
    public static String encode(String content) {
        // String.getBytes() uses the platform default charset, so the digest of non-ASCII text
        // depends on that charset.
        return makeHexDigest(content.getBytes());
    }

    /**
     * Convert array of bytes into a string of hex digits.
     * @param data array of bytes to convert to string
     * @return a String of lowercase hex output, two characters per byte.
     */
    public static String toHexString(byte[] data) {
        StringBuilder hexString = new StringBuilder();
        String hex = null;

        for (int i = 0; i < data.length; i++) {
            // Masking gives a value from 0 to 255. For example, byte -1 becomes "ff" instead of
            // "ffffffff".
            hex = Integer.toHexString(0xFF & data[i]);

            // Single-digit values are padded. For example, 0x0A gives "a", which becomes "0a", so
            // each byte always takes two characters.
            if (hex.length() < 2) {
                hexString.append('0');
            }

            hexString.append(hex);
        }

        return hexString.toString();
    }

    private static final String VALID_CHARS = "0123456789ABCDEF";
    /**
     * Must be 32 characters and only include digits and the chars A,B,C,D,E,F.
     * @param md5 The md5 string to validate
     * @return True if the MD5 is a valid MD5, false otherwise.
     */
    public static boolean isMD5Valid(String md5) {
        // An MD5 digest is 16 bytes, which is 32 hex digits.
        if (md5.length() != 32) {
            return false;
        }

        for (int i = 0; i < md5.length(); i++) {
            if  (VALID_CHARS.indexOf(md5.charAt(i)) == -1) {
                return false;
            }
        }

        return true;
    }

    /**
     * For debugging.  Given plaintext as argument, prints digested and
     *  hexencoded strings.
     * @param args word to be MD5 'ed
     */
    public static void main(String[] args) {
        if (args != null && args.length > 0) {
            // These are the raw digest bytes and may not be printable.
            System.out.println("Word: " + args[0] + ", digested: "
                    + new String(makeDigest(args[0].getBytes())));
            System.out.println("Word: " + args[0] + ", digested and encoded: "
                    + makeHexDigest(args[0].getBytes()));
            System.out.println("Empty string, digested and encoded: "
                    + makeHexDigest("".getBytes()));

        } else {
            System.out.println("No word to encode");
        }
    }

}
