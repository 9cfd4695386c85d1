package com.callelor.voiceartisan.wizards.project;

/**
 * Enum for tracking Vad and Command line export types.
 */
public enum ExportType { 
    /**
     * Declaration order fixes ordinal(): VAD is 0, CommandLine is 1.
     */
    VAD, 
    CommandLine
}
