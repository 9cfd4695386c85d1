package com.callelor.voiceartisan.util;

import java.util.Map;

import org.eclipse.equinox.internal.p2.engine.InstallableUnitOperand;
import org.eclipse.equinox.p2.metadata.IArtifactKey;

/**
 *  Utility class for values on the touch point action.
 *
 */
public final class TouchPointActionUtil {


	/**
	 * Constructur: Private constructor for util.
	 */
	private TouchPointActionUtil() {
		
	}
	
	/**
	 * @param parameters The parameters from this touch point action.
	 * @return The artifact key.
	 */
	public static IArtifactKey getArtifactKey(Map parameters) {
		// Null when the map has no "artifact" entry. A value of another type throws
		// ClassCastException.
		return (IArtifactKey) parameters.get("artifact");
	}
	
	/**
	 * @param parameters The parameters from this touch point action.
	 * @return The Operand.
	 */
	public static InstallableUnitOperand getOperand(Map parameters) {
		// Null when the map has no "operand" entry. A value of another type throws
		// ClassCastException.
		return (InstallableUnitOperand) parameters.get("operand");
	}
}
