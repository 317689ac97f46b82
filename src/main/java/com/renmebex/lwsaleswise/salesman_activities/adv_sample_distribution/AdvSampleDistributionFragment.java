/*
 * Loads the salesman's customers and materials from the server into two searchable spinners. The
 * user then builds a list of material quantities for one customer and posts it. Spinner position 0
 * is always a placeholder label, so a selected position p maps to index p-1 in the matching item
 * list. The draft list holds at most one entry per stock id: adding an existing material sums the
 * quantities, and the edit dialog replaces the quantity. A successful save clears the draft and
 * reloads the screen through SettingsMain.
 */
package com.renmebex.lwsaleswise.salesman_activities.adv_sample_distribution;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.ItemMaterialsAdapter;
import com.renmebex.lwsaleswise.helper.MaterialClickListner;
import com.renmebex.lwsaleswise.pojo.AdvMaterial;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.salesman_activities.record_activity.CustomSearchableSpinner;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvSampleDistributionFragment extends Fragment {

    View view;
    SettingsMain settingsMain;

    CustomSearchableSpinner selectCustomersSpinner;
    /**
     * listitems and customersListItems receive the same Customers objects in the same order.
     * customersNamesList is one longer because of its leading placeholder, so name i+1 labels
     * customer i.
     */
    ArrayList<Customers> listitems = new ArrayList<>();
    ArrayList<Customers> customersListItems = new ArrayList<>();
    List<String> customersNamesList = new ArrayList<>();

    CustomSearchableSpinner selectMaterialSpinner;
    /**
     * Same parallel layout as the customer lists. materialsNamesList starts with the placeholder,
     * and materialsListItems is the list the add handler indexes with position-1.
     */
    ArrayList<AdvMaterial> Materialitems = new ArrayList<>();
    ArrayList<AdvMaterial> materialsListItems = new ArrayList<>();
    List<String> materialsNamesList = new ArrayList<>();

    EditText txtMaterialQty;
    Button btnAddToList;
    RecyclerView materialListView;
    Button btnSaveMaterialsList;
    /**
     * Draft of materials to distribute. Entries are fresh copies whose qty is the amount entered,
     * not the stock qty from the server.
     */
    ArrayList<AdvMaterial> distributesMaterialList = new ArrayList<>();

    ItemMaterialsAdapter itemMaterialsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_adv_sample_distribution,container,false);

        getActivity().setTitle("Material Distribution");

        // initView assigns btnAddToList and btnSaveMaterialsList, so it must run before the
        // listeners are attached below. It also starts the data request.
        initView();
        btnAddToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects the placeholder selection and quantity text that is exactly empty or
                // exactly "0". Other zero spellings such as "0.0" get past this check.
                if (selectMaterialSpinner.getSelectedItemPosition() == 0 ||
                        txtMaterialQty.getText().toString().equals("") ||
                        txtMaterialQty.getText().toString().equals("0")) {
                    Toast.makeText(getActivity(), "Please Select Materials", Toast.LENGTH_SHORT).show();
                } else if (materialsListItems.size() == 0) {
                    Toast.makeText(getActivity(), "Please Select Materials", Toast.LENGTH_SHORT).show();
                } else {

                    // A quantity such as "." makes parseDouble throw. The exception is only
                    // printed, and the draft is left unchanged because parsing happens before
                    // setQty or add.
                    try {
                        boolean isAlreadyAdded=false;
                        int selectedIndex=0;
                        // Spinner position 3 selects materialsListItems index 2, because position
                        // 0 is the placeholder.
                        AdvMaterial selectedAdvMaterial=materialsListItems.get(selectMaterialSpinner.getSelectedItemPosition()-1);
                        Log.d("getSelectedadvMaterial",selectedAdvMaterial.getMaterialName());
                        // The scan has no break, so it ends with the last entry whose stock id
                        // matches. With the one-entry-per-stock-id rule there is at most one such
                        // entry.
                        for(int i=0;i<distributesMaterialList.size();i++){
                            if(selectedAdvMaterial.getStockId()==distributesMaterialList.get(i).getStockId())
                            {
                                Log.d("material matched at "," "+i);
                                isAlreadyAdded=true;
                                selectedIndex=i;
                            }
                        }

                        // Adds to the existing quantity: an entry holding 2.0 plus an entered 3
                        // becomes 5.0.
                        if(isAlreadyAdded){
                            double prev=distributesMaterialList.get(selectedIndex).getQty();
                            distributesMaterialList.get(selectedIndex).setQty(prev+Double.parseDouble(txtMaterialQty.getText().toString()));
                            showMaterialList(distributesMaterialList);
                        }else {
                            if(selectedAdvMaterial!=null){
                                // Copies name, ids and category into a new object, so the draft
                                // quantity never overwrites the fetched stock item's qty.
                                AdvMaterial advMaterial=new AdvMaterial();
                                advMaterial.setMaterialName(selectedAdvMaterial.getMaterialName());
                                advMaterial.setMaterialId(selectedAdvMaterial.getMaterialId());
                                advMaterial.setStockId(selectedAdvMaterial.getStockId());
                                advMaterial.setCategory(selectedAdvMaterial.getCategory());
                                advMaterial.setQty(Double.parseDouble(txtMaterialQty.getText().toString()));
                                distributesMaterialList.add(advMaterial);
                            }
                        }
                        // Rebuilds the list view. While the draft is non-empty this also resets
                        // the material spinner and the quantity box.
                        showMaterialList(distributesMaterialList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        });


        btnSaveMaterialsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Validation, JSON building and the request all happen inside
                    // checkForCondition. Any exception, such as JSONException from put, is only
                    // printed.
                    checkForCondition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    private void checkForCondition() throws Exception {

        // Saving needs at least one draft entry and a real customer; spinner position 0 is the
        // placeholder.
        if (distributesMaterialList.size() == 0||selectCustomersSpinner.getSelectedItemPosition()==0) {
            Toast.makeText(getActivity(), "Please fill all vlaues", Toast.LENGTH_SHORT).show();
        } else {


            JSONArray distributeMaterialsJson = getMaterialsJSONArray(distributesMaterialList);
            // The customer at position-1 supplies the id sent as a top-level request parameter.
            Customers customers=customersListItems.get(selectCustomersSpinner.getSelectedItemPosition()-1);


            saveMaterialsDetails(distributeMaterialsJson,customers);
        }

    }

    /**
     * Builds one JSON object per draft entry. Each object repeats salesman_id and the customer id,
     * and the customer is read again from the spinner's current position. For example, a draft of
     * two entries yields [{material_id, quantity, salesman_id, customer_id}, {…}].
     */
    private JSONArray getMaterialsJSONArray(ArrayList<AdvMaterial> distributesMaterialList) throws Exception {

        JSONArray materialJSONEntry = new JSONArray();
        // An empty draft yields an empty JSONArray. The caller has already rejected that case.
        if (!distributesMaterialList.isEmpty()) {
            for (int i = 0; i < distributesMaterialList.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("material_id", distributesMaterialList.get(i).getMaterialId());
                obj.put("quantity", distributesMaterialList.get(i).getQty());
                obj.put("salesman_id",settingsMain.getUserLogin());
                obj.put("customer_id",customersListItems.get(selectCustomersSpinner.getSelectedItemPosition()-1).getId());

                materialJSONEntry.put(obj);
            }
        }
        Log.d("Materials JSONArray", materialJSONEntry.toString());
        return materialJSONEntry;
    }

    /**
     * Posts the materials array together with the customer, salesman, company and login
     * credentials. Failures only log and hide the progress dialog.
     */
    private void saveMaterialsDetails(JSONArray materialJSONEntry, Customers customers) {

        // When SettingsMain reports no connection, no request is made and only a toast is shown.
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();

            try {

                // A put that throws is caught below, and the request is still sent with whichever
                // params were added before it.
                params.put("materials", materialJSONEntry);
                params.put("customer_id", customers.getId());
                params.put("salesman_id", settingsMain.getUserLogin());
                params.put("company_id", settingsMain.getSalesPersonCompnyId());

                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());


            } catch (Exception e) {
                e.printStackTrace();
            }


            UrlController.saleswise_post(getActivity(), UrlController.ADD_DISTRIBUTION_MATERIALS,
                    params, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                if (response.toString().length() > 0) {

                                    // getBoolean throws JSONException if "success" is missing or
                                    // not boolean. The catch then skips the toasts, but the dialog
                                    // is still hidden below.
                                    boolean status = response.getBoolean("success");

                                    if (status) {
                                        Log.d("ADD_DISTRIBUTION_MATERI", response.toString());
                                        Toast.makeText(getActivity(), "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                                        // Draft, spinners and quantity are cleared only when the
                                        // server reports success.
                                        clearAllData();
                                    } else {
                                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Placed after the try/catch so the dialog is hidden whether parsing
                            // succeeded or threw.
                            SettingsMain.hideDilog();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.d("ADD_DISTRIBUTION_MATERI", String.valueOf(errorResponse) + throwable);
                            SettingsMain.hideDilog();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.d("ADD_DISTRIBUTION_MATERI", errorResponse.toString() + throwable);
                            SettingsMain.hideDilog();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                            super.onFailure(statusCode, headers, res, t);
                            Log.d("ADD_DISTRIBUTION_MATERI", res.toString() + t);
                            SettingsMain.hideDilog();
                        }
                    });

        } else {
            Toast.makeText(getActivity(), "" + getString(R.string.error_internet_not_found), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Each call wraps the same list reference in a new ItemMaterialsAdapter. The inputs are reset
     * only when the list is non-empty.
     */
    private void showMaterialList(final ArrayList<AdvMaterial> materialArrayList) {
        if (materialArrayList.size() != 0) {

            itemMaterialsAdapter = new ItemMaterialsAdapter(getActivity(), materialArrayList);
            materialListView.setAdapter(itemMaterialsAdapter);
            clearData();
        }
        // The click listener belongs to the adapter just created, so it must be set again every
        // time the adapter is replaced.
        itemMaterialsAdapter.setOnItemClickListner(new MaterialClickListner() {
            @Override
            public void onItemClick(AdvMaterial advMaterial) {
                alertToShowQty(advMaterial);

            }
        });
    }


    /**
     * Shows a dialog with the material name locked and its quantity prefilled, and lets the user
     * change that quantity.
     */
    private void alertToShowQty(final AdvMaterial advMaterial) {


        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View alertDailogView = inflater.inflate(R.layout.alert_for_product, null);
            builder.setView(alertDailogView);
            // Not cancelable, so only the OK or Cancel button closes it.
            builder.setCancelable(false);
            final EditText editproductname = (EditText) alertDailogView.findViewById(R.id.editproductname);
            editproductname.setEnabled(false);
            final EditText prodEnteredQuantity = (EditText) alertDailogView.findViewById(R.id.editproductquantity);

            editproductname.setText("" + advMaterial.getMaterialName());
            prodEnteredQuantity.setText("" + advMaterial.getQty());

            builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Same exact-text check as the add button: only "" and "0" are rejected.
                    if (prodEnteredQuantity.getText().toString().equals("") ||
                            prodEnteredQuantity.getText().toString().equals("0")) {
                        Toast.makeText(getActivity(), "Please fill all values", Toast.LENGTH_SHORT).show();
                    } else {

                        boolean isAlreadyAdded=false;
                        int selectedIndex=0;
                        Log.d("getSelectedadvMaterial",advMaterial.getMaterialName());
                        // Finds the draft entry with the same stock id as the tapped material.
                        // When no entry matches, nothing is changed.
                        for(int j=0;j<distributesMaterialList.size();j++){
                            if(advMaterial.getStockId()==distributesMaterialList.get(j).getStockId())
                            {
                                Log.d("material matched at "," "+j);
                                isAlreadyAdded=true;
                                selectedIndex=j;
                            }
                        }

                        if(isAlreadyAdded){
                            double prev=distributesMaterialList.get(selectedIndex).getQty();
                            try {
                                // Replaces rather than adds: an entry at 5.0 edited to 2 becomes
                                // 2.0. Unparsable text leaves the old quantity and shows a toast.
                                distributesMaterialList.get(selectedIndex).setQty(Double.parseDouble(prodEnteredQuantity.getText().toString()));
                            } catch (NumberFormatException e) {
                                Toast.makeText(getActivity(), "Please fill all values", Toast.LENGTH_SHORT).show();
                            }
                            // Redraws the list with a new adapter, which also reinstalls the click
                            // listener.
                            showMaterialList(distributesMaterialList);
                        }



                    }
                    // Runs on every OK path, so invalid input also closes the dialog; it does not
                    // stay open for correction.
                    dialogInterface.dismiss();
                }
            });

            builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets only the entry inputs. The draft list and the customer choice are kept.
     */
    private void clearData() {
        selectMaterialSpinner.setSelection(0);
        txtMaterialQty.setText("");
    }

    private void initView() {
        // settingsMain must exist before getCustomersData below and before any save, because both
        // read the login and company values from it.
        settingsMain = new SettingsMain(getActivity());

        selectCustomersSpinner = (CustomSearchableSpinner) view.findViewById(R.id.selectCustomersSpinner);
        selectMaterialSpinner = (CustomSearchableSpinner) view.findViewById(R.id.selectMaterialSpinner);

        selectCustomersSpinner.setTitle("Select Customer");
        selectMaterialSpinner.setTitle("Select Material");


        txtMaterialQty = (EditText) view.findViewById(R.id.txtMaterialQty);
        btnAddToList = (Button) view.findViewById(R.id.btnAddToList);
        materialListView = (RecyclerView) view.findViewById(R.id.materialListView);
        btnSaveMaterialsList = (Button) view.findViewById(R.id.btnSaveMaterialsList);

        // A vertical LinearLayoutManager is set here; each showMaterialList call later replaces
        // only the adapter.
        materialListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        materialListView.setLayoutManager(layoutManager);


        // The fetch starts as soon as the view is built, so the spinners stay empty until its
        // response is parsed.
        getCustomersData();
    }

    /**
     * A single request returns both customers and materials; each part is loaded only when its
     * found flag is true.
     */
    private void getCustomersData() {
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();
            try {
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                params.put("salesman_id", settingsMain.getUserLogin());
            } catch (Exception e) {
                e.printStackTrace();
            }

            UrlController.saleswise_post(getActivity(), UrlController.GET_MATERIALS_DATA, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.d("Info getCustomers", response.toString());

                    try {
                        if (response.length() > 0) {

                            boolean isRequestSuccess = response.getBoolean("success");


                            if (isRequestSuccess) {

                                // getBoolean throws if "iscustomersFound" is absent. That aborts
                                // the rest of parsing, including the materials, and the catch only
                                // prints.
                                boolean customersFound = response.getBoolean("iscustomersFound");
                                if (customersFound) {
                                    // getJSONObject and getJSONArray throw rather than return null
                                    // when a key is missing, so that case also ends in the catch.
                                    JSONArray resultobjArray = response.getJSONObject("data").getJSONArray("customers");
                                    if (resultobjArray != null)
                                        loadCustomerData(resultobjArray);
                                }

                                // Customers are loaded before this flag is read, so the customer
                                // spinner can be filled even if the materials part fails.
                                boolean materialsFound = response.getBoolean("isMaterialsFound");
                                if (materialsFound) {
                                    JSONArray resultobjArray = response.getJSONObject("data").getJSONArray("materials");
                                    if (resultobjArray != null)
                                        loadMaterialData(resultobjArray);
                                }

                            }
                        }
                        // Skipped when parsing throws; onFinish hides the dialog in that case too.
                        SettingsMain.hideDilog();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
                    Log.d("Info", String.valueOf(errorResponse) + throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("Info", errorResponse.toString() + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    Log.d("Info", res.toString() + t);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    SettingsMain.hideDilog();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    SettingsMain.hideDilog();
                }
            });
            SettingsMain.hideDilog();
        } else {
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the material lists from scratch: clear, add the placeholder, then append in array
     * order. Two materials A and B give names ["Select Adv Material", A, B] and items [A, B].
     */
    private void loadMaterialData(JSONArray materialsArray) {
        try {
            Materialitems.clear();
            materialsListItems.clear();
            materialsNamesList.clear();
            materialsNamesList.add("Select Adv Material");
            for (int i = 0; i < materialsArray.length(); i++) {

                JSONObject subobject = materialsArray.getJSONObject(i);
                Log.d("advMaterial obj at " + i, subobject.toString());

                AdvMaterial item = new AdvMaterial();


                // getInt and getDouble throw on missing or non-numeric fields. The loop then
                // stops, the lists stay partly filled and the old spinner adapter is kept.
                item.setStockId(subobject.getInt("st_id"));
                item.setMaterialId(subobject.getInt("product_id"));
                item.setMaterialName(subobject.getString("name"));
                item.setCategory(subobject.getString("category"));
                // This is the stock quantity from the server; the add handler does not copy it
                // into draft entries.
                item.setQty(subobject.getDouble("qty"));

                materialsNamesList.add(subobject.getString("name"));


                Materialitems.add(item);
                materialsListItems.add(item);
                Log.d("", "cust added");
            }

            // The adapter is built over materialsNamesList, so position p shows the name of
            // materialsListItems[p-1].
            ArrayAdapter<String> materialsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinneritem, materialsNamesList);
            materialsAdapter.setDropDownViewResource(R.layout.checkedtextview);
            selectMaterialSpinner.setAdapter(materialsAdapter);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same rebuild pattern as loadMaterialData, for customers, with a "Select Customer"
     * placeholder at index 0.
     */
    private void loadCustomerData(JSONArray customersArray) {


        try {
            listitems.clear();
            customersListItems.clear();
            customersNamesList.clear();
            customersNamesList.add("Select Customer");
            for (int i = 0; i < customersArray.length(); i++) {

                JSONObject subobject = customersArray.getJSONObject(i);
                Log.d("cust obj at " + i, subobject.toString());

                Customers item = new Customers();

                item.setName(subobject.getString("name"));
                item.setBusinessName(subobject.getString("business_name"));
                item.setAddress(subobject.getString("address"));
                item.setEmail(subobject.getString("email"));
                item.setPhone(subobject.getString("phone"));
                item.setId(subobject.getInt("id"));
                item.setLongitude(subobject.getDouble("longitude"));
                item.setLatitude(subobject.getDouble("latitude"));
                item.setPostal_code(subobject.getString("postal_code"));
                item.setCity(subobject.getString("city"));
                // Spinner label is the id, a space, then the business name, for example "12 "
                // followed by the business name.
                customersNamesList.add(subobject.getInt("id") + " " + subobject.getString("business_name"));


                listitems.add(item);
                customersListItems.add(item);
                Log.d("", "cust added");
            }

            // The adapter is set only after every customer parses; a failure partway leaves the
            // previous adapter showing.
            ArrayAdapter<String> customersAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinneritem, customersNamesList);
            customersAdapter.setDropDownViewResource(R.layout.checkedtextview);
            selectCustomersSpinner.setAdapter(customersAdapter);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called only after a successful save. It empties the draft and both selections before
     * reloading the fragment.
     */
    private void clearAllData() {
        distributesMaterialList.clear();
        selectMaterialSpinner.setSelection(0);
        selectCustomersSpinner.setSelection(0);
        txtMaterialQty.setText("");

        // SettingsMain.reload is given this fragment's name.
        SettingsMain.reload(getActivity(), "AdvSampleDistributionFragment");
    }
}
