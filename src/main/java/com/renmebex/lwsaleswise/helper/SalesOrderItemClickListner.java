package com.renmebex.lwsaleswise.helper;

import com.renmebex.lwsaleswise.pojo.SalesOrder;

/**
 * Click on a sales order row; action 0 is the row, 1 update status, 2 add payment, 3 view payments.
 */
public interface SalesOrderItemClickListner {
    /**
     * Implementations branch on action using the codes listed above.
     */
    void onItemClick(SalesOrder salesOrder, int action);
}
