package com.renmebex.lwsaleswise.helper;

import com.renmebex.lwsaleswise.pojo.Salesmans;

/**
 * Click on a salesman row; action 0 gets the location, 1 gets the routes.
 */
public interface SalesmansItemClickListner {
    /**
     * Implementations branch on action, 0 or 1 as listed above.
     */
    void onItemClick(Salesmans salesmans, int action);
}
