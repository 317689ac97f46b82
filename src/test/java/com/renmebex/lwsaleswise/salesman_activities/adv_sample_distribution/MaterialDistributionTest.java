/*
 * Tests handing out advertising materials to a customer from the sales person's stock. setUp logs
 * in, opens the material distribution screen and waits until its material spinner has an adapter,
 * since the materials load asynchronously. Helpers add a material by spinner position and read
 * back row quantities. The tests check that repeated additions merge, that a row's quantity can be
 * edited in a dialog, that saving lowers the backend stock and resets the form, and that invalid
 * input is refused without touching the stock.
 */
package com.renmebex.lwsaleswise.salesman_activities.adv_sample_distribution;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.home.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterialDistributionTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        TestSupport.openDrawerItem(main, R.id.nav_material_distribution);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner materials = main.findViewById(R.id.selectMaterialSpinner);
                return materials != null && materials.getAdapter() != null;
            }
        });
    }

    /* Picks a material by its place in the spinner (0 = "Select Adv Material") and adds that quantity. */
    private void add(int material, String qty) {
        ((Spinner) main.findViewById(R.id.selectMaterialSpinner)).setSelection(material);
        TestSupport.type(main, R.id.txtMaterialQty, qty);
        main.findViewById(R.id.btnAddToList).performClick();
    }

    private RecyclerView rows() {
        return main.findViewById(R.id.materialListView);
    }

    private String qtyAt(int row) {
        return ((TextView) TestSupport.row(rows(), row).findViewById(R.id.txtMaterialsQty)).getText().toString();
    }

    @Test
    public void aSavedListIsTakenOutOfTheSalesPersonsStockAndTheFormResets() throws Exception {
        ((Spinner) main.findViewById(R.id.selectCustomersSpinner)).setSelection(2);
        // With customer 2 chosen above, material 1 is added twice, 5 and then 3.
        add(1, "5");
        add(1, "3");
        add(2, "10");
        // Two rows, not three: the second addition of material 1 adds to its existing row, giving
        // 8.0.
        assertEquals(2, rows().getAdapter().getItemCount());
        assertEquals("8.0", qtyAt(0));

        // a row's quantity is changed in its dialog
        TestSupport.row(rows(), 1).findViewById(R.id.headingLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editproductquantity)).setText("4");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog button before the row is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4.0", qtyAt(1));

        main.findViewById(R.id.btnSaveMaterialsList).performClick();
        TestSupport.waitForToast("Materials distributed");
        TestSupport.settle();
        // After the reset the list may have no adapter or an empty one; both count as no rows.
        assertEquals(0, rows().getAdapter() == null ? 0 : rows().getAdapter().getItemCount());
        assertEquals(0, ((Spinner) main.findViewById(R.id.selectCustomersSpinner)).getSelectedItemPosition());

        JSONArray stock = TestSupport.call("adv_Material_api/getMaterialsData", "email", TestSupport.SALES_PERSON,
                "password", TestSupport.SALES_PASSWORD, "salesman_id", "2").getJSONObject("data").getJSONArray("materials");
        // The first material falls from the 20 the other test still finds to 12, the merged 8; the
        // second shows 96 after its row was edited to 4, and the third was never added.
        assertEquals(12.0, stock.getJSONObject(0).getDouble("qty"), 0);
        assertEquals(96.0, stock.getJSONObject(1).getDouble("qty"), 0);
        assertEquals(50.0, stock.getJSONObject(2).getDouble("qty"), 0);
    }

    @Test
    public void noMaterialAZeroQuantityOrNoCustomerIsRefused() throws Exception {
        // Position 0 is the placeholder, so no material is chosen.
        add(0, "5");
        assertEquals("Please Select Materials", ShadowToast.getTextOfLatestToast());
        // A zero quantity is refused with the same message as a missing material.
        add(1, "0");
        assertEquals("Please Select Materials", ShadowToast.getTextOfLatestToast());
        // Neither refused addition created the list, so it still has no adapter.
        assertNull(rows().getAdapter());

        add(1, "5");
        // a listed quantity changed to a bare decimal point is refused
        TestSupport.row(rows(), 0).findViewById(R.id.headingLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editproductquantity)).setText(".");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please fill all values", ShadowToast.getTextOfLatestToast());
        // The refused edit leaves the row at its earlier 5.0.
        assertEquals("5.0", qtyAt(0));
        // No customer was selected in this test, so saving is refused.
        main.findViewById(R.id.btnSaveMaterialsList).performClick();
        assertEquals("Please fill all vlaues", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        JSONArray stock = TestSupport.call("adv_Material_api/getMaterialsData", "email", TestSupport.SALES_PERSON,
                "password", TestSupport.SALES_PASSWORD, "salesman_id", "2").getJSONObject("data").getJSONArray("materials");
        // Nothing was saved, so the first material's stock stays at 20.
        assertEquals(20.0, stock.getJSONObject(0).getDouble("qty"), 0);
    }
}
