/*
 * Loads every product and category from the local database and fills
 * OfflinePlaceOrderActivity.offlineProdList, which the RecyclerView displays. Each product is
 * copied with its profit margins worked out. allOfflineProducts keeps the full set, so each search
 * or category filter rebuilds the shared list from it rather than from the list on screen. The
 * name search, category spinner and static methods reach the views only through static fields, so
 * onCreateView must run first. intiview must run before getAllData, because loading writes into
 * the views and lists that intiview creates.
 */
package com.renmebex.lwsaleswise.salesman_activities.offline_orders;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Toast;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.OfflineProductListAdapter;
import com.renmebex.lwsaleswise.dbmodel.ProdCategoryDAO;
import com.renmebex.lwsaleswise.dbmodel.ProductsDAO;
import com.renmebex.lwsaleswise.pojo.ProdCategory;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.Utils;

import java.util.ArrayList;
import java.util.List;

public class OfflineProductListFragment extends Fragment {

    //UI elements
    public static Spinner search_category_spinner;
    /**
     * Suggestions come from productsNamesList, which is filled in the same order as
     * allOfflineProducts.
     */
    public static AutoCompleteTextView search_prod_name;
    public static RecyclerView offlineProductsRecyclerView;
    /**
     * Full, unfiltered copy of the loaded products; filters read from it and never change it.
     */
    public static List<Products> allOfflineProducts;
    /**
     * Category ids in spinner order, so a spinner position maps straight to an id; index 0 holds 0
     * for "All".
     */
    ArrayList<Integer> actualCatIdList = new ArrayList<>();
    List<String> productsNamesList = new ArrayList<>();

    //Object declation
    SettingsMain settingsMain;

    View view;

    public OfflineProductListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_offline_product_list, container, false);
        // Must come first: getAllData writes into search_prod_name, the spinner, the recycler view
        // and allOfflineProducts, all set up here.
        intiview();
        getAllData();


        search_prod_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finds the chosen "itemCode name" label in productsNamesList and uses its index
                // in the shared product list. The two line up only while that list still holds
                // every product in load order. For example, with labels "A1 Soap" and "B2 Tea",
                // choosing "B2 Tea" gives index 1 and so the second loaded product.
                int positonOfTheItem = productsNamesList.indexOf(search_prod_name.getText().toString());
                Products singleProductObj = OfflinePlaceOrderActivity.offlineProdList.get(positonOfTheItem);
                // The list is narrowed to the one chosen product.
                OfflinePlaceOrderActivity.offlineProdList.clear();
                OfflinePlaceOrderActivity.offlineProdList.add(singleProductObj);
                showOfflineProductList(getActivity());
            }
        });

        search_prod_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before every text change, the shared list is refilled with all products in load
                // order, so a later pick from the suggestions indexes the right product and any
                // single-product narrowing is undone.
                OfflinePlaceOrderActivity.offlineProdList.clear();
                for (int i = 0; i < allOfflineProducts.size(); i++) {
                    OfflinePlaceOrderActivity.offlineProdList.add(allOfflineProducts.get(i));
                }
                showOfflineProductList(getActivity());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        search_category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is "All" and maps to id 0, which filterData treats as no filter.
                int selected_item_id = actualCatIdList.get(position);
                System.out.println("selected cat id is " + selected_item_id);
                filterData(selected_item_id, getActivity());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        return view;
    }

    private void intiview() {
        try {
            //Initializing objects
            settingsMain = new SettingsMain(getActivity());

            search_prod_name = (AutoCompleteTextView) view.findViewById(R.id.search_prod_name);
            search_category_spinner = (Spinner) view.findViewById(R.id.search_category_spinner);
            offlineProductsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            // Fixed size and no nested scrolling let the list sit inside a scrolling parent
            // without resizing itself.
            offlineProductsRecyclerView.setHasFixedSize(true);
            offlineProductsRecyclerView.setNestedScrollingEnabled(false);

            allOfflineProducts = new ArrayList<>();
            // Initializing the layout format for recycler view
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            offlineProductsRecyclerView.setLayoutManager(layoutManager);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAllData() {
        try {
            // Products must load before showOfflineProductList, which draws nothing while the
            // shared list is empty.
            loadProducts(ProductsDAO.open(getActivity()).getAllProducts(""));
            loadCategorySpinner(ProdCategoryDAO.open(getActivity()).getAllCategories(""));
            showOfflineProductList(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each database row, builds a copy with the quantity unit set to "unit" and three margins
     * computed. The copy goes into both allOfflineProducts and the shared list, and a matching
     * "itemCode name" label goes into productsNamesList, so all three stay index-aligned. If an
     * exception stops the loop early, the suggestions adapter is still set from the labels added
     * so far.
     */
    private void loadProducts(List<Products> allOfflineProdList) {
        try {
            Log.d("offlineProducts size ", "" + allOfflineProdList.size());
            for (int i = 0; i < allOfflineProdList.size(); i++) {
                Products singleProductObj = new Products();
                singleProductObj.setId(allOfflineProdList.get(i).getId());
                singleProductObj.setProdName(allOfflineProdList.get(i).getProdName());
                singleProductObj.setProdMRP(allOfflineProdList.get(i).getProdMRP());
                singleProductObj.setProdCategory(allOfflineProdList.get(i).getProdCategory());
                singleProductObj.setUnitSellPrice(allOfflineProdList.get(i).getUnitSellPrice());
                singleProductObj.setDozenSellPrice(allOfflineProdList.get(i).getDozenSellPrice());
                singleProductObj.setCaseSellPrice(allOfflineProdList.get(i).getCaseSellPrice());
                singleProductObj.setNoOfProductsInCase(allOfflineProdList.get(i).getNoOfProductsInCase());
                singleProductObj.setProdQtyUnit("unit");
                singleProductObj.setItemCode(allOfflineProdList.get(i).getItemCode());
                // Each margin is measured against the matching sell price and the MRP. For
                // example, a unit price of 100 with MRP 120 gives 20.
                singleProductObj.setUnitProfitMargin(calculateProfitMargin(allOfflineProdList.get(i).getUnitSellPrice(), allOfflineProdList.get(i).getProdMRP()));
                singleProductObj.setCaseProfitMargin(calculateProfitMargin(allOfflineProdList.get(i).getCaseSellPrice(), allOfflineProdList.get(i).getProdMRP()));
                singleProductObj.setDozenProfitMargin(calculateProfitMargin(allOfflineProdList.get(i).getDozenSellPrice(), allOfflineProdList.get(i).getProdMRP()));
                allOfflineProducts.add(singleProductObj);


                productsNamesList.add(allOfflineProdList.get(i).getItemCode() + " " + allOfflineProdList.get(i).getProdName());
                OfflinePlaceOrderActivity.offlineProdList.add(singleProductObj);
            }
            Log.d("prodList size ", "" + OfflinePlaceOrderActivity.offlineProdList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line,
                productsNamesList);

        search_prod_name.setAdapter(adapter);
    }


    /**
     * When the shared list is empty, the adapter is left unchanged, so the rows shown before stay
     * on screen.
     */
    public static void showOfflineProductList(Activity activity) {
        if (!OfflinePlaceOrderActivity.offlineProdList.isEmpty()) {
            // A new adapter is built on each call rather than the old one being told of changes.
            OfflineProductListAdapter productListAdapter = new OfflineProductListAdapter(activity, OfflinePlaceOrderActivity.offlineProdList);
            offlineProductsRecyclerView.setAdapter(productListAdapter);
        }

    }

    private void loadCategorySpinner(List<ProdCategory> categoryList) {
        try {
            List<ProdCategory> categoriesList = new ArrayList<>();
            Log.d("prodCategoryList", categoryList.toString());
            List<String> lables = new ArrayList<>();
            lables.add("All");
            // 0 is paired with the "All" label added just above.
            actualCatIdList.add(0);
            for (int i = 0; i < categoryList.size(); i++) {
                ProdCategory prodCategory = new ProdCategory();
                prodCategory.setId(categoryList.get(i).getId());
                prodCategory.setProdCategoryName(categoryList.get(i).getProdCategoryName());
                categoriesList.add(prodCategory);
                lables.add(categoryList.get(i).getProdCategoryName());
                actualCatIdList.add(categoryList.get(i).getId());
            }

            System.out.println("size of labes ::" + lables.size());
            System.out.println("size of categorieslst ::" + categoriesList.size());

            ArrayAdapter<String> catSpineerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinneritem, lables);
            catSpineerArrayAdapter.setDropDownViewResource(R.layout.checkedtextview);
            search_category_spinner.setAdapter(catSpineerArrayAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the shared list from allOfflineProducts. Id 0 restores everything. Any other id
     * keeps only products whose category equals it.
     */
    public static void filterData(int id, Activity activity) {
        OfflinePlaceOrderActivity.offlineProdList.clear();
        if (id == 0) {
            for (int i = 0; i < allOfflineProducts.size(); i++) {
                OfflinePlaceOrderActivity.offlineProdList.add(allOfflineProducts.get(i));
            }

            showOfflineProductList(activity);

        } else {
            for (int i = 0; i < allOfflineProducts.size(); i++) {
                if (allOfflineProducts.get(i).getProdCategory() == id) {
                    OfflinePlaceOrderActivity.offlineProdList.add(allOfflineProducts.get(i));
                }
            }

            System.out.println("Size of prodList is :: " + OfflinePlaceOrderActivity.offlineProdList.size());

            // When a category has no products, a toast is shown, the full list is restored and the
            // spinner is reset to "All". The reset changes the selection, which fires
            // onItemSelected with id 0 and redraws the full list; this branch does not redraw it
            // directly.
            if (OfflinePlaceOrderActivity.offlineProdList.size() == 0) {
                Toast.makeText(activity, "No Products found for selected category", Toast.LENGTH_SHORT).show();
                System.out.println("No items in list");
                for (int i = 0; i < allOfflineProducts.size(); i++) {
                    OfflinePlaceOrderActivity.offlineProdList.add(allOfflineProducts.get(i));
                }
                search_category_spinner.setSelection(0);
            } else {
                showOfflineProductList(activity);
                // After a successful filter, the order tab title is refreshed with the cart count
                // and the cart list in OfflineOrderFragment is redrawn.
                OfflinePlaceOrderActivity.tabLayout.getTabAt(1).setText("Your Order(" + OfflinePlaceOrderActivity.offlineCartList.size() + ")");
                Utils.showOfflineCartProductList(activity, OfflinePlaceOrderActivity.offlineCartList, OfflineOrderFragment.offlineProductCartListview);
                System.out.println("Cart size id" + OfflinePlaceOrderActivity.offlineCartList.size());
            }


        }
    }


    /**
     * Returns the markup as a percentage of the sell price: (mrp - sellPrice) / sellPrice * 100.
     */
    private float calculateProfitMargin(float sellPrice, float mrp) {
        return ((mrp - sellPrice) / sellPrice) * 100;
    }
}
