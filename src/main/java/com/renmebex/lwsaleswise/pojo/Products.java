/*
 * One class serves as both a catalogue product and a cart line. The catalogue side holds the MRP,
 * item code, sell prices and margins per unit, dozen and case, pack sizes, and the tax code and
 * rates. The line side holds the quantity, sale id, purchase rate, total and tax amounts. Nothing
 * here computes one field from another, so callers keep totals and tax amounts in step with rates
 * and quantities. Serializable works because every field is a primitive, String or Long.
 */
package com.renmebex.lwsaleswise.pojo;

import java.io.Serializable;

/**
 * Plain data holder for one product, or one cart line of an order; Serializable so a cart
 * list can be passed whole in an Intent.
 */
public class Products implements Serializable {
    private int id;
    private String prodName;
    private int prodCategory;
    /**
     * Money is held in floats, which keep only about seven significant digits. For example,
     * 12345.67f is stored as 12345.669921875.
     */
    private float prodMRP;
    private int itemCode;
    private float unitSellPrice;
    private float dozenSellPrice;
    private float caseSellPrice;
    private float unitProfitMargin;
    private float dozenProfitMargin;
    private float caseProfitMargin;
    /**
     * The sizes of a case and of a dozen are both stored per product, so a "dozen" is whatever
     * noOfProductsInDozen says, not a fixed 12.
     */
    private int noOfProductsInCase;
    private int noOfProductsInDozen;
    private String prodQtyUnit;
    /**
     * noOfProducts and quantity are separate ints, and neither setter changes the other.
     */
    private int noOfProducts;
    private int quantity;
    /**
     * The sale id is a boxed Long, so getSaleId returns null until it is set. Unboxing that null
     * into a long throws NullPointerException.
     */
    private Long saleId;
    private float purchaseRate;
    /**
     * The total is stored as given. It is not recomputed from quantity and price when either of
     * them changes.
     */
    private float total_amt;
    private int taxMethod;
    private String TAXCode;
    /**
     * Each tax has a rate and an amount stored separately, for IGST, CGST, SGST and CESS. Setting
     * a rate leaves its amount unchanged.
     */
    private float IGSTTaxRate;
    private float IGSTTaxAmount;
    private float CGSTTaxRATE;
    private float CGSTTaxAmount;
    private float SGSTTaxRATE;
    private float SGSTTaxAmount;
    private float CESSTaxRate;
    private float CESSTaxAmount;
    /**
     * Nothing sets the unit name; it starts empty so the invoice quantity does not show "null".
     */
    private String unitName = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProdName() {
        return prodName;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public int getProdCategory() {
        return prodCategory;
    }

    public void setProdCategory(int prodCategory) {
        this.prodCategory = prodCategory;
    }

    public float getProdMRP() {
        return prodMRP;
    }

    public void setProdMRP(float prodMRP) {
        this.prodMRP = prodMRP;
    }

    public int getItemCode() {
        return itemCode;
    }

    public void setItemCode(int itemCode) {
        this.itemCode = itemCode;
    }

    public float getUnitSellPrice() {
        return unitSellPrice;
    }

    public void setUnitSellPrice(float unitSellPrice) {
        this.unitSellPrice = unitSellPrice;
    }

    public float getDozenSellPrice() {
        return dozenSellPrice;
    }

    public void setDozenSellPrice(float dozenSellPrice) {
        this.dozenSellPrice = dozenSellPrice;
    }

    public float getCaseSellPrice() {
        return caseSellPrice;
    }

    public void setCaseSellPrice(float caseSellPrice) {
        this.caseSellPrice = caseSellPrice;
    }

    public float getUnitProfitMargin() {
        return unitProfitMargin;
    }

    public void setUnitProfitMargin(float unitProfitMargin) {
        this.unitProfitMargin = unitProfitMargin;
    }

    public float getDozenProfitMargin() {
        return dozenProfitMargin;
    }

    public void setDozenProfitMargin(float dozenProfitMargin) {
        this.dozenProfitMargin = dozenProfitMargin;
    }

    public float getCaseProfitMargin() {
        return caseProfitMargin;
    }

    public void setCaseProfitMargin(float caseProfitMargin) {
        this.caseProfitMargin = caseProfitMargin;
    }

    public int getNoOfProductsInCase() {
        return noOfProductsInCase;
    }

    public void setNoOfProductsInCase(int noOfProductsInCase) {
        this.noOfProductsInCase = noOfProductsInCase;
    }

    public int getNoOfProductsInDozen() {
        return noOfProductsInDozen;
    }

    public void setNoOfProductsInDozen(int noOfProductsInDozen) {
        this.noOfProductsInDozen = noOfProductsInDozen;
    }

    public String getProdQtyUnit() {
        return prodQtyUnit;
    }

    public void setProdQtyUnit(String prodQtyUnit) {
        this.prodQtyUnit = prodQtyUnit;
    }

    public int getNoOfProducts() {
        return noOfProducts;
    }

    public void setNoOfProducts(int noOfProducts) {
        this.noOfProducts = noOfProducts;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Long getSaleId() {
        return saleId;
    }

    public void setSaleId(Long saleId) {
        this.saleId = saleId;
    }

    public float getPurchaseRate() {
        return purchaseRate;
    }

    public void setPurchaseRate(float purchaseRate) {
        this.purchaseRate = purchaseRate;
    }

    public float getTotal_amt() {
        return total_amt;
    }

    public void setTotal_amt(float total_amt) {
        this.total_amt = total_amt;
    }

    public int getTaxMethod() {
        return taxMethod;
    }

    public void setTaxMethod(int taxMethod) {
        this.taxMethod = taxMethod;
    }

    public String getTAXCode() {
        return TAXCode;
    }

    public void setTAXCode(String TAXCode) {
        this.TAXCode = TAXCode;
    }

    public float getIGSTTaxRate() {
        return IGSTTaxRate;
    }

    /**
     * Takes a double, as the synced "gst_rate" arrives as one, but keeps a float like the other tax
     * values.
     */
    public void setIGSTTaxRate(double IGSTTaxRate) {
        // The cast rounds to the nearest float. For example, 0.1 becomes 0.100000001490116, while
        // 18.0 stays exact.
        this.IGSTTaxRate = (float) IGSTTaxRate;
    }

    public float getIGSTTaxAmount() {
        return IGSTTaxAmount;
    }

    public void setIGSTTaxAmount(float IGSTTaxAmount) {
        this.IGSTTaxAmount = IGSTTaxAmount;
    }

    public float getCGSTTaxRATE() {
        return CGSTTaxRATE;
    }

    public void setCGSTTaxRATE(float CGSTTaxRATE) {
        this.CGSTTaxRATE = CGSTTaxRATE;
    }

    public float getCGSTTaxAmount() {
        return CGSTTaxAmount;
    }

    public void setCGSTTaxAmount(float CGSTTaxAmount) {
        this.CGSTTaxAmount = CGSTTaxAmount;
    }

    public float getSGSTTaxRATE() {
        return SGSTTaxRATE;
    }

    public void setSGSTTaxRATE(float SGSTTaxRATE) {
        this.SGSTTaxRATE = SGSTTaxRATE;
    }

    public float getSGSTTaxAmount() {
        return SGSTTaxAmount;
    }

    public void setSGSTTaxAmount(float SGSTTaxAmount) {
        this.SGSTTaxAmount = SGSTTaxAmount;
    }

    public float getCESSTaxRate() {
        return CESSTaxRate;
    }

    public void setCESSTaxRate(float CESSTaxRate) {
        this.CESSTaxRate = CESSTaxRate;
    }

    public float getCESSTaxAmount() {
        return CESSTaxAmount;
    }

    public void setCESSTaxAmount(float CESSTaxAmount) {
        this.CESSTaxAmount = CESSTaxAmount;
    }

    public String getUnitName() {
        return unitName;
    }
}
