/*
 * Builds one invoice row and one cart row in Robolectric from a single product line, then checks
 * the text each adapter puts into its views.
 */
package com.renmebex.lwsaleswise.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.pojo.Products;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InvoiceRowsTest {

    /**
     * Reads the text of a view inside an inflated row; the cast fails if the id names a view that
     * is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aUnitNameShorterThanItsShownPartStillFillsTheInvoiceAndCartRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Products rice = new Products();
        rice.setProdName("Rice");
        rice.setNoOfProducts(2);
        rice.setProdQtyUnit("kg");
        rice.setTotal_amt(90f);
        List<Products> lines = new ArrayList<>();
        lines.add(rice);

        View invoiceRow = new InvoiceAdapter(activity, R.layout.row_invoice, lines, true).getView(0, null, new FrameLayout(activity));
        // The quantity view holds more than one line, and the unit "kg" is expected on the second
        // one after splitting on "\n".
        assertEquals("kg", text(invoiceRow, R.id.txtInvoiceQuantity).split("\n")[1]);
        assertEquals("90.0", text(invoiceRow, R.id.txtInvoiceTotal));

        // The same one-item list feeds the cart adapter, which shows the unit in a view of its
        // own.
        View cartRow = new ProductsCartAdapter(activity, R.layout.row_cart_invoice, lines).getView(0, null, new FrameLayout(activity));
        assertEquals("kg", text(cartRow, R.id.invoiceQtyUnit));
    }
}
