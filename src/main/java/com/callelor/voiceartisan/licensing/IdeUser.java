package com.callelor.voiceartisan.licensing;

import com.sun.jersey.core.util.MultivaluedMapImpl;

import javax.ws.rs.core.MultivaluedMap;

/**
 * POJO containing identity information about an IDE user.
 */
public class IdeUser {

    /**
     * Strings are always written to the form data; the Integer fields below are written only when
     * set.
     */
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String jobTitle;
    /**
     * Boxed so that "not answered" (null) differs from zero; a zero is sent as "0".
     */
    private Integer yearsOfExperienceInCurrentRole;
    private Integer yearsOfExperienceInSimilarRole;
    private Integer timeUsingTaskBuilder;

    private String objectOrientedLanguages;

    /**
     * This is a convenience method which will return a {@link MultivaluedMap}
     * representing this object for when the object needs to be converted
     * to be POSTed as form data.
     * @return a {@link MultivaluedMap} of {@link String}s representation of this object.
     */
    public MultivaluedMap<String, String> getAsFormData() {
        // Builds a new map on every call, so changing the returned map does not change this
        // object.
        MultivaluedMap<String, String> formData =
            new MultivaluedMapImpl();

        formData.add("firstName", firstName);
        formData.add("lastName", lastName);
        formData.add("emailAddress", emailAddress);
        formData.add("jobTitle", jobTitle);
        // String.valueOf on a null Integer would send the literal text "null", so unset numbers
        // leave their key out instead.
        if (yearsOfExperienceInCurrentRole != null) {
            formData.add("yearsOfExperienceInCurrentRole",
                        String.valueOf(yearsOfExperienceInCurrentRole));
        }
        if (yearsOfExperienceInSimilarRole != null) {
            formData.add("yearsOfExperienceInSimilarRole",
                        String.valueOf(yearsOfExperienceInSimilarRole));
        }
        if (timeUsingTaskBuilder != null) {
            formData.add("timeUsingTaskBuilder",
                        String.valueOf(timeUsingTaskBuilder));
        }
        // Sent as one string value under a single key, not as one entry per language.
        formData.add("objectOrientedLanguages", objectOrientedLanguages);

        return formData;
    }

    /**
     * @return the firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @param firstName the firstName to set
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @return the lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @param lastName the lastName to set
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * @return the emailAddress
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * @param emailAddress the emailAddress to set
     */
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * @return the jobTitle
     */
    public String getJobTitle() {
        return jobTitle;
    }

    /**
     * @param jobTitle the jobTitle to set
     */
    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    /**
     * @return the yearsOfExperienceInCurrentRole
     */
    public Integer getYearsOfExperienceInCurrentRole() {
        return yearsOfExperienceInCurrentRole;
    }

    /**
     * @param yearsOfExperienceInCurrentRole the yearsOfExperienceInCurrentRole to set
     */
    public void setYearsOfExperienceInCurrentRole(
            Integer yearsOfExperienceInCurrentRole) {
        this.yearsOfExperienceInCurrentRole = yearsOfExperienceInCurrentRole;
    }

    /**
     * @return the yearsOfExperienceInSimilarRole
     */
    public Integer getYearsOfExperienceInSimilarRole() {
        return yearsOfExperienceInSimilarRole;
    }

    /**
     * @param yearsOfExperienceInSimilarRole the yearsOfExperienceInSimilarRole to set
     */
    public void setYearsOfExperienceInSimilarRole(
            Integer yearsOfExperienceInSimilarRole) {
        this.yearsOfExperienceInSimilarRole = yearsOfExperienceInSimilarRole;
    }

    /**
     * @return the timeUsingTaskBuilder
     */
    public Integer getTimeUsingTaskBuilder() {
        return timeUsingTaskBuilder;
    }

    /**
     * @param timeUsingTaskBuilder the timeUsingTaskBuilder to set
     */
    public void setTimeUsingTaskBuilder(Integer timeUsingTaskBuilder) {
        this.timeUsingTaskBuilder = timeUsingTaskBuilder;
    }

    /**
     * @return the objectOrientedLanguages
     */
    public String getObjectOrientedLanguages() {
        return objectOrientedLanguages;
    }

    /**
     * @param objectOrientedLanguages the objectOrientedLanguages to set
     */
    public void setObjectOrientedLanguages(String objectOrientedLanguages) {
        this.objectOrientedLanguages = objectOrientedLanguages;
    }

}
