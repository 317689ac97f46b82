package com.renmebex.lwsaleswise.helper;

import com.renmebex.lwsaleswise.pojo.Expense;

/**
 * Click on an expense row; action 0 views the attachment, 1 shows the rejection reason.
 */
public interface ExpensesItemClickListner {
    void onItemClick(Expense expense, int action);
}
