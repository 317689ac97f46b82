package com.renmebex.lwsaleswise.helper;

import com.renmebex.lwsaleswise.pojo.SalesmanRoutes;

/**
 * Click on a salesman route row.
 */
public interface SalesmanRouteItemClickListner {
    /**
     * Called once per tap with the route of that row.
     */
    void onItemClick(SalesmanRoutes route);
}
