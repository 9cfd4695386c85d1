package com.callelor.voiceartisan.launch.voiceclient;

/**
 * The constants for the Voice Client plug-in/app.
 * 
 * 
 */
public interface Constants {
    
    /**
     * This plug-in's Id string.
     */
    final String PLUGIN_ID = "com.callelor.voiceartisan"; //$NON-NLS-1$

    /**
     * The voice app launch configuration type.
     */
    final String TYPE_RUN_VOICE_CLIENT =
        PLUGIN_ID + ".voiceAppOnPC"; //$NON-NLS-1$
    
    /**
     * Launch configuration type for running the voice app on a device, built from PLUGIN_ID in the
     * same way as TYPE_RUN_VOICE_CLIENT.
     */
    final String TYPE_RUN_VOICE_APP_ON_DEVICE =
        PLUGIN_ID + ".voiceAppOnDevice"; //$NON-NLS-1$

    /**
     * Filename for voice app on PC.
     */
    final String ATTR_LOCATION =
        "org.eclipse.ui.externaltools.ATTR_LOCATION"; //$NON-NLS-1$

    /**
     * Working directory.
     */
    final String ATTR_WORKING_DIRECTORY =
        "org.eclipse.ui.externaltools.ATTR_WORKING_DIRECTORY"; //$NON-NLS-1$

    /**
     * Different working directory.
     */
    final String ATTR_OTHER_WORKING_DIRECTORY =
        "org.eclipse.ui.externaltools.ATTR_OTHER_WORKING_DIRECTORY"; //$NON-NLS-1$
    
    /**
     * Program arguments.
     */
    final String ATTR_PROGRAM_ARGUMENTS =
        "org.eclipse.ui.externaltools.ATTR_TOOL_ARGUMENTS"; //$NON-NLS-1$

    /**
     * Filename for configuration file.
     */
    final String ATTR_CONFIG_FILE =
        "org.eclipse.ui.externaltools.ATTR_LOCATION"; //$NON-NLS-1$

    /**
     * Remote device IP address.
     */
    final String ATTR_DEVICE_IP = PLUGIN_ID + ".ATTR_DEVICE_IP"; //$NON-NLS-1$

    /**
     * Use default device IP config value.
     */
    final String ATTR_DEVICE_USE_DEFAULT_IP =
        PLUGIN_ID + ".ATTR_USE_DEFAULT_IP"; //$NON-NLS-1$
    /**
     * Remote device port.
     */
    final String ATTR_DEVICE_PORT = PLUGIN_ID + ".ATTR_DEVICE_PORT"; //$NON-NLS-1$

    /**
     * Device timeout.
     */
    final String ATTR_DEVICE_RC_TIMEOUT =
        PLUGIN_ID + ".ATTR_DEVICE_RC_TIMEOUT"; //$NON-NLS-1$

    /**
     * Location of Voice project/artifacts.
     */
    final String ATTR_VC_PROJECT = PLUGIN_ID + ".ATTR_VC_PROJECT"; //$NON-NLS-1$
    /**
     * Boolean attribute. It is true when ATTR_VC_PROJECT names a workspace project and the
     * location was derived from it, and false when ATTR_LOCATION holds a .vad path given directly.
     */
    final String ATTR_IS_FROM_PROJECT =
        PLUGIN_ID + ".ATTR_IS_FROM_PROJECT"; //$NON-NLS-1$
    /**
     * This key is separate from ATTR_CONFIG_FILE, which uses the same key string as ATTR_LOCATION,
     * so writing either of those two replaces the other.
     */
    final String ATTR_VC_CONFIG_FILE =
        PLUGIN_ID + ".ATTR_VC_CONFIG_FILE"; //$NON-NLS-1$
    /**
     * Levels of protection to apply to the voice app.
     */
    final String ATTR_CODE_PROTECTION_LEVEL =
        PLUGIN_ID + ".ATTR_CODE_PROTECTION_LEVEL"; //$NON-NLS-1$
    
    /**
     * Voice client name.
     */
    final String ATTR_VC_NAME = PLUGIN_ID + ".ATTR_VC_NAME"; //$NON-NLS-1$

    /**
     * Voice operator name.
     */
    final String ATTR_VC_OPER_NAME = PLUGIN_ID + ".ATTR_VC_OPER_NAME"; //$NON-NLS-1$

    /**
     * Voice Name used to lookup Speech Configuration Information
     */
    final String ATTR_VC_LOCALE = PLUGIN_ID + ".ATTR_VC_LOCALE"; //$NON-NLS-1$

    /**
     * Property store holding device override properties.
     */
    final String ATTR_DEVICE_PROPERTIES = 
        PLUGIN_ID + ".device_properties"; //$NON-NLS-1$

    /**
     * Property store holding project override properties.
     */
    final String ATTR_PROJ_PROPERTIES = PLUGIN_ID + ".proj_properties"; //$NON-NLS-1$

}
