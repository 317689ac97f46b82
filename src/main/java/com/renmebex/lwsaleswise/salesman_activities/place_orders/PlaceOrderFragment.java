/*
 * Shows a searchable, category-filterable list of products for building an order. onCreateView
 * binds the views in intiview, then getAllData fills allProducts and two parallel lists: display
 * names and category ids. The data comes from the local DAO tables, or from the GET_PRODUCTS
 * endpoint when either table is empty and a connection exists. The visible selection lives in
 * PlaceOrdersActivity.prodList; the text watcher, the name picker and the category spinner each
 * rewrite it, then call showList to put a new CardViewAdapter on the recycler view. The static
 * views and allProducts are shared with the static filterData and showList, so those need intiview
 * to have run first.
 */
package com.renmebex.lwsaleswise.salesman_activities.place_orders;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.renmebex.lwsaleswise.adapter.CardViewAdapter;
import com.renmebex.lwsaleswise.dbmodel.ProdCategoryDAO;
import com.renmebex.lwsaleswise.dbmodel.ProductsDAO;
import com.renmebex.lwsaleswise.pojo.ProdCategory;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;


public class PlaceOrderFragment extends DialogFragment {


    SettingsMain settingsMain;
    View view;

    /**
     * Static so the static filterData and showList can reach them; each onCreateView replaces them
     * with this instance's views.
     */
    public static AutoCompleteTextView search_prod_name;
    public static Spinner search_category_spinner;
    public static RecyclerView recyclerView;
    /**
     * Full catalogue as loaded and never filtered; every filter copies from it. Index i matches
     * productsNamesList index i because both are appended in the same loop iteration.
     */
    public static List<Products> allProducts;
    /**
     * Dropdown labels for the name search box, one per product in allProducts order. Online
     * entries read name plus rounded MRP; offline ones read item code plus name.
     */
    List<String> productsNamesList = new ArrayList<>();
    /**
     * Category id for each spinner position: position 0 is the All label with id 0, then one id
     * per category in load order, so a spinner position indexes straight into it.
     */
    ArrayList<Integer> actualCatIdList = new ArrayList<>();

    /**
     * Raw arrays from the last server response, kept as fields so the response callback can assign
     * them.
     */
    JSONArray catsArray = null;
    JSONArray prodArray = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_place_order, container, false);

        // Views must be bound before getAllData, since both load paths set adapters on the search
        // box and the spinner.
        intiview();
        getAllData();

        search_prod_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finds the chosen label's position in productsNamesList and uses the same
                // position in allProducts, relying on the two lists being filled in step. The list
                // is then narrowed to that single product.
                int index = productsNamesList.indexOf(search_prod_name.getText().toString());
                Products prod = allProducts.get(index);
                PlaceOrdersActivity.prodList.clear();
                PlaceOrdersActivity.prodList.add(prod);
                showList(getActivity());
            }
        });

        search_prod_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before every edit of the search text the list is reset to the whole catalogue,
                // dropping any single-product or category selection.
                PlaceOrdersActivity.prodList.clear();
                for (int i = 0; i < allProducts.size(); i++) {
                    PlaceOrdersActivity.prodList.add(allProducts.get(i));
                }
                showList(getActivity());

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
                // Maps spinner position to category id. For example, with categories A (id 7) and
                // B (id 9) the list is [0, 7, 9], so position 2 filters by 9 and position 0 shows
                // everything.
                int catId = actualCatIdList.get(position);
                System.out.println("selected cat id is " + catId);
                filterData(catId, getActivity());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    private void intiview() {
        try {
            settingsMain = new SettingsMain(getActivity());
            search_prod_name = (AutoCompleteTextView) view.findViewById(R.id.search_prod_name);
            search_category_spinner = (Spinner) view.findViewById(R.id.search_category_spinner);

            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            // A single-column grid in vertical orientation, so the cards lay out as a plain
            // vertical list.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            // allProducts is recreated on each view creation, while the name and category-id lists
            // keep whatever earlier loads added.
            allProducts = new ArrayList<>();
            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getAllData() {

        try {
            // Both DAO queries get an empty-string argument; the sizes of the two results decide
            // which data source is used.
            List<Products> offlineProducts = ProductsDAO.open(getActivity()).getAllProducts("");
            List<ProdCategory> offlineCategories = ProdCategoryDAO.open(getActivity()).getAllCategories("");
            Log.d("offline list size ", " " + offlineProducts.size() + " offlineCategories size " + offlineCategories.size());

            // The cached tables are used only when both hold rows; if either is empty, the whole
            // catalogue is fetched again from the server.
            if (offlineProducts.size() != 0 && offlineCategories.size() != 0) {
                loadOfflineProducts(offlineProducts);
                loadOfflineCategorySpinner(offlineCategories);
            } else {
                if (SettingsMain.isConnectingToInternet(getActivity())) {
                    // The progress dialog opened here is closed by hideDilog in the success
                    // handler and in each failure handler.
                    SettingsMain.showDilog(getActivity());
                    RequestParams params = new RequestParams();
                    // A failure while reading stored credentials is only logged, and the request
                    // still goes out with whatever params were already set.
                    try {
                        params.put("company_id", settingsMain.getSalesPersonCompnyId());
                        params.put("salesman_id", settingsMain.getUserLogin());
                        params.put("email", settingsMain.getUserName());
                        params.put("password", settingsMain.getUserPassword());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Posts the company, salesman and login fields. The handler's callbacks run
                    // after the call returns, so getAllData exits while the dialog is still
                    // showing.
                    UrlController.saleswise_post(getActivity(), UrlController.GET_PRODUCTS, params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (response.toString().length() > 0) {
                                try {
                                    // getBoolean throws on a missing key, which lands in the catch
                                    // below and skips showList; the dialog is still hidden
                                    // afterwards.
                                    boolean success = response.getBoolean("success");
                                    if (success) {
                                        boolean isProductFound = response.getBoolean("isProductFound");
                                        if (isProductFound) {
                                            Log.d("Info GET_PRODUCTS", "" + response);
                                            Log.d("Info Product array", "" + response.getJSONObject("data").getJSONArray("products").toString());
                                            prodArray = response.getJSONObject("data").getJSONArray("products");
                                            for (int i = 0; i < prodArray.length(); i++) {
                                                JSONObject productJObj = prodArray.getJSONObject(i);
                                                Log.d("product at " + i, productJObj.toString());
                                                Products products = new Products();
                                                // Each JSON product becomes a Products with its
                                                // quantity unit fixed to unit and three margins,
                                                // each computed from the matching price against MRP.
                                                products.setId(productJObj.getInt("id"));
                                                products.setProdName(productJObj.getString("name"));
                                                products.setProdMRP((float) productJObj.getDouble("mrp"));
                                                products.setProdCategory(productJObj.getInt("category_id"));
                                                products.setUnitSellPrice((float) productJObj.getDouble("unit_price"));
                                                products.setDozenSellPrice((float) productJObj.getDouble("dozen_price"));
                                                products.setCaseSellPrice((float) productJObj.getDouble("case_price"));
                                                products.setNoOfProductsInCase(productJObj.getInt("case_size"));
                                                products.setProdQtyUnit("unit");
                                                products.setItemCode(productJObj.getInt("item_code"));
                                                products.setUnitProfitMargin(calculateProfitMargin((float) productJObj.getDouble("unit_price"), (float) productJObj.getDouble("mrp")));
                                                products.setCaseProfitMargin(calculateProfitMargin((float) productJObj.getDouble("case_price"), (float) productJObj.getDouble("mrp")));
                                                products.setDozenProfitMargin(calculateProfitMargin((float) productJObj.getDouble("dozen_price"), (float) productJObj.getDouble("mrp")));
                                                Log.d("setUnitProfitMargin", "" + calculateProfitMargin(productJObj.getInt("unit_price"), (float) productJObj.getDouble("mrp")));
                                                Log.d("setCaseProfitMargin", "" + calculateProfitMargin(productJObj.getInt("case_price"), (float) productJObj.getDouble("mrp")));
                                                Log.d("setDozenProfitMargin", "" + calculateProfitMargin(productJObj.getInt("dozen_price"), (float) productJObj.getDouble("mrp")));

                                                allProducts.add(products);
                                                // The label uses MRP rounded to a whole number, e.g.
                                                // mrp 49.5 gives "Soap (MRP 50)". It is added in the
                                                // same iteration as the product, so positions stay
                                                // aligned.
                                                productsNamesList.add(productJObj.getString("name") + " (MRP " + Math.round(productJObj.getDouble("mrp")) + ")");

                                                // To add to place order
                                                PlaceOrdersActivity.prodList.add(products);
                                            }
                                            Log.d("prodList size ", "" + PlaceOrdersActivity.prodList.size());
                                            //setting up auto complete text view
                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, productsNamesList);
                                            //Setting the adapter data into the AutoCompleteTextView
                                            search_prod_name.setAdapter(adapter);
                                        }
                                        // Categories are read regardless of isProductFound, so a
                                        // response can fill the spinner without products or the
                                        // products without the spinner.
                                        if (response.getBoolean("isCategoryFound")) {
                                            Log.d("Info category array", "" + response.getJSONObject("data").getJSONArray("categories").toString());
                                            catsArray = response.getJSONObject("data").getJSONArray("categories");
                                            List<ProdCategory> categorieslst = new ArrayList<>();
                                            Log.d("catsArray", catsArray.toString());
                                            List<String> labels = new ArrayList<>();
                                            // The All label and id 0 go first so that label
                                            // positions and actualCatIdList positions line up;
                                            // filterData treats id 0 as no filter.
                                            labels.add("All");
                                            actualCatIdList.add(0);
                                            for (int i = 0; i < catsArray.length(); i++) {
                                                JSONObject catobj = catsArray.getJSONObject(i);
                                                Log.d("catobj", catobj + "");
                                                ProdCategory cat = new ProdCategory();
                                                cat.setId(catobj.getInt("id"));
                                                cat.setProdCategoryName(catobj.getString("name"));
                                                categorieslst.add(cat);
                                                labels.add(catobj.getString("name"));
                                                actualCatIdList.add(catobj.getInt("id"));

                                            }
                                            System.out.println("size of labes ::" + labels.size());
                                            System.out.println("size of categorieslst ::" + categorieslst.size());
                                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinneritem, labels);
                                            // Drop down layout style - list view with radio button
                                            dataAdapter.setDropDownViewResource(R.layout.checkedtextview);
                                            // attaching data adapter to spinner
                                            search_category_spinner.setAdapter(dataAdapter);
                                        }

                                        // Runs after both lists are built; showList does nothing
                                        // while prodList is still empty.
                                        showList(getActivity());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            // Sits outside the parse block, so the dialog closes even when parsing
                            // throws.
                            SettingsMain.hideDilog();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                            // errorResponse is null when the request failed without a JSON body.
                            Log.d("Info GET_PRODUCTS", "" + errorResponse + throwable);
                            SettingsMain.hideDilog();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                            Log.d("Info GET_PRODUCTS", "" + errorResponse.toString() + throwable);
                            SettingsMain.hideDilog();
                        }


                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);

                            // This variant is called when the failure body is not parsed as JSON;
                            // the raw text is logged with the error.
                            Log.d("Info GET_PRODUCTS", "" + responseString + throwable);
                            SettingsMain.hideDilog();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onCancel() {
                            super.onCancel();
                        }
                    });
                } else {
                    // With no cached data and no connection, nothing is loaded and only a short
                    // toast appears.
                    Toast.makeText(getActivity(), "" + getString(R.string.error_internet_not_found), Toast.LENGTH_SHORT).show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each cached row into a fresh Products, recomputing the three margins from its prices
     * and MRP. Each copy is appended to allProducts and PlaceOrdersActivity.prodList without
     * clearing either list first.
     */
    private void loadOfflineProducts(List<Products> offlineProducts) {
        try {
            Products products;
            Log.d("offlineProducts size ", "" + offlineProducts.size());
            for (int i = 0; i < offlineProducts.size(); i++) {
                products = new Products();
                products.setId(offlineProducts.get(i).getId());
                products.setProdName(offlineProducts.get(i).getProdName());
                products.setProdMRP(offlineProducts.get(i).getProdMRP());
                products.setProdCategory(offlineProducts.get(i).getProdCategory());
                products.setUnitSellPrice(offlineProducts.get(i).getUnitSellPrice());
                products.setDozenSellPrice(offlineProducts.get(i).getDozenSellPrice());
                products.setCaseSellPrice(offlineProducts.get(i).getCaseSellPrice());
                products.setNoOfProductsInCase(offlineProducts.get(i).getNoOfProductsInCase());
                products.setProdQtyUnit("unit");
                products.setItemCode(offlineProducts.get(i).getItemCode());
                products.setUnitProfitMargin(calculateProfitMargin(offlineProducts.get(i).getUnitSellPrice(), offlineProducts.get(i).getProdMRP()));
                products.setCaseProfitMargin(calculateProfitMargin(offlineProducts.get(i).getCaseSellPrice(), offlineProducts.get(i).getProdMRP()));
                products.setDozenProfitMargin(calculateProfitMargin(offlineProducts.get(i).getDozenSellPrice(), offlineProducts.get(i).getProdMRP()));

                allProducts.add(products);
                PlaceOrdersActivity.prodList.add(products);
                // Offline labels take the form item code then name, e.g. "1021 Soap", unlike the
                // MRP-suffixed labels of the online path.
                productsNamesList.add(offlineProducts.get(i).getItemCode() + " " + offlineProducts.get(i).getProdName());
            }

            Log.d("prodList size ", "" + PlaceOrdersActivity.prodList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //setting up auto complete text view
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, productsNamesList);
        //Setting the adapter data into the AutoCompleteTextView
        search_prod_name.setAdapter(adapter);
    }

    /**
     * Builds the spinner labels and the parallel id list from cached categories in the same shape
     * as the online path: All with id 0, then each category in order.
     */
    private void loadOfflineCategorySpinner(List<ProdCategory> offlineCategories) {
        try {
            List<ProdCategory> categorieslst = new ArrayList<>();
            Log.d("prodCategoryList", offlineCategories.toString());
            List<String> labels = new ArrayList<>();
            labels.add("All");
            actualCatIdList.add(0);
            for (int i = 0; i < offlineCategories.size(); i++) {
                ProdCategory cat = new ProdCategory();
                cat.setId(offlineCategories.get(i).getId());
                cat.setProdCategoryName(offlineCategories.get(i).getProdCategoryName());
                categorieslst.add(cat);
                labels.add(offlineCategories.get(i).getProdCategoryName());
                actualCatIdList.add(offlineCategories.get(i).getId());

            }
            System.out.println("size of labes ::" + labels.size());
            System.out.println("size of categorieslst ::" + categorieslst.size());
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinneritem, labels);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(R.layout.checkedtextview);
            // attaching data adapter to spinner
            search_category_spinner.setAdapter(dataAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Rebuilds PlaceOrdersActivity.prodList from allProducts: id 0 copies everything, and any
     * other id keeps products whose category equals it. For example, with products in categories
     * 3, 5 and 3 and a catId of 3, prodList ends up holding the first and third.
     */
    public static void filterData(int catId, Activity activity) {
        PlaceOrdersActivity.prodList.clear();
        if (catId == 0) {
            for (int i = 0; i < allProducts.size(); i++) {
                PlaceOrdersActivity.prodList.add(allProducts.get(i));
            }
            showList(activity);
        } else {
            for (int i = 0; i < allProducts.size(); i++) {
                if (allProducts.get(i).getProdCategory() == catId) {
                    PlaceOrdersActivity.prodList.add(allProducts.get(i));
                }
            }
            System.out.println("Size of prodList is :: " + PlaceOrdersActivity.prodList.size());
            // When no product matches, a toast tells the user, the full catalogue goes back into
            // prodList and the spinner moves back to All; showList is not called in this branch.
            if (PlaceOrdersActivity.prodList.size() == 0) {
                Toast.makeText(activity, "No Products found for selected category", Toast.LENGTH_SHORT).show();
                System.out.println("No items in list");

                for (int i = 0; i < allProducts.size(); i++) {
                    PlaceOrdersActivity.prodList.add(allProducts.get(i));
                }
                search_category_spinner.setSelection(0);
            } else {
                showList(activity);
                // On a match, the second tab's title is refreshed with the cart count, e.g. "Your
                // Order(2)", and the cart list in OrderListFragment is redrawn.
                PlaceOrdersActivity.tabLayout.getTabAt(1).setText("Your Order(" + PlaceOrdersActivity.cartList.size() + ")");
                Utils.showCartProductList(activity, PlaceOrdersActivity.cartList, OrderListFragment.product_cart_listview);
                System.out.println("Cart size id" + PlaceOrdersActivity.cartList.size());
            }
        }

    }

    /**
     * Builds a new CardViewAdapter over the shared prodList on each call; with an empty list, the
     * recycler keeps whatever adapter it already had.
     */
    public static void showList(Activity activity) {

        // Check if prodList is not empty
        if (!PlaceOrdersActivity.prodList.isEmpty()) {
            // Set its adapter on the recycler view
            CardViewAdapter mAdapter = new CardViewAdapter(activity, PlaceOrdersActivity.prodList);
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Returns how far MRP exceeds the selling price, as a percent of the price: price 80 and mrp
     * 100 give (100 - 80) / 80 * 100 = 25. Under float division a zero price yields Infinity, or
     * NaN when mrp is also zero, rather than an exception.
     */
    private float calculateProfitMargin(float price, float mrp) {
        return ((mrp - price) / price) * 100;
    }

}
