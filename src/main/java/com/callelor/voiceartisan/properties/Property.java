package com.callelor.voiceartisan.properties;

/**
 * Bean class for a named, typed property of a voice application (also used
 * for the device settings). A property of a project may override the
 * property of the same name of a referenced project.
 *
 */
public class Property extends ConfigElement {

    private String name;
    private String value;
    private PropertyType type = PropertyType.String;
    private String projectName;
    private boolean userEditable = true;
    private Property overriddenProperty;

    /**
     * Default constructor.
     */
    public Property() {
    }

    /**
     * Creates a new Property instance of type String.
     *
     * @param name - the name of the property.
     * @param value - the value of the property.
     */
    public Property(String name, String value) {
        this(name, value, PropertyType.String);
    }

    /**
     * Creates a new Property instance.
     *
     * @param name - the name of the property.
     * @param value - the value of the property.
     * @param type - the type of the property; null means String.
     */
    public Property(String name, String value, PropertyType type) {
        this(name, value, type, null);
    }

    /**
     * Creates a new Property instance.
     *
     * @param name - the name of the property.
     * @param value - the value of the property.
     * @param type - the type of the property; null means String.
     * @param projectName - the name of the project defining the property.
     */
    public Property(String name, String value, PropertyType type,
        String projectName) {
        this.name = name;
        this.value = value;
        if (type != null) {
            this.type = type;
        }
        this.projectName = projectName;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value The value to set.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return Returns the type, never null.
     */
    public PropertyType getType() {
        return type;
    }

    /**
     * @param type The type to set; null means String.
     */
    public void setType(PropertyType type) {
        if (type == null) {
            this.type = PropertyType.String;
        } else {
            this.type = type;
        }
    }

    /**
     * @return Returns the name of the project defining the property.
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * @param projectName The name of the project defining the property.
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * @return Returns true if the user may change the value of the property.
     */
    public boolean isUserEditable() {
        return userEditable;
    }

    /**
     * @param userEditable Whether the user may change the value of the
     *            property.
     */
    public void setUserEditable(boolean userEditable) {
        this.userEditable = userEditable;
    }

    /**
     * @return Returns true if this property overrides a property of a
     *         referenced project.
     */
    public boolean isOverride() {
        return overriddenProperty != null;
    }

    /**
     * @return Returns the property of a referenced project that this
     *         property overrides, or null.
     */
    public Property getOverriddenProperty() {
        return overriddenProperty;
    }

    /**
     * @param overriddenProperty The property of a referenced project that
     *            this property overrides, or null.
     */
    public void setOverriddenProperty(Property overriddenProperty) {
        this.overriddenProperty = overriddenProperty;
    }
}
