/*
 * Acts as a p2 provisioning action for removing one artifact, and tells a true removal from an
 * upgrade by looking at the operand's second unit. With no replacement unit, execute passes the
 * artifact key to VCPCHelper.performUninstall and logs and returns an OK or ERROR status. With a
 * replacement unit, nothing is removed and only the old and new units are logged. undo likewise
 * only logs.
 */
package com.callelor.voiceartisan.action;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.util.TouchPointActionUtil;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.engine.InstallableUnitOperand;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.eclipse.equinox.p2.metadata.IArtifactKey;

/**
 * This class implements the provisioning un-install action. On an upgrade
 * nothing is uninstalled; the upgrade is only logged.
 */
@SuppressWarnings({ "unchecked" })
public class VCEUninstallAction extends ProvisioningAction {

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.equinox.p2.engine.spi.ProvisioningAction#execute(java.util
     * .Map)
     */
    @Override
    public IStatus execute(Map parameters) {
        IArtifactKey artifactKey = TouchPointActionUtil
            .getArtifactKey(parameters);
        // The operand pairs the unit being removed (first) with the unit taking its place
        // (second).
        InstallableUnitOperand iuo = TouchPointActionUtil
            .getOperand(parameters);
        // A null second unit means the unit leaves with no successor, and this is the only case
        // that calls performUninstall.
        if (iuo.second() == null) {
            try {
                VCPCHelper.performUninstall(artifactKey);
                Status status = new Status(IStatus.OK,
                    VoiceArtisanPlugin.PLUGIN_ID,
                    MessageFormat.format(
                        Messages.VCEUninstallAction_uninstall, artifactKey));
                VoiceArtisanLogger.log(status);
                return status;
            } catch (Exception ex) {
                // Any exception from the uninstall is wrapped in an ERROR status carrying the
                // exception, then logged and returned rather than thrown.
                Status status = new Status(
                    IStatus.ERROR,
                    VoiceArtisanPlugin.PLUGIN_ID,
                    MessageFormat.format(
                        Messages.VCEUninstallAction_uninstallError, artifactKey),
                            ex);
                VoiceArtisanLogger.log(status);
                return status;
            }
        }

        // Upgrade.
        Status status = new Status(
            IStatus.OK,
                VoiceArtisanPlugin.PLUGIN_ID,
            MessageFormat.format(Messages.VCEUninstallAction_upgrade, iuo
                .first().toString(), iuo.second().toString()));
        // Reached only when second() is non-null, so both toString calls act on real units; an
        // upgrade from an old unit to a new one logs both at OK and leaves the artifact in place.
        VoiceArtisanLogger.log(status);
        return status;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.equinox.p2.engine.spi.ProvisioningAction#undo(java.util.Map)
     */
    @Override
    public IStatus undo(Map parameters) {
        // undo reinstalls nothing; it only logs the artifact key and returns an OK status.
        IArtifactKey artifactKey = TouchPointActionUtil
            .getArtifactKey(parameters);
        Status status = new Status(
                        IStatus.OK,
                        VoiceArtisanPlugin.PLUGIN_ID,
                        MessageFormat.format(
                            Messages.VCEUninstallAction_uninstallUndo,
                        artifactKey));
        VoiceArtisanLogger.log(status);
        return status;
    }

}
