package com.callelor.voiceartisan.wizards.project;

/**
 * A parameter of a new TaskBase class: its name and its default value.
 * Two parameters are equal when their names are equal, so that a list of
 * parameters can be searched for a name.
 */
public class TaskParameter {

    private String name;

    private String defaultValue = ""; //$NON-NLS-1$

    /**
     * @return the parameter name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the parameter name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the default value; empty if the parameter has none
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * @param defaultValue the default value; empty for none
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Parameters are equal when their names are.
     * @param obj the object to compare with
     * @return true if obj is a parameter with the same name
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaskParameter)) {
            return false;
        }
        String otherName = ((TaskParameter) obj).name;
        return name == null ? otherName == null : name.equals(otherName);
    }

    /**
     * @return the hash code of the name
     */
    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
