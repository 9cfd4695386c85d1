package com.callelor.voiceartisan.util;

import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.properties.Property;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This util class deals with creating a deployment desciptor file.
 * 
 */
public final class DeployUtil {

	private static final Set<String> DECODER_CLASSES = new HashSet<String>(Arrays.asList(
			ArrayList.class.getName(), Property.class.getName()));

	private static final Set<String> DECODER_ELEMENTS = new HashSet<String>(Arrays.asList(
			"java", "object", "void", "string", "null", "boolean", "byte", "char",
			"short", "int", "long", "float", "double"));

	private static final Set<String> DECODER_ATTRIBUTES = new HashSet<String>(Arrays.asList(
			"class", "method", "property", "index", "id", "idref"));

	/**
	 * Constructor: Private constructor for util.
	 */
	private DeployUtil() {
		
	}
	
	/**
	 * @param deploymentDescriptor The Original deployment descriptor
	 * @param config The launch configuration
	 * @return The updated descriptor as a UTF-8 byte stream
	 * @throws CoreException 
	 */
	public static ByteArrayInputStream createVATConfig(Document deploymentDescriptor, ILaunchConfiguration config) throws CoreException {
		
		//Create a VAT configuration
		Element root = deploymentDescriptor.getRootElement();
		
		List<Element> groups = root.getChildren("group");

		//Step 1: Get all the property and device values from the launch configuration
		List<Property> projProperties = getPropertyFromXML(config.getAttribute("com.callelor.voiceartisan.proj_properties", ""));
		List<Property> deviceProperties = getPropertyFromXML(config.getAttribute("com.callelor.voiceartisan.device_properties", ""));
		
		//Sort the two lists
		Comparator<Property> propComparator = new Comparator<Property>() {
			@Override
			public int compare(Property p1, Property p2) {
				return p1.getName().compareTo(p2.getName());
			}
		};
		Collections.sort(projProperties, propComparator);
		Collections.sort(deviceProperties, propComparator);
		
		boolean devicePropertyFound = false;
		
		//Step 2: Get all the groups that we need to edit.
		for (Element group : groups) {
			
			String groupName = group.getAttributeValue("name");
			
			if (groupName.equals("properties")) {
				
				List<Element>propertiesElems = group.getChildren("descriptor-entry");
				updateProjectProperties(projProperties, propComparator,
						propertiesElems);
				
			} else if (groupName.equals("device-settings")) {
				
				devicePropertyFound = true;
				
				List<Element>settingsElems = group.getChildren("freeform-entry");
				
				updateDeviceProperties(deviceProperties, propComparator, group,
						settingsElems);
				
			}
		}
		
		// add the device-settings stuff if it wasn't found.
		if (!devicePropertyFound) {
			Element deviceGroup = new Element("group");
			deviceGroup.setAttribute("name", "device-settings");
			groups.add(deviceGroup);
			addExtraDeviceProperties(deviceProperties, deviceGroup);
		}

		// Finally, convert it all to a byte array input stream.
		String strDescriptorXML = null;
		
		try {
			strDescriptorXML = XMLUtil.convertDocumentString(deploymentDescriptor);
			return new ByteArrayInputStream(strDescriptorXML.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw VoiceArtisanPlugin.createCoreException(e, "Error convarting document to xml string");
		} catch (IOException e) {
			throw VoiceArtisanPlugin.createCoreException(e, "Error convarting document to xml string");
		}
	}

	/**
	 * This method gets all the property object from the XMLEncoder String
	 *	passed in
	 *	
	 * @param devicePropertiesXML The string that has all the property objects stored as XML
	 * @return A List of all the property object
	 */
	@SuppressWarnings("unchecked")
	public static List<Property> getPropertyFromXML(String devicePropertiesXML) {
		if (devicePropertiesXML.length() == 0) {
			return new ArrayList<Property>();
		}
		
		byte[] xmlBytes = devicePropertiesXML.getBytes();
		if (!isPropertyListXML(xmlBytes)) {
			return new ArrayList<Property>();
		}
		ByteArrayInputStream bistDeviceProperties = new ByteArrayInputStream(xmlBytes);
		XMLDecoder decoder = new XMLDecoder(bistDeviceProperties);
		List<Property> deviceProperties = (List<Property>) decoder.readObject();
		decoder.close();
		return deviceProperties;
	}

	/**
	 * Checks that the XMLEncoder string only describes a list of property objects.
	 * @param xml The encoded bytes
	 * @return True if the content only uses the list and property classes
	 */
	public static boolean isPropertyListXML(byte[] xml) {
		return isDecodableXML(xml, DECODER_CLASSES, Collections.singleton("add"));
	}

	/**
	 * Checks that the XMLEncoder string only creates the given classes and calls the given methods.
	 * @param xml The encoded bytes
	 * @param classes The names of the classes that may be created
	 * @param methods The names of the methods that may be called
	 * @return True if the content only uses those classes and methods
	 */
	public static boolean isDecodableXML(byte[] xml, Set<String> classes, Set<String> methods) {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setExpandEntities(false);
		try {
			return isDecodableElement(builder.build(new ByteArrayInputStream(xml)).getRootElement(), classes, methods);
		} catch (JDOMException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Recursively checks an element of the XMLEncoder content.
	 * @param element The element to check
	 * @param classes The names of the classes that may be created
	 * @param methods The names of the methods that may be called
	 * @return True if the element and its children are allowed
	 */
	private static boolean isDecodableElement(Element element, Set<String> classes, Set<String> methods) {
		String name = element.getName();
		if (!DECODER_ELEMENTS.contains(name)) {
			return false;
		}
		if (name.equals("object") || name.equals("void")) {
			for (Object o : element.getAttributes()) {
				Attribute attribute = (Attribute) o;
				String attrName = attribute.getName();
				String attrValue = attribute.getValue();
				if (!DECODER_ATTRIBUTES.contains(attrName)
						|| (attrName.equals("class") && !classes.contains(attrValue))
						|| (attrName.equals("method") && !methods.contains(attrValue))
						|| (attrName.equals("property") && attrValue.equals("class"))) {
					return false;
				}
			}
		}
		for (Object child : element.getChildren()) {
			if (!isDecodableElement((Element) child, classes, methods)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This method updates the deviceProperties with values sent from the launch configuration
	 * @param deviceProperties The Array List that mapped all the device properties from the IDE
	 * @param propComparator The comparator used to compare <code>Property</code>
	 * @param group Current group the elements is in
	 * @param settingsElems The list of elements to toggle through
	 */
	private static void updateDeviceProperties(List<Property> deviceProperties, Comparator<Property> propComparator, 
			Element group, List<Element> settingsElems) {
		for (Element elem : settingsElems) {
			String name = elem.getAttributeValue("name");

			//Get the child value.
			String value = elem.getChild("value").getText();
			
			Property elemProperty = new Property(name, value);
			
			//verify if we have a value in the list that matches to what we need to update	
			int index = Collections.binarySearch(deviceProperties, elemProperty, propComparator);
			if (index >= 0) {
				Property newProperty = deviceProperties.get(index);
				//set the value.
				elem.getChild("value").setText(newProperty.getValue());

				//remove the property from our list since we already updated its value. 
				deviceProperties.remove(index);
			}
		}
		//if some device properties were added, then we want to add it to the umbrella group
		if (deviceProperties.size() > 0) {
			addExtraDeviceProperties(deviceProperties, group);
		}
	}

	/**
	 * Add the device properties that did not show up in the original deployment descriptor.
	 * @param propList The device properties
	 * @param group The group
	 */
	private static void addExtraDeviceProperties(List<Property> propList,
			Element group) {
		for (Property prop : propList) {

			Element child = new Element("freeform-entry");			
			child.setAttribute("name", prop.getName());
			Element childValue = new Element("value");
			childValue.setText(prop.getValue());
			child.addContent(childValue);

			group.addContent(child);
		}
	}

	/**
	 * This method updates projectProperties with value sent in from the launch configuration screen in the IDE
	 * @param projProperties Project properties coming from the IDE
	 * @param propComparator The property comparator to compare whith
	 * @param propertiesElems the list of properties to update
	 */
	private static void updateProjectProperties(List<Property> projProperties, Comparator<Property> propComparator, List<Element> propertiesElems) {
		for (Element elem : propertiesElems) {
			String name = elem.getAttributeValue("name");

			//Get the child value.
			String value = elem.getChild("value").getText();
			
		
			Property elemProperty = new Property(name, value);
			
			//look up the matching property from the launch configuration
			int index = Collections.binarySearch(projProperties, elemProperty, propComparator);
			if (index >= 0) {
				Property newProperty = projProperties.get(index);
				
				//set the value.
				elem.getChild("value").setText(newProperty.getValue());
			}
		}
	}
	
}
