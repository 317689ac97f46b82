/*
 * Shows the order cart in a list and lets the user edit or drop a cart line through a dialog. The
 * cart lives in OfflinePlaceOrderActivity's static offlineCartList, so this fragment, that
 * activity and Utils.showOfflineCartProductList all work on one shared list, which the activity
 * must have created before a row is tapped. After each change the fragment updates the second
 * tab's title with the cart size and redraws the cart through its static list view.
 */
package com.renmebex.lwsaleswise.salesman_activities.offline_orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.utills.Utils;

public class OfflineOrderFragment extends Fragment {

    /**
     * Static so other code can redraw the cart into it; it holds the view of the most recently
     * created fragment.
     */
    public static ListView offlineProductCartListview;

    View view;

    /**
     * Index in offlineProdList of the first product whose name matches the tapped cart line; if no
     * name matches, it keeps its previous value.
     */
    int prodPositionInProdList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_offline_order, container, false);

        initView();

        offlineProductCartListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editProductDetails(position);
            }
        });
        return view;
    }

    private void initView() {
        offlineProductCartListview = (ListView) view.findViewById(R.id.product_cart_listview);
    }

    /**
     * The tapped row index is used directly as an index into offlineCartList, since the list view
     * is drawn from that list. Any exception while building the dialog is printed and no dialog
     * appears.
     */
    private void editProductDetails(final int prodPositionInCartList) {
        try {
            final Products product = OfflinePlaceOrderActivity.offlineCartList.get(prodPositionInCartList);

            System.out.println("prod name :: " + product.getProdName());
            System.out.println("prod noofquantity :: "+product.getNoOfProducts());

            // find the position of product from Products list for which user is going to edit details
            for(int i=0;i< OfflinePlaceOrderActivity.offlineProdList.size();i++){
                // Matches on product name rather than id and stops at the first match.
                if(product.getProdName().equals(OfflinePlaceOrderActivity.offlineProdList.get(i).getProdName())){
                    prodPositionInProdList = i;
                    System.out.println("prod position in prod list is :: "+prodPositionInProdList);
                    break;
                }
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            View dialogue_view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_for_product, null);
            alert.setView(dialogue_view);
            alert.setCancelable(false);

            final EditText prodEnteredName = (EditText) dialogue_view.findViewById(R.id.editproductname);
            prodEnteredName.setEnabled(false);   // disable product name at time of edit product
            final EditText prodEnteredQuantity = (EditText) dialogue_view.findViewById(R.id.editproductquantity);

            // show product name
            prodEnteredName.setText("" + product.getProdName());

            // show no. of product
            prodEnteredQuantity.setText("" + product.getNoOfProducts());

            // set positive button text for the alert dialog box
            alert.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int enteredQuantity = 0;
                    // An empty field, text that isn't a whole number or a quantity of 0 leaves the
                    // cart unchanged.
                    if (!prodEnteredQuantity.getText().toString().equals("")) {
                        try {
                            enteredQuantity = Integer.parseInt(prodEnteredQuantity.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        System.out.println("enteredQuantity :: " + enteredQuantity);
                        if (enteredQuantity != 0) {
                            try {
                                //remove the selected product in cart list
                                OfflinePlaceOrderActivity.offlineCartList.remove(prodPositionInCartList);
                                System.out.println("Porduct removed at pos :: " + prodPositionInCartList);

                                // set new quantity value to the selected product
                                product.setNoOfProducts(enteredQuantity);

                                // add selected product to the cart list
                                OfflinePlaceOrderActivity.offlineCartList.add(product);
                                System.out.println("Size of cart list is :: " + OfflinePlaceOrderActivity.offlineCartList.size());

                                // Tab index 1 is the order tab; with three cart lines its text
                                // becomes "Your Order(3)".
                                OfflinePlaceOrderActivity.tabLayout.getTabAt(1).setText("Your Order(" + OfflinePlaceOrderActivity.offlineCartList.size() + ")");
                                // show updated product cart list
                                Utils.showOfflineCartProductList(getActivity(), OfflinePlaceOrderActivity.offlineCartList, offlineProductCartListview);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    dialog.dismiss();
                }
            });

            // The negative button deletes the line from the cart rather than only closing, and
            // since the dialog is not cancelable, the two buttons are the only ways out.
            alert.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //remove the selected product in cart list
                    OfflinePlaceOrderActivity.offlineCartList.remove(prodPositionInCartList);
                    System.out.println("Size of cart list is :: " + OfflinePlaceOrderActivity.offlineCartList.size());
                    System.out.println("Porduct removed at pos :: " + prodPositionInCartList);

                    // update number of products in the order tab title
                    OfflinePlaceOrderActivity.tabLayout.getTabAt(1).setText("Your Order(" + OfflinePlaceOrderActivity.offlineCartList.size() + ")");

                    // show updated product cart list
                    Utils.showOfflineCartProductList(getActivity(), OfflinePlaceOrderActivity.offlineCartList, offlineProductCartListview);
                    dialog.dismiss();
                }
            });

            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
