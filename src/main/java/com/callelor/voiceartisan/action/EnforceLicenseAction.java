package com.callelor.voiceartisan.action;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.licensing.VoiceArtisanLicense;
import com.callelor.voiceartisan.util.TouchPointActionUtil;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.engine.InstallableUnitOperand;
import org.eclipse.equinox.internal.p2.touchpoint.eclipse.actions.CollectAction;
import org.eclipse.equinox.p2.engine.PhaseSetFactory;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * This class will only allow the installation of a feature/plug-in when a
 * license is present.
 */
public class EnforceLicenseAction extends CollectAction {

    /*
     * (non-Javadoc)
     * @see org.eclipse.equinox.internal.p2.touchpoint.eclipse.actions.CollectAction#execute(java.util.Map)
     */
    @Override
    public IStatus execute(Map<String, Object> parameters) {

        // Defaults to cancel, so only a passing check lets the collect proceed. A failed check
        // shows an error and returns CANCEL.
        IStatus executionStatus = Status.CANCEL_STATUS;

        // Make sure we have a valid license
        if (isValidToExecute(parameters)) {

            executionStatus = super.execute(parameters);

        } else {
            // Notify the user that the required license was not found.
            Status status = new Status(IStatus.ERROR,
                VoiceArtisanPlugin.PLUGIN_ID,
                Messages.EnforceLicenseAction_notProperLicense);
            StatusManager.getManager().handle(status, StatusManager.SHOW);
        }

        return executionStatus;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.equinox.internal.p2.touchpoint.eclipse.actions.CollectAction
     * #undo(java.util.Map)
     */
    @Override
    public IStatus undo(Map<String, Object> parameters) {
        // Reports success without calling the superclass undo.
        return Status.OK_STATUS;
    }

    /**
     * Checks to see whether or not this collect action may run. During the
     * collect phase it may only run for a VoiceLink app with an installed
     * license that is valid for the VoiceLink application; otherwise this
     * plug-in will not be installed.
     *
     * Outside of the collect phase we will return true.
     *
     * @param parameters
     *            - the calling context of the install or uninstall
     *
     * @return true if the action may execute.
     */
    private boolean isValidToExecute(Map<String, Object> parameters) {

        // A missing phaseId is null, which is treated as a non-collect phase and allowed.
        String phaseId = (String) parameters.get("phaseId"); //$NON-NLS-1$
        boolean validToExecute = false;

        if (PhaseSetFactory.PHASE_COLLECT.equals(phaseId)) {
            InstallableUnitOperand iuo = TouchPointActionUtil
                .getOperand(parameters);

            // second() is the unit being installed.
            String pluginId = iuo.second().getId();
            // Must be a VoiceLink application with a license matching
            // feature and plugin
            if (pluginId.contains("com.callelor.applications.VoiceLinkApp") //$NON-NLS-1$
                && VoiceArtisanLicense.isLicenseInstalled()
                && VoiceArtisanLicense
                    .isValidFeature(
                        "VoiceArtisan", //$NON-NLS-1$
                        "VoiceLink Voice Application")) { //$NON-NLS-1$
                validToExecute = true;
            }
        } else {
            validToExecute = true;
        }

        return validToExecute;
    }

}
