/*
 * Exercises the delivery person's orders screen under Robolectric against the test backend started
 * in setUp, logging in as a delivery account before each test. The orders helper re-reads the list
 * of whatever screen is current and polls until it holds three rows with an expected status in row
 * 0, so each step waits on a real reload instead of a fixed delay. The tests cover a status
 * changed offline reaching the backend on a later online open, the backup written under the app's
 * own files and shared as a content URI, and the invoice search refusing an unknown number.
 */
package com.renmebex.lwsaleswise.delivery_person_activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryOrdersTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        main = TestSupport.login("deepak@demo.test", "deepak123");
    }

    /* The orders list of the screen shown now, once row 0 shows that status. */
    private RecyclerView orders(final String firstStatus) throws Exception {
        // Drawer navigation commits fragment transactions asynchronously; running them first makes
        // findViewById find the list of the fragment just shown, not the one it replaced.
        main.getSupportFragmentManager().executePendingTransactions();
        final RecyclerView list = main.findViewById(R.id.ordersList);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every reload shows the same three invoices, so the count alone cannot tell fresh
                // data from what was already on screen; row 0's status is what changes between
                // steps.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && firstStatus.equals(text(list, 0, R.id.txtStatus));
            }
        });
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) TestSupport.row(list, row).findViewById(id)).getText().toString();
    }

    @Test
    public void assignedOrdersShowAndAStatusChangedOfflineReachesTheBackendOnTheNextOpen() throws Exception {
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("DeliveryPersonsOrdersFragment"));
        RecyclerView list = orders("Pending");
        assertEquals("INV-0001", text(list, 0, R.id.txtInvoiceNo));
        assertEquals("3969.6", text(list, 0, R.id.txtTotalAmt));
        assertEquals("Dispatched", text(list, 1, R.id.txtStatus));

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so that exactly this object can be restored later, making
        // the app see the connection come back.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Row 0 is the Pending invoice, and with no active network the new status can only be
        // stored on the phone.
        TestSupport.row(list, 0).findViewById(R.id.btnUpdateDeliveryStatus).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rbDelivered)).setChecked(true);
        dialog.findViewById(R.id.btnUpdate).performClick();

        // offline, the screen shows the stored orders with the status changed on the phone
        TestSupport.openDrawerItem(main, R.id.nav_delivery_orders);
        assertEquals("INV-0001", text(orders("Delivered"), 0, R.id.txtInvoiceNo));

        // online, the change is pushed and the orders come back from the backend with it
        shadowOf(connectivity).setActiveNetworkInfo(online);
        TestSupport.openDrawerItem(main, R.id.nav_delivery_orders);
        // Once online, the list is loaded from the backend, so seeing Delivered again shows the
        // phone's change was pushed there.
        orders("Delivered");

        // the admin then sets it to Dispatched: the next online open sends no status already sent
        TestSupport.call("sales_api/UpdateInvoiceDeliveryStatus", "invoice_id", "1", "sale_status", "3",
                "email", "admin@demo.test", "password", "admin123");
        TestSupport.openDrawerItem(main, R.id.nav_delivery_orders);
        // If the stored change were sent a second time, row 0 would go back to Delivered and this
        // wait would not be met.
        orders("Dispatched");
    }

    @Test
    public void theBackupIsKeptInTheAppsOwnFilesAndSharedThroughTheProvider() throws Exception {
        orders("Pending");
        main.findViewById(R.id.bckDB).performClick();
        // The app starts a chooser, so the real share intent is read from its EXTRA_INTENT extra.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri backup = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", backup.getScheme());
        // A content URI needs this flag so the receiving app can read the backup without any
        // storage permission of its own.
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new File(main.getFilesDir(), "Database/lwsaleswise.bck").length() > 0);
        // Checking the external location as well shows the backup is not also written there.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Database/lwsaleswise.bck").exists());
    }

    @Test
    public void aWrongInvoiceNumberIsRefused() throws Exception {
        orders("Pending");
        // No listed order has this invoice number, so the search must refuse it with a toast.
        TestSupport.type(main, R.id.txtInvoiceNumber, "99");
        main.findViewById(R.id.btnSearchInvoice).performClick();
        assertEquals("Enter Correct Invoice Number", ShadowToast.getTextOfLatestToast());
    }
}
