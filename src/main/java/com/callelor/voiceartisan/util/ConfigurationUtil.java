package com.callelor.voiceartisan.util;

import com.callelor.voiceartisan.VoiceArtisanLogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;

/**
 *  This is a utility class that handles all the configurations items in plugin.xml
 *
 */
public final class ConfigurationUtil {


	private ConfigurationUtil() {
		
	}

	/**
	 * Returns the Configuration Element value for given extension point and extension Id
	 * @param extensionPointId The extension point id
	 * @param extensionId The ID
	 * @return <code>IConfigrationElement</code>
	 */
	public static IConfigurationElement getElement(String extensionPointId, String extensionId) {
        // Uses the RegistryFactory registry, not Platform.getExtensionRegistry() as
        // getConfigConfigElements below does.
        IExtensionRegistry registry = RegistryFactory.getRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(extensionPointId);
		for (int i = 0; i < elements.length; i++) {
			// Returns the first match in registry order. Later elements with the same id are never
			// returned.
			if (elements[i].getAttribute("id").equals(extensionId)) {
				return elements[i];
			}
		}
		// Null when no element of this extension point has the given id, so callers must check the
		// result.
		return null;
	}
	
	/**
	 * Get the Voice Project Wizard Configuration
	 * @return <code>IConfigurationElement</code>
	 */
	public static IConfigurationElement getNewVoiceProjectWizard() {
		return ConfigurationUtil.getElement("org.eclipse.ui.newWizards", "com.callelor.voiceartisan.voiceProject");
	}
	


	/**
	 * @param pluginId The plugin Id to find
	 * @param extensionName The extension point name
	 * @param extensionElement The configuration element name
	 * @return List of <code>IConfigurationElements</code>
	 */
	public static List<IConfigurationElement> getConfigElements(
			String pluginId, String extensionName, String extensionElement) {
		List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint pointExtension = registry.getExtensionPoint(
				pluginId, extensionName);
		IExtension[] extensions = pointExtension.getExtensions();

		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] configurationElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < configurationElements.length; j++) {
				// A failure on one element is logged and skipped, so the other elements are still
				// collected.
				try {
					if (configurationElements[j].getName().equals(extensionElement)) {
						elements.add(configurationElements[j]);
					}
				} catch (Exception e) {
					VoiceArtisanLogger.logError("Error loading extension config", e);
				}
			}
		}
		// Never null. The list is empty when nothing matches.
		return elements;
	}

}
