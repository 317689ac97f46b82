/*
 * Shows the cart held in PlaceOrdersActivity.cartList in a ListView and lets the user change a
 * row's quantity or remove the row through a dialog. Each change to the shared cart is followed by
 * setting the second tab's title to the cart size and redrawing the list through
 * Utils.showCartProductList. When the activity was opened to edit an invoice, the existing cart is
 * drawn as soon as the view is created.
 */
package com.renmebex.lwsaleswise.salesman_activities.place_orders;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.utills.Utils;

public class OrderListFragment extends Fragment {

    /**
     * Static so the dialog handlers and other code can redraw the cart into the same view.
     */
    public static ListView product_cart_listview;
    View view;

    public OrderListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_order_list, container, false);
        initView();

        product_cart_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position is used directly as the index into cartList, which
                // assumes the rows are drawn in cart order.
                editProductDetails(position);
            }
        });
        return view;

    }

    private void initView() {
        product_cart_listview = (ListView) view.findViewById(R.id.product_cart_listview);
        // In any other mode, the list stays empty until something else draws the cart.
        if (PlaceOrdersActivity.callFromValue == Utils.EDIT_INVOICE_VALUE) {
            System.out.println("Size of cart list is :: " + PlaceOrdersActivity.cartList.size());
            PlaceOrdersActivity.tabLayout.getTabAt(1).setText("Your Order(" + PlaceOrdersActivity.cartList.size() + ")");
            Utils.showCartProductList(getActivity(), PlaceOrdersActivity.cartList, product_cart_listview);
        }
    }

    /**
     * Opens a dialog for one cart row. OK sets the row's quantity. Cancel removes the row.
     */
    private void editProductDetails(int prodPositionInCartList) {
        try {
            Products productObj = PlaceOrdersActivity.cartList.get(prodPositionInCartList);
            System.out.println("prod name :: " + productObj.getProdName());
            System.out.println("prod noofquantity :: " + productObj.getNoOfProducts());

            AlertDialog.Builder productDialogbuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater productInflater = LayoutInflater.from(getActivity());
            View productDialogview = productInflater.inflate(R.layout.alert_for_product, null);
            productDialogbuilder.setView(productDialogview);
            // With cancel disabled, the dialog closes only through OK or Cancel, and Cancel
            // deletes the row.
            productDialogbuilder.setCancelable(false);

            final EditText prodName = productDialogview.findViewById(R.id.editproductname);
            // The name is shown for reference only; only the quantity can be edited.
            prodName.setEnabled(false);
            final EditText prodEnteredQuantity = productDialogview.findViewById(R.id.editproductquantity);

            prodName.setText("" + productObj.getProdName());
            prodEnteredQuantity.setText("" + productObj.getNoOfProducts());

            productDialogbuilder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty or zero quantity, or text that isn't a whole number, leaves the cart
                    // as it is.
                    if (!prodEnteredQuantity.getText().toString().equals("")) {

                        int enteredQuantity = 0;
                        try {
                            enteredQuantity = Integer.parseInt(prodEnteredQuantity.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        System.out.println("enteredQuantity :: " + enteredQuantity);

                        if (enteredQuantity != 0) {
                            try {
                                // The product object is updated in place, so the cart size stays
                                // the same, but the list is redrawn to show the new quantity.
                                PlaceOrdersActivity.cartList.get(prodPositionInCartList).setNoOfProducts(enteredQuantity);

                                System.out.println("Size of cart list is :: " + PlaceOrdersActivity.cartList.size());
                                PlaceOrdersActivity.tabLayout.getTabAt(1).setText("Your Order("+PlaceOrdersActivity.cartList.size()+")");
                                Utils.showCartProductList(getActivity(), PlaceOrdersActivity.cartList,product_cart_listview);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }
                    // The dialog is dismissed whether or not the quantity was accepted.
                    dialog.dismiss();
                }
            });
            productDialogbuilder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removing by position shifts every later row down by one. The list is redrawn
                    // right after, so the positions of later taps match the new cart.
                    PlaceOrdersActivity.cartList.remove(prodPositionInCartList);
                    System.out.println("Size of cart list is :: " + PlaceOrdersActivity.cartList.size());
                    System.out.println("Porduct removed at pos :: " + prodPositionInCartList);
                    PlaceOrdersActivity.tabLayout.getTabAt(1).setText("Your Order("+PlaceOrdersActivity.cartList.size()+")");
                    Utils.showCartProductList(getActivity(), PlaceOrdersActivity.cartList, product_cart_listview);
                    dialog.dismiss();
                }
            });

            productDialogbuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
