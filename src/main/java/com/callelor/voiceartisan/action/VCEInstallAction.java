/*
 * Acts as a p2 provisioning action that installs one artifact. execute reads the artifact key from
 * the engine's parameters and passes it to VCPCHelper.performInstall. It then reports the outcome
 * as a status that is both logged and returned to the engine. undo only logs a message and does
 * not reverse the install.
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
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.eclipse.equinox.p2.metadata.IArtifactKey;

/**
 * This class implements the provisioning install action. It installs the
 * artifact through VCPCHelper and logs the result.
 */
@SuppressWarnings({ "unchecked" })
public class VCEInstallAction extends ProvisioningAction {

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.equinox.p2.engine.spi.ProvisioningAction#execute(java.util
     * .Map)
     */
    @Override
    public IStatus execute(Map parameters) {
        // The same key feeds the install call and is the argument of every formatted log message
        // in this class.
        IArtifactKey artifactKey = TouchPointActionUtil
            .getArtifactKey(parameters);
        try {
            VCPCHelper.performInstall(artifactKey);
            // Reached only when performInstall returned without throwing, so the OK status is
            // built after the install has finished.
            Status status = new Status(IStatus.OK, VoiceArtisanPlugin.PLUGIN_ID,
                        MessageFormat
                            .format(Messages.VCEInstallAction_install, artifactKey));
            VoiceArtisanLogger.log(status);
            return status;
        } catch (Exception ex) {
            // Any exception, checked or unchecked, is caught here and becomes an ERROR status that
            // carries the exception, so the failure reaches the engine as a returned status rather
            // than propagating out of execute.
            Status status = new Status(
                        IStatus.ERROR,
                        VoiceArtisanPlugin.PLUGIN_ID,
                        MessageFormat.format(
                            Messages.VCEInstallAction_installError, artifactKey), ex);
            VoiceArtisanLogger.log(status);
            return status;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.equinox.p2.engine.spi.ProvisioningAction#undo(java.util.Map)
     */
    @Override
    public IStatus undo(Map parameters) {
        IArtifactKey artifactKey = TouchPointActionUtil
            .getArtifactKey(parameters);
        Status status = new Status(IStatus.OK, VoiceArtisanPlugin.PLUGIN_ID,
            MessageFormat.format(Messages.VCEInstallAction_installUndo,
                        artifactKey));
        VoiceArtisanLogger.log(status);
        return status;
    }

}
