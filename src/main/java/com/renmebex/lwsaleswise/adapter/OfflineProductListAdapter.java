/*
 * Binds each product row of the offline order screen to two static lists held by
 * OfflinePlaceOrderActivity: offlineProdList supplies the name, prices and chosen unit, and
 * offlineCartList holds the products the salesman has given a positive quantity. onBindViewHolder
 * first fills the row from offlineProdList, then copies any matching cart quantity back into it,
 * and only then attaches listeners. The unit radio group and the minus and plus buttons write into
 * offlineProdList and rebuild the cart entry by product name. After each change they relabel tab 1
 * with the cart size and redraw OfflineOrderFragment's cart list through
 * Utils.showOfflineCartProductList.
 */
package com.renmebex.lwsaleswise.adapter;

import android.content.Context;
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
import com.renmebex.lwsaleswise.salesman_activities.offline_orders.OfflineOrderFragment;
import com.renmebex.lwsaleswise.salesman_activities.offline_orders.OfflinePlaceOrderActivity;
import com.renmebex.lwsaleswise.utills.Utils;

import java.util.List;

/**
 * RecyclerView adapter whose rows read and write shared static state, so edits made here are seen
 * by the cart tab without passing data between fragments.
 */
public class OfflineProductListAdapter extends RecyclerView.Adapter<OfflineProductListAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Used only for the row count and a log line; the displayed data comes from
     * OfflinePlaceOrderActivity.offlineProdList at the same index.
     */
    private List<Products> prodList;

    public OfflineProductListAdapter(Context mContext, List<Products> prodList) {
        this.mContext = mContext;
        // Keeps the caller's list reference, so later changes to it change getItemCount.
        this.prodList = prodList;
    }

    @Override
    public OfflineProductListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but without attaching, because RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_select_product, parent, false);

        return new OfflineProductListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final OfflineProductListAdapter.MyViewHolder holder, final int position) {

        // the listener of the holder's previous product must not see the checks below
        holder.rgProductUnit.setOnCheckedChangeListener(null);

        // Any exception while filling the row is printed and the remaining text setup is skipped,
        // but the listeners below are still attached.
        try {
            // Label is the product name, the item code in parentheses, then the MRP, all from
            // offlineProdList.
            holder.product_name.setText(OfflinePlaceOrderActivity.offlineProdList.get(position).getProdName() + "(" + OfflinePlaceOrderActivity.offlineProdList.get(position).getItemCode() + ") ( MRP RS. " + OfflinePlaceOrderActivity.offlineProdList.get(position).getProdMRP() + " )");
            Log.d("set prod name ", OfflinePlaceOrderActivity.offlineProdList.get(position).getProdName());
            Log.d("this prod name ", prodList.get(position).getProdName());
            // Unit strings are matched exactly in lower case; any other value checks no button and
            // leaves the group as it was.
            if (OfflinePlaceOrderActivity.offlineProdList.get(position).getProdQtyUnit().equals("unit")) {
                holder.rbUnit.setChecked(true);
            } else if (OfflinePlaceOrderActivity.offlineProdList.get(position).getProdQtyUnit().equals("case")) {
                holder.rbCase.setChecked(true);
            } else if (OfflinePlaceOrderActivity.offlineProdList.get(position).getProdQtyUnit().equals("dozen")) {
                holder.rbDozen.setChecked(true);
            }

            // The quantity starts from the product's stored count; the cart loop further down can
            // replace it.
            if (OfflinePlaceOrderActivity.offlineCartList.size() == 0) {
                holder.quantity.setText("" + OfflinePlaceOrderActivity.offlineProdList.get(position).getNoOfProducts());
            } else {
                holder.quantity.setText("" + OfflinePlaceOrderActivity.offlineProdList.get(position).getNoOfProducts());
            }
            // A price of zero hides the option.
            if (OfflinePlaceOrderActivity.offlineProdList.get(position).getUnitSellPrice() != 0) {
                holder.rbUnit.setVisibility(View.VISIBLE);
                // Label combines the unit sell price with the unit profit margin passed through
                // Utils.round with 2 as the second argument.
                holder.rbUnit.setText("Unit (RS. " + OfflinePlaceOrderActivity.offlineProdList.get(position).getUnitSellPrice() + ")" + "(Profit " + Utils.round(OfflinePlaceOrderActivity.offlineProdList.get(position).getUnitProfitMargin(), 2) + "%)");
            } else {
                holder.rbUnit.setVisibility(View.GONE);
            }

            if (OfflinePlaceOrderActivity.offlineProdList.get(position).getDozenSellPrice() != 0) {
                holder.rbDozen.setVisibility(View.VISIBLE);
                holder.rbDozen.setText("Dozen (Rs. " + OfflinePlaceOrderActivity.offlineProdList.get(position).getDozenSellPrice() + ")" + "(Profit " + Utils.round(OfflinePlaceOrderActivity.offlineProdList.get(position).getDozenProfitMargin(), 2) + "%)");
            } else {
                holder.rbDozen.setVisibility(View.GONE);
            }

            if (OfflinePlaceOrderActivity.offlineProdList.get(position).getCaseSellPrice() != 0) {
                holder.rbCase.setVisibility(View.VISIBLE);
                // Case label also shows how many products one case holds, before the case price
                // and margin.
                holder.rbCase.setText("Case(Per case:" + OfflinePlaceOrderActivity.offlineProdList.get(position).getNoOfProductsInCase() + ") (RS. " + OfflinePlaceOrderActivity.offlineProdList.get(position).getCaseSellPrice() + ") " + "(Profit " + Utils.round(OfflinePlaceOrderActivity.offlineProdList.get(position).getCaseProfitMargin(), 2) + "%)");
            } else {
                holder.rbCase.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener captures this bind's position, so it acts on the product bound to this
        // holder.
        holder.rgProductUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id to the same unit strings that binding reads back and
                // that ProductsCartAdapter abbreviates.
                if (checkedId == R.id.rbUnit) {
                    OfflinePlaceOrderActivity.offlineProdList.get(position).setProdQtyUnit("unit");
                } else if (checkedId == R.id.rbDozen) {
                    OfflinePlaceOrderActivity.offlineProdList.get(position).setProdQtyUnit("dozen");
                } else if (checkedId == R.id.rbCase) {
                    OfflinePlaceOrderActivity.offlineProdList.get(position).setProdQtyUnit("case");
                }
                // The cart list itself is not changed here; it holds the same Products objects as
                // offlineProdList, so redrawing it shows the new unit.
                OfflinePlaceOrderActivity.tabLayout.getTabAt(1).setText("Your Order(" + OfflinePlaceOrderActivity.offlineCartList.size() + ")");
                Utils.showOfflineCartProductList(mContext, OfflinePlaceOrderActivity.offlineCartList, OfflineOrderFragment.offlineProductCartListview);
            }
        });


        // Show the quantity already in the cart for this product
        for (int i = 0; i < OfflinePlaceOrderActivity.offlineCartList.size(); i++) {
            if (OfflinePlaceOrderActivity.offlineCartList.get(i).getProdName().equals(OfflinePlaceOrderActivity.offlineProdList.get(position).getProdName())) {
                holder.quantity.setText("" + OfflinePlaceOrderActivity.offlineCartList.get(i).getNoOfProducts());
                OfflinePlaceOrderActivity.offlineProdList.get(position).setNoOfProducts(OfflinePlaceOrderActivity.offlineCartList.get(i).getNoOfProducts());

                System.out.println("Matched at id " + i);

            }


        }
        System.out.println("noofproducts are :: " + OfflinePlaceOrderActivity.offlineProdList.get(position).getNoOfProducts());


        holder.btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current count is taken from the on-screen text rather than from the product
                // object, so both must stay in step.
                int val = Integer.parseInt(holder.quantity.getText().toString());

                val = val - 1;
                Log.d("number in minus ", "" + val);
                // Example: text "1" gives 0, so the row resets to 0 and the product leaves the
                // cart; text "3" gives 2 and the cart entry is replaced.
                if (val <= 0) {
                    holder.quantity.setText(String.valueOf(0));
                    OfflinePlaceOrderActivity.offlineProdList.get(position).setNoOfProducts(0);


                    // Removes every cart entry whose name equals this product's name.
                    for (int i = 0; i < OfflinePlaceOrderActivity.offlineCartList.size(); i++) {
                        if (OfflinePlaceOrderActivity.offlineCartList.get(i).getProdName().equals(OfflinePlaceOrderActivity.offlineProdList.get(position).getProdName())) {
                            System.out.println("Product matched");
                            OfflinePlaceOrderActivity.offlineCartList.remove(i);
                        } else {
                            System.out.println("Not matched");
                        }

                    }


                    OfflinePlaceOrderActivity.tabLayout.getTabAt(1).setText("Your Order(" + OfflinePlaceOrderActivity.offlineCartList.size() + ")");
                    Utils.showOfflineCartProductList(mContext, OfflinePlaceOrderActivity.offlineCartList, OfflineOrderFragment.offlineProductCartListview);
                } else {
                    OfflinePlaceOrderActivity.offlineProdList.get(position).setNoOfProducts(val);
                    holder.quantity.setText(String.valueOf(val));
                    System.out.println("pos::" + position);
                    System.out.println("NewInvoiceFragment.prodList.get(pos)" + OfflinePlaceOrderActivity.offlineProdList.get(position).getProdName());
                    // Drops the existing entry and re-adds the product at the end, so the cart
                    // keeps one entry per name and orders by last edit.
                    for (int i = 0; i < OfflinePlaceOrderActivity.offlineCartList.size(); i++) {
                        if (OfflinePlaceOrderActivity.offlineCartList.get(i).getProdName().equals(OfflinePlaceOrderActivity.offlineProdList.get(position).getProdName())) {
                            System.out.println("Product matched");
                            OfflinePlaceOrderActivity.offlineCartList.remove(i);
                        } else {
                            System.out.println("Not matched");
                        }

                    }
                    // Adds the offlineProdList object itself, not a copy, which is why unit
                    // changes show up in the cart.
                    OfflinePlaceOrderActivity.offlineCartList.add(OfflinePlaceOrderActivity.offlineProdList.get(position));
                    System.out.println("Size of cart list is :: " + OfflinePlaceOrderActivity.offlineCartList.size());

                    OfflinePlaceOrderActivity.tabLayout.getTabAt(1).setText("Your Order(" + OfflinePlaceOrderActivity.offlineCartList.size() + ")");
                    Utils.showOfflineCartProductList(mContext, OfflinePlaceOrderActivity.offlineCartList, OfflineOrderFragment.offlineProductCartListview);
                }
            }
        });
        // Example: text "0" becomes 1, the count is stored and the product is appended to the
        // cart; non-numeric text throws and is caught below.
        holder.btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("select item quantity ", "" + OfflinePlaceOrderActivity.offlineProdList.get(position).getNoOfProducts());

                try {
                    int val = Integer.parseInt(holder.quantity.getText().toString()) + 1;

                    holder.quantity.setText(String.valueOf(val));
                    OfflinePlaceOrderActivity.offlineProdList.get(position).setNoOfProducts(val);
                    // Reached only when the shown text was -1 or lower, since the value was
                    // already incremented.
                    if (val <= 0) {

                        System.out.println("Please enter quantity");

                        Toast.makeText(mContext, "Please enter quantity", Toast.LENGTH_SHORT).show();


                    } else {
                        System.out.println("pos::" + position);
                        System.out.println("NewInvoiceFragment.prodList.get(pos)" + OfflinePlaceOrderActivity.offlineProdList.get(position).getProdName());
                        // Same remove-then-append step as the minus handler, keeping one cart
                        // entry per product name.
                        for (int i = 0; i < OfflinePlaceOrderActivity.offlineCartList.size(); i++) {
                            if (OfflinePlaceOrderActivity.offlineCartList.get(i).getProdName().equals(OfflinePlaceOrderActivity.offlineProdList.get(position).getProdName())) {
                                System.out.println("Product matched");
                                OfflinePlaceOrderActivity.offlineCartList.remove(i);
                            } else {
                                System.out.println("Not matched");
                            }

                        }
                        OfflinePlaceOrderActivity.offlineCartList.add(OfflinePlaceOrderActivity.offlineProdList.get(position));
                        System.out.println("Size of cart list is :: " + OfflinePlaceOrderActivity.offlineCartList.size());

                        OfflinePlaceOrderActivity.tabLayout.getTabAt(1).setText("Your Order(" + OfflinePlaceOrderActivity.offlineCartList.size() + ")");
                        Utils.showOfflineCartProductList(mContext, OfflinePlaceOrderActivity.offlineCartList, OfflineOrderFragment.offlineProductCartListview);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });


    }


    /**
     * Row count comes from prodList while binding indexes offlineProdList, so the static list
     * needs at least this many entries.
     */
    @Override
    public int getItemCount() {
        return prodList.size();
    }

    /**
     * Looks up the row's views once per inflated row so rebinding does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView btn_plus;
        TextView product_name;
        TextView quantity;
        ImageView btn_minus;
        RadioGroup rgProductUnit;
        RadioButton rbUnit, rbDozen, rbCase;
        TextView txtProductMrp;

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
