/*
 * Holds one state's name, its TIN number as an int and a code string, plus a record id. Only the
 * name and the TIN number can be read back; id and stateCode have setters only.
 */
package com.renmebex.lwsaleswise.pojo;

/**
 * Plain data holder for one state and its TIN number.
 */
public class StateCode {
    private int id;
    private String stateName;
    private int tinNumber;
    private String stateCode;

    public void setId(int id) {
        this.id = id;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public int getTinNumber() {
        return tinNumber;
    }

    public void setTinNumber(int tinNumber) {
        this.tinNumber = tinNumber;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }
}
