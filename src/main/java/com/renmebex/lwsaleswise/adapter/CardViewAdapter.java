/*
 * Shows one row per product with unit choices and a quantity counter. Every change is mirrored
 * into the static PlaceOrdersActivity.cartList, after which the cart tab is relabelled and
 * OrderListFragment's cart list is redrawn through Utils.showCartProductList. Rows read and write
 * the static prodList by adapter position and match cart entries by product name. Cart entries are
 * made the very product objects held in prodList, so setting a unit or count on a row also changes
 * what the cart holds. The list passed to the constructor is used only to count rows.
 */
package com.renmebex.lwsaleswise.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.salesman_activities.place_orders.OrderListFragment;
import com.renmebex.lwsaleswise.salesman_activities.place_orders.PlaceOrdersActivity;
import com.renmebex.lwsaleswise.utills.Utils;

import java.util.List;

/**
 * Product rows of PlaceOrdersActivity: pick the unit and change the quantity with plus and minus,
 * which keeps PlaceOrdersActivity.cartList (one entry per product name) and the cart tab up to
 * date. Rows are bound from PlaceOrdersActivity.prodList, the list given here.
 */
public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.MyViewHolder> {
    /**
     * Used as the context for toasts and for the cart redraw in Utils.showCartProductList.
     */
    private Activity mContext;
    /**
     * Read only by getItemCount; binding reads PlaceOrdersActivity.prodList at the same positions,
     * so the two must be the same list or the same size.
     */
    private List<Products> prodList;

    public CardViewAdapter(Activity mContext, List<Products> prodList) {
        this.mContext = mContext;
        this.prodList = prodList;
    }

    @Override
    public CardViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_select_product, parent, false);

        return new CardViewAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CardViewAdapter.MyViewHolder holder, final int position) {

        // Take the quantity and unit already in the cart for this product. When editing an
        // invoice the cart entries are not the product objects, so both are copied and the
        // product takes the entry's place, so that later changes on this row reach the cart.
        // A product that is not in the cart shows 0.
        boolean inCart = false;
        for (int i = 0; i < PlaceOrdersActivity.cartList.size(); i++) {
            if (PlaceOrdersActivity.cartList.get(i).getProdName().equals(PlaceOrdersActivity.prodList.get(position).getProdName())) {
                PlaceOrdersActivity.prodList.get(position).setNoOfProducts(PlaceOrdersActivity.cartList.get(i).getNoOfProducts());
                PlaceOrdersActivity.prodList.get(position).setProdQtyUnit(PlaceOrdersActivity.cartList.get(i).getProdQtyUnit());
                PlaceOrdersActivity.cartList.set(i, PlaceOrdersActivity.prodList.get(position));
                inCart = true;
            }
        }
        // Resetting to 0 keeps a count left on the object by an earlier binding from showing for a
        // product that is no longer in the cart.
        if (!inCart) {
            PlaceOrdersActivity.prodList.get(position).setNoOfProducts(0);
        }

        // the listener of the holder's previous product must not see the checks below
        holder.rgProductUnit.setOnCheckedChangeListener(null);

        // Any exception while filling the row, such as a null unit string, is only logged; the
        // rest of the row keeps what it had, and the listeners below are still attached.
        try {
            holder.product_name.setText(PlaceOrdersActivity.prodList.get(position).getProdName() + "(" + PlaceOrdersActivity.prodList.get(position).getItemCode() + ") ( MRP RS. " + PlaceOrdersActivity.prodList.get(position).getProdMRP() + " )");
            // A unit string other than these three checks no button, so the group keeps whatever
            // check this recycled holder had before.
            if (PlaceOrdersActivity.prodList.get(position).getProdQtyUnit().equals("unit")) {
                holder.rbUnit.setChecked(true);
            } else if (PlaceOrdersActivity.prodList.get(position).getProdQtyUnit().equals("case")) {
                holder.rbCase.setChecked(true);
            } else if (PlaceOrdersActivity.prodList.get(position).getProdQtyUnit().equals("dozen")) {
                holder.rbDozen.setChecked(true);
            }

            // This text is what the plus and minus handlers parse, so it must always hold a plain
            // integer.
            holder.quantity.setText("" + PlaceOrdersActivity.prodList.get(position).getNoOfProducts());

            // A price of zero hides the option.
            if (PlaceOrdersActivity.prodList.get(position).getUnitSellPrice() != 0) {
                holder.rbUnit.setVisibility(View.VISIBLE);
                holder.rbUnit.setText("Unit (RS. " + PlaceOrdersActivity.prodList.get(position).getUnitSellPrice() + ")" + "(Profit " + Utils.round(PlaceOrdersActivity.prodList.get(position).getUnitProfitMargin(), 2) + "%)");
            } else {
                holder.rbUnit.setVisibility(View.GONE);
            }

            if (PlaceOrdersActivity.prodList.get(position).getDozenSellPrice() != 0) {
                holder.rbDozen.setVisibility(View.VISIBLE);
                holder.rbDozen.setText("Dozen (Rs. " + PlaceOrdersActivity.prodList.get(position).getDozenSellPrice() + ")" + "(Profit " + Utils.round(PlaceOrdersActivity.prodList.get(position).getDozenProfitMargin(), 2) + "%)");
            } else {
                holder.rbDozen.setVisibility(View.GONE);
            }

            if (PlaceOrdersActivity.prodList.get(position).getCaseSellPrice() != 0) {
                holder.rbCase.setVisibility(View.VISIBLE);
                holder.rbCase.setText("Case(Per case:" + PlaceOrdersActivity.prodList.get(position).getNoOfProductsInCase() + ") (RS. " + PlaceOrdersActivity.prodList.get(position).getCaseSellPrice() + ") " + "(Profit " + Utils.round(PlaceOrdersActivity.prodList.get(position).getCaseProfitMargin(), 2) + "%)");
            } else {
                holder.rbCase.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the product's unit changes here, not its count, and the cart is not searched. A
        // product not yet in the cart keeps the chosen unit for when plus adds it.
        holder.rgProductUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbUnit) {
                    PlaceOrdersActivity.prodList.get(position).setProdQtyUnit("unit");
                } else if (checkedId == R.id.rbDozen) {
                    PlaceOrdersActivity.prodList.get(position).setProdQtyUnit("dozen");
                } else if (checkedId == R.id.rbCase) {
                    PlaceOrdersActivity.prodList.get(position).setProdQtyUnit("case");
                }
                // The cart holds the product object itself once it was added from this list, so
                // the cart is redrawn to show the new unit.
                PlaceOrdersActivity.tabLayout.getTabAt(1).setText("Your Order(" + PlaceOrdersActivity.cartList.size() + ")");
                Utils.showCartProductList(mContext, PlaceOrdersActivity.cartList, OrderListFragment.product_cart_listview);
            }
        });

        holder.btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The starting value is the counter's text, not the product's stored count; for
                // example "3" becomes 2, which is stored and put back into the cart.
                int val = Integer.parseInt(holder.quantity.getText().toString());

                val = val - 1;
                Log.d("number in minus ", "" + val);
                // At zero the product is taken out of the cart.
                if (val <= 0) {
                    holder.quantity.setText(String.valueOf(0));
                    PlaceOrdersActivity.prodList.get(position).setNoOfProducts(0);

                    // The match is by name because, until this row is rebound, a cart entry may be
                    // a different object from the product at this position.
                    for (int i = 0; i < PlaceOrdersActivity.cartList.size(); i++) {
                        if (PlaceOrdersActivity.cartList.get(i).getProdName().equals(PlaceOrdersActivity.prodList.get(position).getProdName())) {
                            PlaceOrdersActivity.cartList.remove(i);
                        }
                    }

                    // The tab label follows the cart size; removing one of 3 products shows "Your
                    // Order(2)".
                    PlaceOrdersActivity.tabLayout.getTabAt(1).setText("Your Order(" + PlaceOrdersActivity.cartList.size() + ")");
                    Utils.showCartProductList(mContext, PlaceOrdersActivity.cartList, OrderListFragment.product_cart_listview);
                } else {
                    PlaceOrdersActivity.prodList.get(position).setNoOfProducts(val);
                    holder.quantity.setText(String.valueOf(val));
                    // addToCart replaces the existing entry instead of adding a second one, so a
                    // plain decrease leaves the cart size unchanged.
                    addToCart(position);
                }
            }
        });
        holder.btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the stored count before the increment.
                Log.d("select item quantity ", "" + PlaceOrdersActivity.prodList.get(position).getNoOfProducts());

                try {
                    // Starts from the counter text, so "0" gives 1 and puts the product into the
                    // cart with the unit currently chosen. Non-numeric text makes parseInt throw;
                    // the catch logs it and leaves the row and cart unchanged.
                    int val = Integer.parseInt(holder.quantity.getText().toString()) + 1;

                    holder.quantity.setText(String.valueOf(val));
                    PlaceOrdersActivity.prodList.get(position).setNoOfProducts(val);
                    // Incrementing a non-negative count always gives at least 1, so this toast
                    // appears only if the counter held a negative number.
                    if (val <= 0) {
                        Toast.makeText(mContext, "Please enter quantity", Toast.LENGTH_SHORT).show();
                    } else {
                        addToCart(position);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Puts the product at position in the cart in place of any entry with its name, then updates
     * the cart tab.
     */
    private void addToCart(int position) {
        // Removing first and adding afterwards keeps one entry per product name and moves the
        // changed product to the end; with cart [A, B], a change on A gives [B, A].
        for (int i = 0; i < PlaceOrdersActivity.cartList.size(); i++) {
            if (PlaceOrdersActivity.cartList.get(i).getProdName().equals(PlaceOrdersActivity.prodList.get(position).getProdName())) {
                PlaceOrdersActivity.cartList.remove(i);
            }
        }
        PlaceOrdersActivity.cartList.add(PlaceOrdersActivity.prodList.get(position));
        Log.d("Size of cart list is ", "" + PlaceOrdersActivity.cartList.size());

        PlaceOrdersActivity.tabLayout.getTabAt(1).setText("Your Order(" + PlaceOrdersActivity.cartList.size() + ")");
        Utils.showCartProductList(mContext, PlaceOrdersActivity.cartList, OrderListFragment.product_cart_listview);
    }

    @Override
    public int getItemCount() {
        return prodList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row so that binding does not search the
     * layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView btn_plus;
        TextView product_name;
        TextView quantity;
        ImageView btn_minus;
        RadioGroup rgProductUnit;
        /**
         * These buttons belong to the group rgProdUnits, so at most one is checked; a button is
         * hidden when its price is zero.
         */
        RadioButton rbUnit, rbDozen, rbCase;

        public MyViewHolder(View view) {
            super(view);
            btn_plus = (ImageView) view.findViewById(R.id.btn_plus);
            product_name = (TextView) view.findViewById(R.id.txtproductname);
            quantity = (TextView) view.findViewById(R.id.txttotalnoofproducts);
            btn_minus = (ImageView) view.findViewById(R.id.btn_minus);
            rgProductUnit = (RadioGroup) view.findViewById(R.id.rgProdUnits);
            rbUnit = (RadioButton) view.findViewById(R.id.rbUnit);
            rbDozen = (RadioButton) view.findViewById(R.id.rbDozen);
            rbCase = (RadioButton) view.findViewById(R.id.rbCase);

        }
    }

}
