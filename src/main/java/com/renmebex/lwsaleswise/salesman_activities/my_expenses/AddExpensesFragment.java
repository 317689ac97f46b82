/*
 * Lets a salesman record one expense. onCreateView wires the widgets, sets the date to today and
 * requests the expense categories, whose reply fills parallel id and name lists behind the
 * spinner. A picked image is kept as a content URI through onActivityResult. Save checks that a
 * category and an amount are present, then saveExpense posts the fields, the company id, the login
 * credentials and the current GPS position. It sends a multipart upload when an image is attached
 * and pops the back stack when the server reports success.
 */
package com.renmebex.lwsaleswise.salesman_activities.my_expenses;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.utills.GPSTracker;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds one daily expense: category, amount, date, note, the current position and an optional image
 * attachment. On success it goes back to the expenses list, which reloads.
 */
public class AddExpensesFragment extends Fragment {
    /**
     * Request code for the image chooser; onActivityResult accepts a result only when it carries
     * this code.
     */
    static final int PICK_ATTACHMENT = 7;

    View view;
    SettingsMain settingsMain;
    Spinner selectExpenseCategory;
    EditText txtExpenseAmount, txtExpenseNote;
    TextView txtExpenseDate;
    Button btnAddAttachment, btnSaveExpense;
    /**
     * Parallel to categoryNames but one shorter: categoryNames holds the "Select Category"
     * placeholder at index 0, so spinner position p maps to categoryIds.get(p - 1).
     */
    List<Integer> categoryIds = new ArrayList<>();
    List<String> categoryNames = new ArrayList<>();
    Uri attachmentUri;
    private DatePickerDialog datePickerDialog;
    /**
     * Display format of the date field; saveExpense converts this exact pattern to yyyy-MM-dd, so
     * both places must change together.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Built fresh on each view creation, so the category lists are requested again every time the
     * fragment's view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_expenses, container, false);
        getActivity().setTitle("Add Expense");
        settingsMain = new SettingsMain(getActivity());

        selectExpenseCategory = (Spinner) view.findViewById(R.id.selectExpenseCategory);
        txtExpenseAmount = (EditText) view.findViewById(R.id.txtExpenseAmount);
        txtExpenseNote = (EditText) view.findViewById(R.id.txtExpenseNote);
        txtExpenseDate = (TextView) view.findViewById(R.id.txtExpenseDate);
        btnAddAttachment = (Button) view.findViewById(R.id.btnAddAttachment);
        btnSaveExpense = (Button) view.findViewById(R.id.btnSaveExpense);

        Calendar today = Calendar.getInstance();
        txtExpenseDate.setText(dateFormatter.format(today.getTime()));
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so monthOfYear goes straight
                // into Calendar.set with no adjustment.
                newDate.set(year, monthOfYear, dayOfMonth);
                txtExpenseDate.setText(dateFormatter.format(newDate.getTime()));
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        txtExpenseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
        btnAddAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Attachment"), PICK_ATTACHMENT);
            }
        });
        btnSaveExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the placeholder, and -1 is what a spinner reports with no items
                // (before the categories arrive), so "<= 0" blocks both cases; the amount is only
                // checked for being empty and is sent as typed.
                if (selectExpenseCategory.getSelectedItemPosition() <= 0 || txtExpenseAmount.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please fill all values", Toast.LENGTH_SHORT).show();
                } else {
                    saveExpense();
                }
            }
        });

        getExpenseCategories();
        return view;
    }

    /**
     * A cancelled pick or an empty result leaves any earlier attachmentUri in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_ATTACHMENT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            attachmentUri = data.getData();
            // The last path segment labels the button and is also the file name given to the
            // uploaded stream in saveExpense.
            btnAddAttachment.setText(attachmentUri.getLastPathSegment());
        }
    }

    /**
     * Posts the company id and credentials. On success it rebuilds both lists from scratch,
     * clearing them first so a reload adds no duplicates, and always puts the placeholder first so
     * the position-to-id offset of one holds.
     */
    private void getExpenseCategories() {
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();
            params.put("company_id", settingsMain.getSalesPersonCompnyId());
            params.put("email", settingsMain.getUserName());
            params.put("password", settingsMain.getUserPassword());

            UrlController.saleswise_post(getActivity(), UrlController.GET_EXPENSE_CATEGORIES, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getBoolean("success")) {
                            JSONArray categories = response.getJSONArray("data");
                            categoryIds.clear();
                            categoryNames.clear();
                            categoryNames.add("Select Category");
                            for (int i = 0; i < categories.length(); i++) {
                                categoryIds.add(categories.getJSONObject(i).getInt("id"));
                                categoryNames.add(categories.getJSONObject(i).getString("name"));
                            }
                            ArrayAdapter<String> categoryArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinneritem, categoryNames);
                            categoryArrayAdapter.setDropDownViewResource(R.layout.checkedtextview);
                            selectExpenseCategory.setAdapter(categoryArrayAdapter);
                        } else {
                            // When the server refuses, its message is shown and the spinner keeps
                            // whatever adapter it had, which is none on the first load.
                            Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Hidden after the try block so that a malformed reply, caught above, still
                    // closes the progress dialog.
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("GET_EXPENSE_CATEGORIES", "" + responseString);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("GET_EXPENSE_CATEGORIES", "" + errorResponse);
                    SettingsMain.hideDilog();
                }
            });
        } else {
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Assumes the save handler has already checked the category, since a position of 0 would give
     * index -1 below.
     */
    private void saveExpense() {
        if (!SettingsMain.isConnectingToInternet(getActivity())) {
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
            return;
        }
        // The position is read once, at the moment of saving, and sent as reported by GPSTracker,
        // with no availability check here.
        GPSTracker gpsTracker = new GPSTracker(getActivity());
        RequestParams params = new RequestParams();
        params.put("company_id", settingsMain.getSalesPersonCompnyId());
        params.put("salesman_id", settingsMain.getUserLogin());
        params.put("email", settingsMain.getUserName());
        params.put("password", settingsMain.getUserPassword());
        // Example: with categories [Travel, Food] the names list is [Select Category, Travel,
        // Food]; choosing Food is position 2 and sends categoryIds.get(1).
        params.put("expense_cat_id", categoryIds.get(selectExpenseCategory.getSelectedItemPosition() - 1));
        params.put("amount", txtExpenseAmount.getText().toString());
        // Turns the shown "dd-MM-yyyy" date into "yyyy-MM-dd" for the server, e.g. 05-03-2024
        // becomes 2024-03-05.
        params.put("date", Utils.getDateInFormat(txtExpenseDate.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
        params.put("note", txtExpenseNote.getText().toString());
        params.put("lat", gpsTracker.getLatitude());
        params.put("lng", gpsTracker.getLongitude());

        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Hidden before parsing so that the dialog closes even if reading "message" or
                // "success" throws.
                SettingsMain.hideDilog();
                try {
                    Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    if (response.getBoolean("success")) {
                        // Only a successful save leaves the form; on refusal the user stays with
                        // the entered values and the server's message.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.d("ADD_DAILY_EXPENSES", "" + responseString);
                SettingsMain.hideDilog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.d("ADD_DAILY_EXPENSES", "" + errorResponse);
                SettingsMain.hideDilog();
            }
        };

        // Shown once before either request path; every callback of the shared handler hides it.
        SettingsMain.showDilog(getActivity());
        if (attachmentUri != null) {
            try {
                // If the stream cannot be opened the exception is printed and the request below is
                // still sent, through the image endpoint but with no attachment part.
                params.put("attachment", getActivity().getContentResolver().openInputStream(attachmentUri),
                        attachmentUri.getLastPathSegment());
            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post_images(getActivity(), UrlController.ADD_DAILY_EXPENSES, params, handler);
        } else {
            // With no image attached the same fields go through the plain post call.
            UrlController.saleswise_post(getActivity(), UrlController.ADD_DAILY_EXPENSES, params, handler);
        }
    }
}
