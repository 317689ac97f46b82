/*
 * Shows invoice line items in a list, one row per product with quantity, prices, total and a tax
 * breakdown. Row text is built in getView from productList, a copy of the list given to the
 * constructor, and row views are reused through a ViewHolder kept in each view's tag. The Filter
 * returned by getFilter replaces productList with its result and then tells the list to refresh.
 * The isSameState flag, fixed at construction, chooses whether each row shows CGST plus SGST or a
 * single IGST line.
 */
package com.renmebex.lwsaleswise.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.utills.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InvoiceAdapter extends ArrayAdapter<Products> implements Filterable {

    /**
     * Rows read their content from this copy, while the row count comes from the list passed to
     * the ArrayAdapter superclass; after filtering, the two lists can differ.
     */
    List<Products> productList;
    Context context;
    DecimalFormat df;
    String custName = "";
    /**
     * Reassigned on every getView call, so it only holds the product of the row bound most
     * recently.
     */
    Products productDetails;
    /**
     * True gives each row separate CGST and SGST lines; false gives one IGST line.
     */
    boolean isSameState;

    public InvoiceAdapter(Context context, int row_invoice, List<Products> list, boolean isSameState) {
        super(context, row_invoice, list);
        productList = new ArrayList();
        productList.addAll(list);
        this.context = context;
        df = new DecimalFormat("0.00");
        this.custName = custName;
        this.isSameState = isSameState;
    }

    /**
     * Caches the row's TextViews so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView product_name, quantity, purchase_price,
                total, txtInvoiceMRP, txtgsttaxtype, txtgsttaxamount;
    }

    @Override
    public Filter getFilter() {
        return myFilter;
    }

    /**
     * With a non-null constraint, every product is copied into the result whatever the constraint
     * text is; with a null constraint, the result stays empty with a count of 0.
     */
    Filter myFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            List<Products> tempList = new ArrayList<>();

            if (constraint != null && productList != null) {
                int length = productList.size();

                for (int i = 0; i < length; i++) {
                    tempList.add(productList.get(i));

                }
                filterResults.values = tempList;
                filterResults.count = tempList.size();

            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Swaps in the filtered list; a count above zero asks for a redraw, and zero marks the
            // data set invalid.
            productList = (ArrayList<Products>) filterResults.values;
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row whose ViewHolder is already stored in its tag.
        View vi = convertView;
        ViewHolder holder = null;
        try {
            Log.v("ConvertView", String.valueOf(position));
            if (vi == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.row_invoice, null);
                holder = new ViewHolder();

                holder.product_name = (TextView) vi.findViewById(R.id.txtInvoiceProdName);
                holder.quantity = (TextView) vi.findViewById(R.id.txtInvoiceQuantity);
                holder.purchase_price = (TextView) vi.findViewById(R.id.txtInvoicePrice);
                holder.txtInvoiceMRP = (TextView) vi.findViewById(R.id.txtInvoiceMRP);
                holder.total = (TextView) vi.findViewById(R.id.txtInvoiceTotal);
                holder.txtgsttaxamount = (TextView) vi.findViewById(R.id.txtgsttaxamount);
                holder.txtgsttaxtype = (TextView) vi.findViewById(R.id.txtgsttaxtype);
                // Storing the holder in the tag is what lets the else branch below recover it on
                // reuse.
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            productDetails = productList.get(position);
            holder.product_name.setText(productDetails.getProdName());
            // Shows at most the first three characters of the unit; for example "case" shows as "cas".
            holder.quantity.setText(productDetails.getNoOfProducts() + " " + productDetails.getUnitName() + "\n" +
                    productDetails.getProdQtyUnit().substring(0, Math.min(3, productDetails.getProdQtyUnit().length())));
            holder.purchase_price.setText("" + Utils.round(productDetails.getPurchaseRate(), 2));
            holder.txtInvoiceMRP.setText("" + Utils.round(productDetails.getProdMRP(), 2));
            holder.total.setText("" + Utils.round(productDetails.getTotal_amt(), 2));
            // The two buffers are built line for line: each newline goes to both, so each tax
            // label sits beside its amount in the two TextViews, and label-only lines get an empty
            // amount line.
            StringBuffer typeStringBuffer = new StringBuffer();
            StringBuffer amoutStringBuffer = new StringBuffer();

            // Only the quantity units "case" and "dozen" add a pack-size line; any other unit
            // starts directly with the tax code.
            if (productDetails.getProdQtyUnit().equals("case")) {
                typeStringBuffer.append("Products in case " + productDetails.getNoOfProductsInCase());
                amoutStringBuffer.append("");
                typeStringBuffer.append("\n");
                amoutStringBuffer.append("\n");

            } else if (productDetails.getProdQtyUnit().equals("dozen")) {
                typeStringBuffer.append("Products in dozen " + productDetails.getNoOfProductsInDozen());
                amoutStringBuffer.append("");
                typeStringBuffer.append("\n");
                amoutStringBuffer.append("\n");
            }

            typeStringBuffer.append(" " + productDetails.getTAXCode());
            amoutStringBuffer.append("");
            typeStringBuffer.append("\n");
            amoutStringBuffer.append("\n");

            Log.d("isSameState", "" + isSameState);
            String taxmethod = "";
            // A tax method of 0 gives the "Incl." prefix; any other value gives "Excl.".
            if (productDetails.getTaxMethod() == 0) {
                taxmethod = "Incl.";
            } else {
                taxmethod = "Excl.";
            }

            // Example: same state, unit "case" and a CESS rate of 0 give four label lines (pack
            // size, tax code, CGST rate, SGST rate) beside two empty amount lines and then the
            // rounded CGST and SGST amounts.
            if (isSameState) {
                typeStringBuffer.append(taxmethod + "CGST @ " + Utils.round(productDetails.getCGSTTaxRATE(), 2) + "%");
                amoutStringBuffer.append(Utils.round(productDetails.getCGSTTaxAmount(), 2));
                typeStringBuffer.append("\n");
                amoutStringBuffer.append("\n");

                typeStringBuffer.append(taxmethod + "SGST @ " + Utils.round(productDetails.getSGSTTaxRATE(), 2) + "%");
                amoutStringBuffer.append(Utils.round(productDetails.getSGSTTaxAmount(), 2));
            } else {
                typeStringBuffer.append(taxmethod + "IGST @ " + Utils.round(productDetails.getIGSTTaxRate(), 2) + "%");
                amoutStringBuffer.append(Utils.round(productDetails.getIGSTTaxAmount(), 2));
            }

            // The CESS line, with its leading newline on both buffers, is added only when the CESS
            // rate is non-zero.
            if (productDetails.getCESSTaxRate() != 0) {
                typeStringBuffer.append("\n");
                amoutStringBuffer.append("\n");
                typeStringBuffer.append("CESS @ " + Utils.round(productDetails.getCESSTaxRate(), 2) + "%");
                amoutStringBuffer.append(Utils.round(productDetails.getCESSTaxAmount(), 2));
            }


            holder.txtgsttaxtype.setText("" + typeStringBuffer);
            holder.txtgsttaxamount.setText("" + amoutStringBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vi;
    }
}
