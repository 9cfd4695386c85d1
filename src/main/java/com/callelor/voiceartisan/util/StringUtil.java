package com.callelor.voiceartisan.util;

/**
 * Utility class for common string checks.
 *
 */
public final class StringUtil {

    /** Largest value of a part of a dotted IPv4 address. */
    private static final int IP_ADDRESS_PART_MAX = 255;

    /**
     * Constructor: Private constructor for util.
     */
    private StringUtil() {
    }

    /**
     * Checks if the string is null or holds only whitespace.
     * @param value the string to check
     * @return true if the string is null, empty or whitespace only
     */
    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Checks if the string is null or empty.
     * @param value the string to check
     * @return true if the string is null or has no characters
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Checks if the string is a dotted IPv4 address: four parts of one to
     * three digits, each from 0 to 255, separated by dots.
     * @param address the string to check
     * @return true if the string is a valid IPv4 address
     */
    public static boolean isValidIPAddress(String address) {
        if (address == null || !address.matches("^[0-9]{1,3}(\\.[0-9]{1,3}){3}$")) {
            return false;
        }

        for (String part : address.split("\\.")) {
            if (Integer.parseInt(part) > IP_ADDRESS_PART_MAX) {
                return false;
            }
        }
        return true;
    }
}
