package com.renmebex.lwsaleswise.helper;

import com.renmebex.lwsaleswise.pojo.Customers;

/**
 * Click on a customer row; type is "direction", "takeOrder" or "viewInvoice".
 */
public interface CustomerItemClickListner {
    /**
     * Compare type with equals. MyCustomersFragment acts only on "viewInvoice".
     */
    void onItemClick(Customers customer, String type);
}
