package com.callelor.voiceartisan.extensions;

import org.eclipse.core.runtime.CoreException;

/**
 * Supplies, for a Voice Client Environment, the VCPC image version it needs and where its
 * interpreter is.
 */
public interface IVCEExtension {

    /**
     * Get the VCPC version required for the current Voice Client Environment.
     * @return Release-Version of the required VCPC image
     */
    String getVCPCVersion();

    /**
     * Get the absolute path of the interpreter.
     * @return Absolute path of the interpreter
     * @throws CoreException if the interpreter was not found
     */
    String getInterpreterPath() throws CoreException;
}
