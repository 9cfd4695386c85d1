package com.callelor.voiceartisan.licensing;

import java.util.ArrayList;
import java.util.List;

/**
 * Name, version, platform and features of a licensed product. isError is sticky:
 * getPlatformAsMsgKey sets it and only setIsError clears it.
 */
public class LicensedProduct {

    private static final String DEVICE_TYPE_PREFIX = "device.type.";

    private String name;
    private String platform;
    private String version;
    private List<ProductFeature> productFeatures = new ArrayList<ProductFeature>();
    private boolean isError = false;

    /**
     * this is the main constructor that supplies the product name and version
     * @param name the product name
     * @param version the product version string
     */
    public LicensedProduct(String name, String version) {
        super();
        this.name = name;
        this.version = version;
    }

    /**
     * Leaves name, version and platform null, with an empty feature list.
     */
    public LicensedProduct() {
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public void addFeature(ProductFeature feature) {
        productFeatures.add(feature);
    }

    /**
     * @return the platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Builds a message key with spaces turned into underscores, e.g. platform "Pocket PC" gives
     * "device.type.Pocket_PC". A null platform returns null and, despite the getter name, sets
     * isError.
     */
    public String getPlatformAsMsgKey() {
        if (platform != null) {
            return DEVICE_TYPE_PREFIX + platform.replace(' ', '_');
        } else {
            isError = true;
            return null;
        }

    }

    /**
     * @return is an error flag
     */
    public boolean getIsError() {
        return isError;
    }

    /**
     * @param newError true if it is an error
     */
    public void setIsError(boolean newError) {
        isError = newError;
    }

    /**
     * @param platform the platform to set
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * @return the productFeatures
     */
    public List<ProductFeature> getProductFeatures() {
        // Returns the live list, so changes made by the caller change this product.
        return productFeatures;
    }

    /**
     * @param productFeatures the productFeatures to set
     */
    public void setProductFeatures(ArrayList<ProductFeature> productFeatures) {
        // Keeps the given list itself, so later addFeature calls append to the caller's list.
        // Passing null makes addFeature throw.
        this.productFeatures = productFeatures;
    }

}
