/*
 * Holds one salesman's last reported position: latitude and longitude as doubles, together with a
 * record id, the salesman's id, a date string and a status string. Only id, salesmanId, lat and
 * lng can be read back here; date and status have setters only.
 */
package com.renmebex.lwsaleswise.pojo;

import java.io.Serializable;

/**
 * Plain data holder for a salesman's last known location; Serializable so it can be passed
 * in an Intent.
 */
public class SalesmansCurrLocation implements Serializable {
    private int id;
    private int salesmanId;
    private String date;
    private double lat;
    private double lng;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSalesmanId() {
        return salesmanId;
    }

    public void setSalesmanId(int salesmanId) {
        this.salesmanId = salesmanId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
