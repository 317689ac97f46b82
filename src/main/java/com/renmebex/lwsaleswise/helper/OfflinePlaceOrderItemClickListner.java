package com.renmebex.lwsaleswise.helper;

import com.renmebex.lwsaleswise.pojo.OfflinePlaceOrder;

/**
 * Click on the upload button of an order placed offline.
 */
public interface OfflinePlaceOrderItemClickListner {
    /**
     * Called with the order whose upload button was tapped, not for taps on the rest of the row.
     */
    void onItemClick(OfflinePlaceOrder order);
}
