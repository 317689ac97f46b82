package com.renmebex.lwsaleswise.pojo;

/**
 * Plain data holder for one product sync time stamp ("yyyy-MM-dd HH:mm:ss").
 */
public class ProductsSyncedOn {
    private int id;
    /**
     * Stored as given; this class neither parses nor checks the time stamp format.
     */
    private String syncedOnDate;

    public void setId(int id) {
        this.id = id;
    }

    public String getSyncedOnDate() {
        return syncedOnDate;
    }

    public void setSyncedOnDate(String syncedOnDate) {
        this.syncedOnDate = syncedOnDate;
    }
}
