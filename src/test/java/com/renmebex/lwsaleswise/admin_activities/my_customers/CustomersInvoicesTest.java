/*
 * Exercises the admin's per-customer invoices screen. setUp logs in and opens the customer list,
 * openInvoices taps one customer's invoices icon, and shownInvoices waits for the list and reduces
 * it to one string. The tests check which invoices appear, how the date range narrows them, and
 * that failed requests leave the shown list in place.
 */
package com.renmebex.lwsaleswise.admin_activities.my_customers;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomersInvoicesTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        main = TestSupport.login("admin@demo.test", "admin123");
        TestSupport.openDrawerItem(main, R.id.nav_customers);
    }

    /* Opens the invoices of the customer whose row shows that name, from the admin's customer list. */
    private View openInvoices(String customer) throws Exception {
        // Waits for all five customer rows, so the row looked up next is bound and can be clicked.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView customers = main.findViewById(R.id.recyclerView);
                return customers != null && customers.getChildCount() == 5;
            }
        });
        RecyclerView customers = main.findViewById(R.id.recyclerView);
        // The shop name cell reads with a leading "2 ", so the lookup uses that exact text.
        TestSupport.rowWithText(customers, R.id.cust_shop_name, customer).findViewById(R.id.imgViewInvoices).performClick();
        TestSupport.settle();
        // The invoices screen is found by its fragment tag once the transaction has settled.
        Fragment invoices = main.getSupportFragmentManager().findFragmentByTag("CustomersInvoicesFragment");
        return invoices.getView();
    }

    /**
     * Polls until the list is visible with exactly count rows, then joins each row as invoice
     * number, space, customer name and semicolon; one row gives "INV-0004 Laxmi General Stores;".
     */
    private static String shownInvoices(final View screen, final int count) throws Exception {
        final RecyclerView list = screen.findViewById(R.id.routesListView);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getChildCount() == count;
            }
        });
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View row = list.getChildAt(i);
            shown.append(((TextView) row.findViewById(R.id.txtInvoiceNo)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.txtCustomerNm)).getText()).append(';');
        }
        return shown.toString();
    }

    @Test
    public void viewInvoicesOnACustomerShowsThatCustomersInvoicesOnly() throws Exception {
        View screen = openInvoices("2 Laxmi General Stores");
        assertEquals("INV-0004 Laxmi General Stores;", shownInvoices(screen, 1));
    }

    @Test
    public void theDateFilterKeepsOnlyTheInvoicesOfThePickedDays() throws Exception {
        final View screen = openInvoices("2 Laxmi General Stores");
        // Waits for the unfiltered list first, so the filter is applied to loaded data.
        shownInvoices(screen, 1);
        // the sale is dated 2025-03-01: a range that starts on that day keeps it
        TestSupport.pickDate(screen.findViewById(R.id.from_date), 2025, 2, 1);
        ((CheckBox) screen.findViewById(R.id.check_date_btn)).setChecked(true);
        TestSupport.pickDate(screen.findViewById(R.id.to_date), 2025, 2, 31);
        assertEquals("INV-0004 Laxmi General Stores;", shownInvoices(screen, 1));

        // Moving the start one day later leaves no sale in range, so the list is hidden and the
        // error text is shown.
        TestSupport.pickDate(screen.findViewById(R.id.from_date), 2025, 2, 2);
        TestSupport.pickDate(screen.findViewById(R.id.to_date), 2025, 2, 31);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.routesListView).getVisibility() == View.GONE;
            }
        });
        assertEquals("No Sale Found", ((TextView) screen.findViewById(R.id.txtError)).getText().toString());
    }

    @Test
    public void invoicesAndPaymentsRequestsThatFailWithoutABodyLeaveTheListShown() throws Exception {
        View screen = openInvoices("2 Laxmi General Stores");
        shownInvoices(screen, 1);
        // Both requests are cut off before the clicks, so the payments dialog and the filter
        // reload each run into a failure.
        TestSupport.cutOff("GET_PAYMENTS_AGAINST_INVOICE");
        TestSupport.cutOff("GET_SALES_RECORD_BY_CUSTOMER");
        TestSupport.row((RecyclerView) screen.findViewById(R.id.routesListView), 0).findViewById(R.id.btnViewPayments).performClick();
        // Each wait lets the progress dialog close before the next action, so the final check sees
        // a settled screen.
        waitForProgressHidden();
        ((CheckBox) screen.findViewById(R.id.check_date_btn)).setChecked(true);
        waitForProgressHidden();
        assertEquals("INV-0004 Laxmi General Stores;", shownInvoices(screen, 1));
    }

    /**
     * Polls the most recently shown dialog until it is no longer showing, so a dialog must have
     * been shown before this is called.
     */
    private static void waitForProgressHidden() throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }
}
