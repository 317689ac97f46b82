/*
 * Array adapter that draws cart rows showing name, count, MRP and a shortened unit. The
 * constructor copies the given products into productList, which getView reads by position. The
 * filter replaces productList with a full copy of itself whenever the constraint is non-null and
 * notifies the list, so filtering never removes rows.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductsCartAdapter extends ArrayAdapter<Products>implements Filterable {

    /**
     * Adapter's own copy of the products; getCount is not overridden, so the row count comes from
     * the list handed to super while rows are read from this copy.
     */
    List<Products> productList = new ArrayList<Products>();
    /**
     * Shared scratch field overwritten on each getView call.
     */
    Products productDetails;
    DecimalFormat df;
    Context context;

    /**
     * Copies the list at construction, so products added to the caller's list afterwards are
     * counted by the superclass but are not in productList.
     */
    public ProductsCartAdapter(Context context, int resource, List<Products> listProduct) {
        super(context, resource, listProduct);
        productList.addAll(listProduct);
        this.context = context;
    }
    Filter myFilter = new Filter() {
        // Returns a copy of the whole list; the constraint only has to be non-null
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<Products> tempList = new ArrayList<Products>();
            // A null constraint leaves the results empty, with null values and a count of 0.
            if (constraint != null && productList != null) {
                int length = productList.size();
                int i = 0;
                while (i < length) {
                    tempList.add(productList.get(i));
                    i++;
                }
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // With empty results productList becomes null and the adapter is invalidated instead
            // of refreshed.
            productList = (ArrayList<Products>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return myFilter;
    }

    private class ViewHolder {

        TextView product_name;
        TextView quantity;
        TextView productMRP;
        TextView qtyUnit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder;
        // Any failure while binding is printed, and the view is returned in whatever state it
        // reached.
        try {

            Log.v("ConvertView", String.valueOf(position));

            // Recycled rows carry their ViewHolder as the view tag, set when the row was first
            // inflated.
            if (convertView != null) {
                holder = (ViewHolder) v.getTag();
            } else {

                LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated without a parent, so the root's layout params from the row layout are
                // not applied.
                v = mInflater.inflate(R.layout.row_cart_invoice, null);
                holder = new ViewHolder();
                holder.product_name = (TextView) v.findViewById(R.id.invoiceproductname);
                holder.quantity = (TextView) v.findViewById(R.id.invoicequantity);
                holder.productMRP = (TextView) v.findViewById(R.id.invoiceProducrMRP);
                holder.qtyUnit = (TextView) v.findViewById(R.id.invoiceQtyUnit);
                v.setTag(holder);

            }

            productDetails = productList.get(position);
            holder.product_name.setText(productDetails.getProdName());
            holder.quantity.setText("" + productDetails.getNoOfProducts());
            holder.productMRP.setText("" + productDetails.getProdMRP());
            // Shows at most the first four characters, e.g. "dozen" becomes "doze".
            holder.qtyUnit.setText("" + productDetails.getProdQtyUnit().substring(0, Math.min(4, productDetails.getProdQtyUnit().length())));

        } catch (Exception e) {
            e.printStackTrace();

        }

        return v;

    }
}
