package com.renmebex.lwsaleswise.pojo;

/**
 * Plain data holder for one beat (a sales area in a city).
 */
public class Bits {
    /**
     * Customers keep this id in their own bitId field.
     */
    private int bitId;
    private String area;
    private String city;

    public int getBitId() {
        return bitId;
    }

    public void setBitId(int bitId) {
        this.bitId = bitId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
