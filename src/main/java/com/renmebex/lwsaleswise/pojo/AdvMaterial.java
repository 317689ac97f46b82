/*
 * Holds one stock entry of a material: a stock id and a material id, a name and category, and a
 * quantity. All of it is read and written only through plain accessors, and MaterialClickListner
 * passes one to its click handler.
 */
package com.renmebex.lwsaleswise.pojo;

/**
 * Plain data holder for one advertising or sample material in stock.
 */
public class AdvMaterial {
    private int stockId;
    private int materialId;
    private String materialName;
    private String category;
    /**
     * The quantity is a double, so fractional amounts are allowed. A new object starts at 0.0.
     */
    private double qty;

    public int getStockId() {
        return stockId;
    }

    public void setStockId(int stockId) {
        this.stockId = stockId;
    }

    public int getMaterialId() {
        return materialId;
    }

    public void setMaterialId(int materialId) {
        this.materialId = materialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }
}
