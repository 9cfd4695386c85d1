/*
 * Finds the unpacked plug-in folder of an installed p2 artifact and derives the VCE interpreter
 * path and version from it. The artifact key and plug-in id are fixed at construction.
 * getInterpreterPath locates the folder holding the running com.callelor.voiceartisan bundle and
 * looks there for a sibling whose name contains both the plug-in id and the artifact version.
 * getVCPCVersion uses only the plug-in id.
 */
package com.callelor.voiceartisan.util;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.extensions.IVCEExtension;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.metadata.IArtifactKey;

/** The VCE extension of a p2 artifact being installed, found in the plug-ins folder. */
class InstalledVCEExtension implements IVCEExtension {
   
    private final IArtifactKey artifactKey;
    
    private final String pluginId;
    
    InstalledVCEExtension(IArtifactKey artifactKey, String pluginId) {
        this.artifactKey = artifactKey;
        this.pluginId = pluginId;
    }

    /**
     * {@inheritDoc}
     * @see com.callelor.voiceartisan.extensions.IVCEExtension#getInterpreterPath()
     */
    public String getInterpreterPath() throws CoreException {
    
        // The version is compared as a substring of each folder name, together with the plug-in
        // id, in the filter below.
        final String version = artifactKey.getVersion().toString();
        
        try {                  
            // Find the plugin from which VA is running. We have to strip the path down  
            // to the containing folder and it could be either a .jar file or just  
            // a normal plugin folder.
            File vaPluginDir = FileLocator.getBundleFile(Platform.getBundle("com.callelor.voiceartisan"));
            File pluginDir = null;

            // An unpacked bundle is itself a folder, so ".." climbs to the plug-ins folder; a jar
            // bundle's parent already is that folder.
            if (vaPluginDir.isDirectory()) {
                pluginDir = new File(vaPluginDir.getAbsoluteFile() + File.separator + "..");
            } else {
                pluginDir = vaPluginDir.getParentFile();
            }
            
            FilenameFilter folderFilter = new FilenameFilter() {
                @Override
                public boolean accept(File file, String fileName) {
                    if (fileName.contains(pluginId) && fileName.contains(version)) {
                        return true;
                    }
                    return false;
                }
            };
            
            File[] targetPlugins = pluginDir.listFiles(folderFilter);
            
            // Only the first match is used, and File.listFiles gives no order, so with several
            // matches the choice depends on the file system.
            if (targetPlugins.length > 0) {
                File targetPlugin = targetPlugins[0];
                if (targetPlugin.isDirectory()) {
                    // The interpreter sits under vce/CallelorVoice inside the folder, so a plug-in
                    // packed as a jar cannot supply it and gets the error below.
                    return targetPlugin.getCanonicalPath() + File.separator + "vce" + 
                              File.separator + "CallelorVoice"; 
                } else {                    
                    throw VoiceArtisanPlugin.createCoreException(Messages.VCPCHelper_installedAsJarError);
                }
            } else {
                throw VoiceArtisanPlugin.createCoreException(Messages.VCPCHelper_noPluginDirError);
            }
        } catch (IOException e) {
            // An IOException from locating the bundle or from resolving the canonical path is
            // rethrown as a CoreException carrying its message.
            throw VoiceArtisanPlugin.createCoreException(e, e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     * @see com.callelor.voiceartisan.extensions.IVCEExtension#getVCPCVersion()
     */
    public String getVCPCVersion() {
        // For example, the id "com.callelor.vce.5_2" gives "5_2"; an id without that prefix comes
        // back unchanged.
        return pluginId.replace("com.callelor.vce.", "");
       
    }

}
