/*
 * Holds one salesman route as a mutable bean: route and salesman ids, date strings, the start and
 * most recent map positions with their addresses, a text field of appended positions, two int
 * flags and a total distance. Each method only reads or writes one field; nothing is computed or
 * checked, so callers must keep the last position, the appended text and the distance consistent
 * themselves.
 */
package com.renmebex.lwsaleswise.pojo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Does not implement Serializable, so writing an instance with Java object serialization throws
 * NotSerializableException.
 */
public class SalesmanRoutes {
    private int  routeId;
    private int  salesmanId;
    private String routeDate;
    private String routeInfo;
    private LatLng startLatLng;
    private LatLng lastLatLng;
    private String startAddress;
    private String lastAddress;
    private String startDate;
    /**
     * Starts as an empty string rather than null, so appending to it works before any setter call;
     * passing null to setAppededLatLng removes that guarantee.
     */
    private String appededLatLng="";

    /**
     * These int flags default to 0, and no method limits them to 0 or 1.
     */
    private int isRouteAlive;
    private int isRouteSync;

    /**
     * Defaults to 0.0 and changes only through setTotalDistance; it is not summed from the stored
     * positions.
     */
    private double totalDistance;
    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getRouteDate() {
        return routeDate;
    }

    public void setRouteDate(String routeDate) {
        this.routeDate = routeDate;
    }

    public String getRouteInfo() {
        return routeInfo;
    }

    public void setRouteInfo(String routeInfo) {
        this.routeInfo = routeInfo;
    }

    public LatLng getStartLatLng() {
        return startLatLng;
    }

    /**
     * Stores the caller's reference; LatLng coordinates are final fields, so the stored point
     * cannot change afterwards.
     */
    public void setStartLatLng(LatLng startLatLng) {
        this.startLatLng = startLatLng;
    }

    public LatLng getLastLatLng() {
        return lastLatLng;
    }

    public void setLastLatLng(LatLng lastLatLng) {
        this.lastLatLng = lastLatLng;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getLastAddress() {
        return lastAddress;
    }

    public void setLastAddress(String lastAddress) {
        this.lastAddress = lastAddress;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getAppededLatLng() {
        return appededLatLng;
    }

    public void setAppededLatLng(String appededLatLng) {
        this.appededLatLng = appededLatLng;
    }

    public int getIsRouteAlive() {
        return isRouteAlive;
    }

    public void setIsRouteAlive(int isRouteAlive) {
        this.isRouteAlive = isRouteAlive;
    }

    public int getIsRouteSync() {
        return isRouteSync;
    }

    public void setIsRouteSync(int isRouteSync) {
        this.isRouteSync = isRouteSync;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }
    public int getSalesmanId() {
        return salesmanId;
    }

    public void setSalesmanId(int salesmanId) {
        this.salesmanId = salesmanId;
    }

}
