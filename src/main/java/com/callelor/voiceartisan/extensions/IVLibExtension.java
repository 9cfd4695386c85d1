package com.callelor.voiceartisan.extensions;

/**
 * Describes one library contribution by name, version, id and absolute location.
 */
public interface IVLibExtension {

    /**
     * Get the library name
     * @return name of the library
     */
    String getLibraryName();

    /**
     * Get the library version
     * @return version of the library
     */
    String getVersion();

    /**
     * Get the library id 
     * @return ID of the library
     */
    String getLibraryId();

    /**
     * Get the library location
     * @return Absolute path of the library
     */
    String getLocation();
}
