/*
 * Carries one customer in the shape used both on the device and for the server. It holds two ids,
 * contact, tax and address fields, a location, the beat and salesman it belongs to, and a sync
 * flag. The location is stored twice, as the latitude and longitude doubles and as a LatLng. The
 * two forms are independent, so setting one never updates the other. All fields are private, and
 * every accessor simply stores or returns the value.
 */
package com.renmebex.lwsaleswise.pojo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Plain data holder for one customer; offlineID is the local row id, id the server id.
 */
public class Customers {
    /**
     * Until set, both ids are 0, which callers cannot tell apart from a real id of 0.
     */
    private int offlineID;
    private int id;
    private int companyId;
    private String businessName;
    private String name;
    private String GSTNo;
    private String address;
    private String city;
    private int stateTinNo;
    /**
     * Kept as a String, so a postal code with a leading zero keeps it.
     */
    private String postal_code;
    private String phone;
    private String email;
    /**
     * These start at 0.0 until set, which is a real coordinate rather than a marker for "no
     * location".
     */
    private double latitude;
    private double longitude;
    private String FSSAINumber;
    /**
     * The beat id is an int, matching Bits.bitId, while salesmanId below is a String.
     */
    private int bitId;
    private String salesmanId;
    /**
     * The sync state is an int flag rather than a boolean, and it starts at 0.
     */
    private int isSynced;
    /**
     * This starts as null and is not derived from latitude and longitude, so callers must set it
     * themselves.
     */
    private LatLng latLng;

    public int getOfflineID() {
        return offlineID;
    }

    public void setOfflineID(int offlineID) {
        this.offlineID = offlineID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGSTNo() {
        return GSTNo;
    }

    public void setGSTNo(String GSTNo) {
        this.GSTNo = GSTNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getStateTinNo() {
        return stateTinNo;
    }

    public void setStateTinNo(int stateTinNo) {
        this.stateTinNo = stateTinNo;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getFSSAINumber() {
        return FSSAINumber;
    }

    public void setFSSAINumber(String FSSAINumber) {
        this.FSSAINumber = FSSAINumber;
    }

    public int getBitId() {
        return bitId;
    }

    public void setBitId(int bitId) {
        this.bitId = bitId;
    }

    public String getSalesmanId() {
        return salesmanId;
    }

    public void setSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }

    public int getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(int isSynced) {
        this.isSynced = isSynced;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
