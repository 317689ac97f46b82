/*
 * Tests the sales person's expenses screen against the test backend. Each test logs in, opens the
 * list from the drawer and waits through waitForRows, which polls until the list shows an exact
 * row count. One test adds an expense with a photo attachment, checks the pending total and the
 * new top row, then adds eight more through the backend and checks that twelve load as a first
 * page of ten plus two more after scrolling. The other filters by a single day and checks its
 * totals and a rejected expense's reason.
 */
package com.renmebex.lwsaleswise.salesman_activities.my_expenses;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
    }

    /* Waits until the list shows that many rows. */
    private RecyclerView waitForRows(final int rows) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up on every poll because reopening from the drawer replaces
                // the fragment and its list.
                RecyclerView list = main.findViewById(R.id.expensesListView);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
        return main.findViewById(R.id.expensesListView);
    }

    @Test
    public void anAddedExpenseIsListedAsPendingAndMoreThanTenLoadInTwoPages() throws Exception {
        TestSupport.openDrawerItem(main, R.id.nav_my_expenses);
        waitForRows(3);
        // The three seeded expenses start with 1200 pending.
        assertEquals("1200.0", TestSupport.text(main, R.id.txtPendingAmount));

        main.findViewById(R.id.btnAddNewExpenses).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner categories = main.findViewById(R.id.selectExpenseCategory);
                return categories != null && categories.getAdapter() != null && categories.getAdapter().getCount() > 1;
            }
        });
        ((Spinner) main.findViewById(R.id.selectExpenseCategory)).setSelection(1);
        TestSupport.type(main, R.id.txtExpenseAmount, "250");
        TestSupport.type(main, R.id.txtExpenseNote, "Taxi");
        Uri photo = Uri.parse("content://media/bill.jpg");
        // The content resolver shadow returns these three bytes whenever the app opens this URI.
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        main.findViewById(R.id.btnAddAttachment).performClick();
        // The picker request started by the button is answered with -1, Activity.RESULT_OK, and
        // the photo URI as data.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, -1, new Intent().setData(photo));
        main.findViewById(R.id.btnSaveExpense).performClick();

        RecyclerView list = waitForRows(4);
        // 1200 plus the new 250 gives 1450 pending.
        assertEquals("1450.0", TestSupport.text(main, R.id.txtPendingAmount));
        // newest first: today's taxi, pending, with its attachment
        assertEquals("Pending", ((TextView) TestSupport.row(list, 0).findViewById(R.id.txtStatus)).getText().toString());
        // 0 is View.VISIBLE: the new row offers its attachment.
        assertEquals(0, TestSupport.row(list, 0).findViewById(R.id.btnViewAttachment).getVisibility());

        // Eight more expenses of 10 each, on different days, bring the total to twelve.
        for (int i = 0; i < 8; i++) {
            // an expense stored straight through the backend's endpoint, as another device would
            TestSupport.call("daily_Expenses_api/addDailyExpenses", "email", TestSupport.SALES_PERSON, "password", TestSupport.SALES_PASSWORD,
                    "expense_cat_id", "2", "amount", "10", "date", "2025-03-0" + (i + 1));
        }
        TestSupport.openDrawerItem(main, R.id.nav_my_expenses);
        // Only the first page of ten loads when the screen opens.
        waitForRows(10);
        NestedScrollView scroll = main.findViewById(R.id.scrollView);
        // The scroll view must be measured and laid out before scrolling can reach its end and ask
        // for the next page; the huge offset is clamped to the bottom.
        scroll.measure(0, 0);
        scroll.layout(0, 0, 480, 100);
        scroll.scrollTo(0, 100000);
        waitForRows(12);
        // 1450 plus 8 × 10 gives 1530, so the eight new expenses count as pending.
        assertEquals("1530.0", TestSupport.text(main, R.id.txtPendingAmount));
    }

    @Test
    public void theDateFilterListsOnlyThatRangeAndShowsARejectionReason() throws Exception {
        TestSupport.openDrawerItem(main, R.id.nav_my_expenses);
        waitForRows(3);

        // checked with the default range, yesterday to today: nothing was spent then
        ((android.widget.CheckBox) main.findViewById(R.id.check_date_btn)).setChecked(true);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "No expenses found".equals(TestSupport.text(main, R.id.txtError));
            }
        });
        // Picking the same day for both ends narrows the list to that day's two expenses.
        TestSupport.pickDate(main.findViewById(R.id.from_date), 2025, 0, 15);
        TestSupport.pickDate(main.findViewById(R.id.to_date), 2025, 0, 15);
        RecyclerView list = waitForRows(2);
        assertEquals("450.0", TestSupport.text(main, R.id.txtAllowdedAmount));
        // That day's amounts split into 450 allowed and 180 rejected, with nothing pending.
        assertEquals("180.0", TestSupport.text(main, R.id.txtRejectedAmount));
        assertEquals("0.0", TestSupport.text(main, R.id.txtPendingAmount));

        // Row 0 is a rejected expense, so its reason button opens a dialog showing the reason
        // stored on the backend.
        TestSupport.row(list, 0).findViewById(R.id.btnRejectedReason).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Above the daily food limit", ((TextView) dialog.findViewById(R.id.txtRejectedReason)).getText().toString());
    }
}
