/*
 * Shows a salesman's expenses with allowed, rejected and pending totals, fetched page by page from
 * the server. initView binds the views, builds the date pickers and starts the first request.
 * loadExpensesList resets the paging state and replaces the list, while scrolling to the bottom
 * calls loadExpensesLoadMore, which appends the next page. Both loaders share the page counters,
 * the isLoading flag, expenseArrayList and the adapter built in showExpensesList. Tapping an item
 * action opens a dialog with the attachment image or the rejection reason, and the add button
 * swaps in AddExpensesFragment.
 */
package com.renmebex.lwsaleswise.salesman_activities.my_expenses;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.ItemExpensesAdapter;
import com.renmebex.lwsaleswise.helper.ExpensesItemClickListner;
import com.renmebex.lwsaleswise.pojo.Expense;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state lives in fields filled by initView during onCreateView, so none of the methods below
 * work before the view is created.
 */
public class MyExpensesFragment extends Fragment {
    TextView txtError;
    SettingsMain settingsMain;
    /**
     * Guards load-more against overlapping requests: the scroll listener sets it true, and every
     * outcome of loadExpensesLoadMore sets it back to false.
     */
    boolean isLoading = false;
    View view;
    Button btnAddNewExpenses;
    TextView txtPendingAmount, txtAllowdedAmount, txtRejectedAmount;
    RecyclerView expensesListView;

    /**
     * hasNextPage follows the size of the last page received; currentPage and nextPage move up
     * together by one per full page, and totalPage is only ever reset to zero.
     */
    boolean hasNextPage = false;
    int currentPage = 1;
    int nextPage = 1;
    int totalPage = 0;

    ItemExpensesAdapter itemExpensesAdapter;
    /**
     * One list shared by both loaders: loadExpensesList clears and refills it, and
     * loadExpensesLoadMore appends to it.
     */
    ArrayList<Expense> expenseArrayList = new ArrayList<>();
    private ProgressBar progressBar;
    NestedScrollView scrollView;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    /**
     * Writes the same dd-MM-yyyy pattern that the loaders pass to Utils.getDateInFormat when they
     * read the date fields back.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * When checked, the from and to dates are sent with each request; when unchecked, both are
     * sent as empty strings.
     */
    CheckBox check_date_btn;

    TextView from_date, to_date;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_expenses, container, false);
        getActivity().setTitle("My Expenses");

        // Must run before the listeners below, because it assigns the button, scroll view, date
        // fields and checkbox they attach to. It also fires the first list request.
        initView();
        // add new Expenses
        btnAddNewExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tag lets replaceFragment see that AddExpensesFragment is already in the
                    // container, so a repeated tap adds nothing.
                    replaceFragment(new AddExpensesFragment(), "AddExpensesFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Drives load-more: reaching the bottom while scrolling down asks for the next page,
        // unless the last page was short or a request is still running.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY is at least the content height minus the
                // viewport height. For example, with 2000 px of content in an 800 px view, this
                // fires from scrollY 1200 on, and only when scrollY grew, so scrolling back up
                // never triggers it.
                if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {
                    try {
                        // Without the isLoading check, each scroll event at the bottom would start
                        // another request for the same nextPage before the first one answered.
                        if (hasNextPage) {
                            if (!isLoading) {
                                isLoading = true;
                                progressBar.setVisibility(View.VISIBLE);
                                loadExpensesLoadMore();
                                Log.d("heeeeeeelo", "" + nextPage + "==" + totalPage);
                            }
                        } else {
                            // Once hasNextPage is false, reaching the bottom only hides the
                            // progress bar and sends no request.
                            progressBar.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Days functionality

        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDatePickerDialog.show();
            }
        });
        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDatePickerDialog.show();
            }
        });
        // Checking or unchecking reloads from page 1, so the list switches between the chosen
        // range and no range at once.
        check_date_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                loadExpensesList();

            }
        });


        return view;
    }

    /**
     * Swaps someFragment into frameContainer under FragmentTAG and records it on the back stack,
     * so the back button returns to this list.
     */
    public void replaceFragment(Fragment someFragment, String FragmentTAG) {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        Fragment taggedFragment = supportFragmentManager.findFragmentByTag(FragmentTAG);
        // taggedFragment is whatever was added under this tag, and currentFragment what fills the
        // container.
        Fragment currentFragment = supportFragmentManager.findFragmentById(R.id.frameContainer);

        // When the tag has never been used, taggedFragment is null and differs from whatever fills
        // the container, so the swap goes ahead.
        if (taggedFragment != currentFragment) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            // The four animations are enter, exit, pop-enter and pop-exit, so going back plays the
            // reverse slide.
            transaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);

            transaction.replace(R.id.frameContainer, someFragment, FragmentTAG);
            // The back-stack entry has the same name as the tag.
            transaction.addToBackStack(FragmentTAG);
            transaction.commit();
        }
    }

    /**
     * Looks up every view, sets up the list layout and the two date pickers, then loads page 1.
     * Any exception is only printed, so a view that fails here stays null.
     */
    private void initView() {
        try {
            btnAddNewExpenses = (Button) view.findViewById(R.id.btnAddNewExpenses);
            txtPendingAmount = (TextView) view.findViewById(R.id.txtPendingAmount);
            txtAllowdedAmount = (TextView) view.findViewById(R.id.txtAllowdedAmount);
            txtRejectedAmount = (TextView) view.findViewById(R.id.txtRejectedAmount);


            dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

            settingsMain = new SettingsMain(getActivity());
            // expenses list
            expensesListView = (RecyclerView) view.findViewById(R.id.expensesListView);
            // Tells the RecyclerView that its own size does not depend on the adapter's content,
            // so item changes need no relayout of the view itself.
            expensesListView.setHasFixedSize(true);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            expensesListView.setLayoutManager(mLayoutManager);

            progressBar = (ProgressBar) view.findViewById(R.id.pb_print_web_page_progress_bar);
            scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);

            // date picker
            check_date_btn = view.findViewById(R.id.check_date_btn);
            txtError = (TextView) view.findViewById(R.id.txtError);
            txtError.setVisibility(View.GONE);
            from_date = view.findViewById(R.id.from_date);
            to_date = view.findViewById(R.id.to_date);

            // default range: yesterday to today
            Calendar newCalendar = Calendar.getInstance();
            to_date.setText(dateFormatter.format(newCalendar.getTime()));
            // Calendar.add rolls across month and year boundaries, so on the first of a month the
            // from date becomes the last day of the month before.
            newCalendar.add(Calendar.DATE, -1);
            from_date.setText(dateFormatter.format(newCalendar.getTime()));

            // Both pickers open on today's date, whatever the date fields show.
            final Calendar newCalendarFromDate = Calendar.getInstance();


            // Picking a from date only changes the text; the list reloads when a to date is picked
            // or the checkbox is toggled.
            fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // DatePicker months are zero-based like Calendar's, so they can be passed
                    // straight to Calendar.set.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    from_date.setText(dateFormatter.format(newDate.getTime()));
                }
            }, newCalendarFromDate.get(Calendar.YEAR), newCalendarFromDate.get(Calendar.MONTH), newCalendarFromDate.get(Calendar.DAY_OF_MONTH));

            toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    to_date.setText(dateFormatter.format(newDate.getTime()));

                    // Reloads even when the checkbox is unchecked; in that case the new dates are
                    // shown but not sent.
                    loadExpensesList();
                }
            }, newCalendarFromDate.get(Calendar.YEAR), newCalendarFromDate.get(Calendar.MONTH), newCalendarFromDate.get(Calendar.DAY_OF_MONTH));

            // The first request runs from here, after every view it reads has been bound.
            loadExpensesList();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Fetches page 1 and replaces the list and totals. It is used for the first load, after a to
     * date is picked and when the checkbox is toggled. Offline, it only shows a toast and leaves
     * the paging fields as they were.
     */
    private void loadExpensesList() {
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            // The reset keeps a later load-more from asking for a page of the old query: paging
            // restarts at page 1 for the new date range.
            isLoading = false;
            hasNextPage = false;
            currentPage = 1;
            nextPage = 1;
            totalPage = 0;
            // A blocking progress dialog that the success handler and both failure handlers hide.
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();
            try {
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("salesman_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                // nextPage was set to 1 just above, so this request always asks for the first
                // page.
                params.put("page", nextPage);
                if (check_date_btn.isChecked()) {
                    // Turns the day-month-year text shown on screen into year-month-day for the
                    // request.
                    String fromDate = Utils.getDateInFormat(from_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                    String toDate = Utils.getDateInFormat(to_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                    params.put("fromDate", fromDate);
                    params.put("toDate", toDate);
                } else {
                    params.put("fromDate", "");
                    params.put("toDate", "");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            UrlController.saleswise_post(getActivity(), UrlController.GET_EXPENSES_BY_SALESMAN, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // An empty JSON object skips all processing, and only the dialog is hidden.
                    if (response.length() > 0) {
                        try {
                            Log.d("GET_EXPENSES_BY_SALESM ", "" + response.toString());

                            if (response.getBoolean("success")) {

                                try {
                                    JSONArray expenseArray = response.getJSONObject("data").getJSONArray("exp_list");
                                    Log.d("expenses  size ", "" + expenseArray.length());


                                    int countOfExpense = expenseArray.length();
                                    Log.d("countOfExpense", "" + expenseArray);


                                    // a page with fewer than 10 items is the last one
                                    if (countOfExpense < 10) {
                                        hasNextPage = false;
                                    } else {
                                        // A full page of 10 means there may be more: after page 1,
                                        // currentPage and nextPage become 2, and the next
                                        // load-more sends page 2. If there are 25 expenses, pages
                                        // of 10, 10 and 5 come back and paging stops after page 3.
                                        // If there are exactly 20, a third request returns 0 items
                                        // and then stops.
                                        hasNextPage = true;
                                        currentPage++;
                                        nextPage = currentPage;
                                        Log.d("nextPage ", "" + nextPage);
                                    }
                                    // Clearing first makes this a replacement of the earlier
                                    // results, not an append.
                                    expenseArrayList.clear();
                                    for (int i = 0; i < expenseArray.length(); i++) {
                                        JSONObject expObj = expenseArray.getJSONObject(i);
                                        Log.d("expObj at " + i, "" + expObj.toString());

                                        Expense expense = new Expense();
                                        // Each get call throws a JSONException on a missing key.
                                        // That jumps to the catch below and skips the remaining
                                        // items, the totals and showExpensesList, so the list may
                                        // be left cleared or partly filled.
                                        expense.setId(expObj.getInt("id"));
                                        expense.setDate(expObj.getString("date"));
                                        expense.setCatId(expObj.getInt("expense_cat_id"));
                                        expense.setLatitude(expObj.getDouble("lat"));
                                        expense.setLongitude(expObj.getDouble("lng"));
                                        expense.setAmount(expObj.getDouble("amount"));
                                        expense.setAmount(expObj.getDouble("amount"));
                                        expense.setNote(expObj.getString("note"));
                                        expense.setAttchment(expObj.getString("attchment"));
                                        expense.setAttchmentPath(expObj.getString("attchment_path"));
                                        expense.setStatus(expObj.getString("status"));
                                        expense.setReason(expObj.getString("reason"));
                                        expense.setCategoryName(expObj.getString("name"));


                                        expenseArrayList.add(expense);

                                    }

                                    // The totals come from the data object and are overwritten by
                                    // every page that is received.
                                    txtAllowdedAmount.setText("" + response.getJSONObject("data").getDouble("allowded_amt"));
                                    txtRejectedAmount.setText("" + response.getJSONObject("data").getDouble("rejected_amt"));
                                    txtPendingAmount.setText("" + response.getJSONObject("data").getDouble("pending_amt"));

                                    expensesListView.setVisibility(View.VISIBLE);
                                    txtError.setVisibility(View.GONE);
                                    // Builds a new adapter over the refilled list; load-more later
                                    // notifies this adapter.
                                    showExpensesList(expenseArrayList);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // When success is false, the list is hidden and the server's
                                // message is shown in txtError and in a toast.
                                expensesListView.setVisibility(View.GONE);
                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText("" + response.get("message").toString());
                                Toast.makeText(getActivity(), response.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Fails with a JSON body: the dialog is hidden, and the toast shows only
                    // whether the cause was a connect timeout.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
                    Boolean timeOutError = (throwable instanceof ConnectTimeoutException);
                    Log.d("GET_EXPENSES_BY_SALESM", String.valueOf(timeOutError));
                    Toast.makeText(getActivity(), String.valueOf(timeOutError), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Fails with a non-JSON body: only the dialog is hidden and the details are
                    // logged, with no toast.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    SettingsMain.hideDilog();
                    Boolean timeOutError = (throwable instanceof ConnectTimeoutException);
                    Log.d("GET_EXPENSES_BY_SALESM", String.valueOf(timeOutError));
                    Log.d("GET_EXPENSES_BY_SALESM", responseString);
                }
            });
        } else {
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Requests nextPage with the same filters as loadExpensesList and appends the results. It is
     * started only by the scroll listener, which has already set isLoading and shown the progress
     * bar.
     */
    private void loadExpensesLoadMore() {
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();
            try {
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("salesman_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                // nextPage was advanced by the last full page, so this asks for the page after the
                // last one received.
                params.put("page", nextPage);
                if (check_date_btn.isChecked()) {
                    String fromDate = Utils.getDateInFormat(from_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                    String toDate = Utils.getDateInFormat(to_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                    params.put("fromDate", fromDate);
                    params.put("toDate", toDate);
                } else {
                    params.put("fromDate", "");
                    params.put("toDate", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            UrlController.saleswise_post(getActivity(), UrlController.GET_EXPENSES_BY_SALESMAN, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response.length() > 0) {
                        try {
                            Log.d("GET_EXPENSES_BY_SALESM ", "" + response.toString());

                            if (response.getBoolean("success")) {
                                try {
                                    JSONArray expenseArray = response.getJSONObject("data").getJSONArray("exp_list");
                                    Log.d("expenses  size ", "" + expenseArray.length());


                                    int countOfExpense = expenseArray.length();
                                    Log.d("countOfExpense", "" + countOfExpense);


                                    // Same rule as the first load: a page shorter than 10 ends
                                    // paging, and a full page moves nextPage up by one.
                                    if (countOfExpense < 10) {
                                        hasNextPage = false;
                                    } else {
                                        hasNextPage = true;
                                        currentPage++;
                                        nextPage = currentPage;
                                        Log.d("nextPage ", "" + nextPage);
                                    }

                                    // No clear here, so the new items come after those already
                                    // shown.
                                    for (int i = 0; i < expenseArray.length(); i++) {
                                        JSONObject expObj = expenseArray.getJSONObject(i);
                                        Log.d("expObj at " + i, "" + expObj.toString());

                                        Expense expense = new Expense();
                                        expense.setId(expObj.getInt("id"));
                                        expense.setDate(expObj.getString("date"));
                                        expense.setCatId(expObj.getInt("expense_cat_id"));
                                        expense.setLatitude(expObj.getDouble("lat"));
                                        expense.setLongitude(expObj.getDouble("lng"));
                                        expense.setAmount(expObj.getDouble("amount"));
                                        expense.setAmount(expObj.getDouble("amount"));
                                        expense.setNote(expObj.getString("note"));
                                        expense.setAttchment(expObj.getString("attchment"));
                                        expense.setAttchmentPath(expObj.getString("attchment_path"));
                                        expense.setStatus(expObj.getString("status"));
                                        expense.setReason(expObj.getString("reason"));
                                        expense.setCategoryName(expObj.getString("name"));


                                        expenseArrayList.add(expense);

                                    }

                                    txtAllowdedAmount.setText("" + response.getJSONObject("data").getDouble("allowded_amt"));
                                    txtRejectedAmount.setText("" + response.getJSONObject("data").getDouble("rejected_amt"));
                                    txtPendingAmount.setText("" + response.getJSONObject("data").getDouble("pending_amt"));


                                    // The adapter is the one built in showExpensesList from
                                    // expenseArrayList, so notifying it shows the appended items.
                                    expensesListView.setAdapter(itemExpensesAdapter);
                                    itemExpensesAdapter.notifyDataSetChanged();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {

                                Toast.makeText(getActivity(), response.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                            // Runs only when the response object is not empty and the code above
                            // threw nothing.
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached after any non-empty or empty success response, so the next bottom
                    // scroll can load again.
                    isLoading = false;
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Both failure handlers clear isLoading and hide the progress bar, so a later
                    // scroll retries the same nextPage.
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                    SettingsMain.hideDilog();
                    Boolean timeOutError = (throwable instanceof ConnectTimeoutException);
                    Log.d("GET_EXPENSES_BY_SALESM", String.valueOf(timeOutError));
                    Toast.makeText(getActivity(), String.valueOf(timeOutError), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                    SettingsMain.hideDilog();
                    Boolean timeOutError = (throwable instanceof ConnectTimeoutException);
                    Log.d("GET_EXPENSES_BY_SALESM", String.valueOf(timeOutError));
                }
            });
        } else {
            // Offline, no request is made, so the flag set by the scroll listener must be cleared
            // here or load-more would stay blocked.
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            SettingsMain.hideDilog();
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Creates an adapter for the given list and wires the item actions. The adapter is stored in
     * itemExpensesAdapter even when it is not attached.
     */
    public void showExpensesList(ArrayList<Expense> expenseArrayList) {
        itemExpensesAdapter = new ItemExpensesAdapter(getActivity(), expenseArrayList);
        // For an empty list, setAdapter is skipped and the view keeps any adapter it already had.
        if (expenseArrayList.size() > 0 & expensesListView != null) {
            Log.d("item size", "" + expenseArrayList.size());
            expensesListView.setAdapter(itemExpensesAdapter);
        }
        itemExpensesAdapter.setOnItemClickListner(new ExpensesItemClickListner() {
            @Override
            public void onItemClick(Expense expense, int position) {

                // The int sent by the adapter picks the action: 0 asks for the attachment, 1 for
                // the rejection reason, and any other value does nothing.
                if (position == 0) {
                    Log.d("attachment", expense.getAttchment());
                    // An empty attachment name gives a toast and no dialog.
                    if (!expense.getAttchment().equals("")) {

                        showExpenseDetails(expense, position);
                    } else {
                        Toast.makeText(getActivity(), "No Attchment Found", Toast.LENGTH_SHORT).show();
                    }
                } else if (position == 1) {

                    // An empty reason gives a toast and no dialog.
                    if (!expense.getReason().equals("")) {
                        showExpenseDetails(expense, position);
                    } else {
                        Toast.makeText(getActivity(), "No Reason Found", Toast.LENGTH_SHORT).show();
                    }


                }


            }

        });


    }


    /**
     * Opens a dialog for one expense: with 0 it shows the attachment image, with 1 the rejection
     * reason text. Any exception while building the dialog is only printed.
     */
    void showExpenseDetails(Expense expense, int position) {
        try {
            final Dialog dialog = new Dialog(getActivity(),
                    R.style.customDialog);
            // Tapping outside the dialog closes it, as the cancel button does.
            dialog.setCanceledOnTouchOutside(true);
            // requestWindowFeature must come before setContentView, or Android throws when the
            // content is already set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_view_expense_details);
            dialog.setTitle("Package Details");
            TextView txtRejectedReason = (TextView) dialog
                    .findViewById(R.id.txtRejectedReason);
            TextView txtHeading = (TextView) dialog
                    .findViewById(R.id.txtheading);
            Button btnCancel = (Button) dialog
                    .findViewById(R.id.btnCancel);
            ImageView imgAttchment = (ImageView) dialog.findViewById(R.id.imgViewAttchment);
            ScrollView detailsScrollView = (ScrollView) dialog.findViewById(R.id.scrollView);

            // image view for attachment and scrollview for rejected reason
            if (position == 0) {
                txtHeading.setText("Expense Attachment");
                imgAttchment.setVisibility(View.VISIBLE);
                detailsScrollView.setVisibility(View.GONE);
                if (!expense.getAttchment().equals("")) {
                    Log.d("attchment path", expense.getAttchmentPath());
                    // The attachment name was non-empty, but the image is loaded from the separate
                    // path field, which is checked on its own.
                    if (!TextUtils.isEmpty(expense.getAttchmentPath())) {
                        // Picasso loads the image asynchronously and puts the launcher icon in the
                        // view if the load fails.
                        Picasso.with(getActivity()).load(expense.getAttchmentPath()).error(R.mipmap.ic_launcher).into(imgAttchment);
                    } else {
                        Toast.makeText(getActivity(), "No Attchment Found", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getActivity(), "No Attchment Found", Toast.LENGTH_SHORT).show();
                    // Reached only if the name is empty, which the item listener already filters
                    // out before calling here.
                    dialog.dismiss();
                }
            } else if (position == 1) {
                txtHeading.setText("Expense Rejected Reason");
                imgAttchment.setVisibility(View.GONE);
                detailsScrollView.setVisibility(View.VISIBLE);
                // The reason sits in a scroll view, so a long text stays readable inside the
                // dialog.
                txtRejectedReason.setText("" + expense.getReason());
            }


            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            // Shown after the content is chosen, so the dialog opens with the right heading and
            // view already visible.
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
