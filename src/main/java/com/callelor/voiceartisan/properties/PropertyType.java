package com.callelor.voiceartisan.properties;

/**
 * Enum representing the possible types for a {@link Property}.
 * 
 */
public enum PropertyType {
    Boolean("boolean", "^(true|false)$"), 
    /**
     * Needs digits on both sides of the point: "-1.5" matches, while "1", "1." and ".5" do not.
     */
    Float("float", "^\\-?\\d+\\.\\d+$"), 
    Integer("int", "^\\-?\\d+$"), 
    /**
     * A null pattern means values of this type are not checked against a pattern.
     */
    String("string", null),
    NoDisplay("no-display", null);
    
    private String displayName;
    private String validation;

    /**
     * Standard constructor.
     * @param displayName - the string to be displayed for this type
     * @param validation - the validation string
     */
    private PropertyType(String displayName, String validation) {
        this.displayName = displayName;
        this.validation = validation;
    }

    /**
     * Obtain the display name.
     * 
     * @return the name suitable for display.
     */
    public String displayName() {
        return displayName;
    }

    /**
     * Obtain the regular expression validation string used for this property
     * type.
     * 
     * @return the regular expresion validation string.
     */
    public String getValidation() {
        return validation;
    }

    /**
     * Get an array containing the string names of all PropertyType items.
     * The NoDisplay item should not be included. 
     * @return array of PropertyType names
     */
    public static String[] names() {
       
        // The minus one allows for exactly one excluded constant. Hiding another type needs this
        // size and the check below to change together.
        String[] names = new String[PropertyType.values().length - 1];

        int index = 0;
        for (PropertyType type : PropertyType.values()) {
            if (type != NoDisplay) {
                // Gives constant names such as "Integer", not display names such as "int".
                names[index++] = type.name();
            }
        }
        
        return names;
    }
}
