package com.callelor.voiceartisan.licensing;

/**
 * A feature of a licensed product, as read from the licence file
 * (<code>callelor-product/feature/{name,units}</code>).
 */
public class ProductFeature {

    private String name;
    private int units;

    /**
     * @return the feature name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the feature name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the number of licensed units
     */
    public int getUnits() {
        return units;
    }

    /**
     * @param units the number of licensed units to set
     */
    public void setUnits(int units) {
        this.units = units;
    }
}
