/*
 * Carries one expense claim: its date, category id and name, where it was recorded, the amount, a
 * note, an attachment, and the review status and reason. The id, category id, latitude, longitude
 * and note have setters but no getters, so other code can write them but never read them back
 * through this class.
 */
package com.renmebex.lwsaleswise.pojo;

/**
 * Plain data holder for one daily expense; status is "null" (pending), "0" (rejected) or "1"
 * (allowed) as the server sends it.
 */
public class Expense {
    private int id;
    private String date;
    private int catId;
    private String categoryName;
    private double latitude;
    private double longitude;
    private double amount;
    private String note;
    /**
     * The attachment is kept twice, as a name in attchment and a location in attchmentPath. Each
     * has its own accessors and is set independently.
     */
    private String attchment;
    private String attchmentPath;
    /**
     * Because the status is a String, the text "null" is different from a Java null reference, so
     * checks must use equals on the text.
     */
    private String status;
    /**
     * Like the status, the reason is whatever text the server sent, and it stays null if never
     * set.
     */
    private String reason;

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAttchment() {
        return attchment;
    }

    public void setAttchment(String attchment) {
        this.attchment = attchment;
    }

    public String getAttchmentPath() {
        return attchmentPath;
    }

    public void setAttchmentPath(String attchmentPath) {
        this.attchmentPath = attchmentPath;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
