/*
 * Carries one order saved on the device before upload. It holds the order id and date, the
 * customer by both server id and offline id plus a display name, the salesman, the item count and
 * where the order was taken. The fields only pass through plain getters and setters, and the
 * upload listener receives a whole instance.
 */
package com.renmebex.lwsaleswise.pojo;

/**
 * Plain data holder for one order placed offline (a tbl_sale row).
 */
public class OfflinePlaceOrder {
    private int orderId;
    private String date;
    /**
     * Both customer ids are kept because either may be the one known. An unset id reads as 0.
     */
    private int custId;
    private int offlineCustId;
    private String customerNm;
    /**
     * The salesman id is a String here, as in Customers, but an int in Payments.
     */
    private String salesmanId;
    private int totalItemsInSale;
    /**
     * Unset coordinates read as 0.0, not as a missing location.
     */
    private double latitude;
    private double longitude;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCustId() {
        return custId;
    }

    public void setCustId(int custId) {
        this.custId = custId;
    }

    public int getOfflineCustId() {
        return offlineCustId;
    }

    public void setOfflineCustId(int offlineCustId) {
        this.offlineCustId = offlineCustId;
    }

    public String getCustomerNm() {
        return customerNm;
    }

    public void setCustomerNm(String customerNm) {
        this.customerNm = customerNm;
    }

    public String getSalesmanId() {
        return salesmanId;
    }

    public void setSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }

    public int getTotalItemsInSale() {
        return totalItemsInSale;
    }

    public void setTotalItemsInSale(int totalItemsInSale) {
        this.totalItemsInSale = totalItemsInSale;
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
}
