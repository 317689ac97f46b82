/*
 * Pairs a category id with its display name. Products holds its category as an int prodCategory,
 * the same type as id here.
 */
package com.renmebex.lwsaleswise.pojo;

/**
 * Plain data holder for one product category.
 */
public class ProdCategory {
    private int id;
    private String prodCategoryName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProdCategoryName() {
        return prodCategoryName;
    }

    public void setProdCategoryName(String prodCategoryName) {
        this.prodCategoryName = prodCategoryName;
    }
}
