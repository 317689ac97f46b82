/*
 * Records a payment against a sales order passed in through the launching intent. initView reads
 * that order, binds the form, fills in the current date and the order's remaining amount, and
 * loads both spinners. The paying-by spinner's position decides whether the card or cheque section
 * is shown. On the button press the amount is checked, getValues builds a Payments from the form
 * and stored settings, and addOffinePayment copies it into a new unsynced record, saves it through
 * PaymentDAO, and then either starts Utils.syncPayments when online or confirms and closes when
 * offline. addPayment posts the same fields straight to the server endpoint.
 */
package com.renmebex.lwsaleswise.admin_activities.salesman_invoices;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.dbmodel.PaymentDAO;
import com.renmebex.lwsaleswise.pojo.Payments;
import com.renmebex.lwsaleswise.pojo.SalesOrder;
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

public class AddPaymentActivity extends AppCompatActivity {

    EditText txtCurrDate,txtrefernceNumber,txtPendingAmount,txtNote;
    Spinner spinnerPayingBy;
    LinearLayout creditCardLayout,chequeLayout;
    EditText creditCardNo,creditCardHolderName,creditCardValidityMonth,creditCardValidityYear;
    Spinner spinnerCreditCardType;
    EditText txtChequeNo;
    Button btnAddPayment;
    Intent intent=null;
    /**
     * Filled in initView from the "salesOrder" intent extra; the button handler passes it to both
     * getValues and addOffinePayment, which take the sale ID from it.
     */
    SalesOrder salesOrder=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // initView assigns every view field, so it has to run before the listeners below are
        // attached to spinnerPayingBy and btnAddPayment.
        initView();



        spinnerPayingBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the label order set in loadSpinnerData: 0 Cash, 1 Credit Card,
                // 2 Cheque, 3 Other. Cash and Other need no extra details, so both sections are
                // hidden for them.
                if (position==0 || position==3){
                    chequeLayout.setVisibility(View.GONE);
                    creditCardLayout.setVisibility(View.GONE);
                }
                else if (position==1){
                    chequeLayout.setVisibility(View.GONE);
                    creditCardLayout.setVisibility(View.VISIBLE);
                }
                else if (position==2){
                    chequeLayout.setVisibility(View.VISIBLE);
                    creditCardLayout.setVisibility(View.GONE);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnAddPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // An empty or non-numeric field makes parseDouble throw before the checks
                    // below run. The catch then only prints the stack trace, so no toast appears
                    // and nothing is saved.
                    double remainingamount=Double.parseDouble(txtPendingAmount.getText().toString());
                    // For example, "12.50" parses to 12.5 and passes, while "0", "-3" and "0.00"
                    // are all rejected. "0.00" gets past the string comparisons but fails because
                    // remainingamount is not above zero.
                    if(!txtPendingAmount.getText().toString().equals("") && !txtPendingAmount.getText().toString().equals("0") && !(remainingamount<=0)){
                        addOffinePayment(salesOrder,getValues(salesOrder));
                    }
                    else{
                        Toast.makeText(AddPaymentActivity.this, "Amount should be greater than zero ", Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    // Stores the payment locally and syncs pending payments when online
    public void addOffinePayment(SalesOrder currentSalesOrder,Payments getpayments){

        // Builds a new record rather than saving getpayments directly. The date is set here in
        // yyyy-MM-dd form, and the sale ID is taken from the order, not from getpayments.
        Payments payments=new Payments();
        payments.setCurrDate(Utils.getDate("yyyy-MM-dd"));
        payments.setSaleID(currentSalesOrder.getInvoiceNo());
        payments.setReferenceNumber(getpayments.getReferenceNumber());
        payments.setAmountToBePaid(getpayments.getAmountToBePaid());
        payments.setPaidBy(getpayments.getPaidBy());
        payments.setChequeNumber(getpayments.getChequeNumber());
        payments.setCcNumber(getpayments.getCcNumber());
        payments.setCcHolderName(getpayments.getCcHolderName());
        payments.setCcMonth(getpayments.getCcMonth());
        payments.setCcYear(getpayments.getCcYear());
        payments.setCcType(getpayments.getCcType());
        payments.setCompanyID(getpayments.getCompanyID());
        payments.setSalesmanID(getpayments.getSalesmanID());
        payments.setNote(getpayments.getNote());
        // A value of 0 marks the row as not yet sent, so a later sync can pick it up.
        payments.setIsSync(0);

        // The payment is written locally before the connectivity check, so it is kept whether or
        // not the device is online.
        PaymentDAO.open(AddPaymentActivity.this).addOfflinePayment(payments);

        // When online, sync starts right away. This branch neither shows a toast nor calls finish.
        if (SettingsMain.isConnectingToInternet(AddPaymentActivity.this)){
            Utils.syncPayments(AddPaymentActivity.this,1,"");
        } else {
            Toast.makeText(AddPaymentActivity.this, "Offline payment Added successfully", Toast.LENGTH_SHORT).show();
            finish();
        }

    }



    private void initView() {
        try{
            intent=getIntent();
            // The cast relies on the caller putting a Serializable SalesOrder under the key
            // "salesOrder".
            salesOrder= (SalesOrder) intent.getSerializableExtra("salesOrder");
            Log.d("salesOrder invoiceNumbe",salesOrder.getInvoiceNumber());
        }
        catch (Exception e){
            e.printStackTrace();
        }

        txtCurrDate= (EditText) findViewById(R.id.txtCurrDate);
        txtrefernceNumber= (EditText) findViewById(R.id.txtrefernceNumber);
        txtPendingAmount= (EditText) findViewById(R.id.txtPendingAmount);
        txtNote= (EditText) findViewById(R.id.txtNote);


        spinnerPayingBy= (Spinner) findViewById(R.id.spinnerPayingBy);


        creditCardLayout= (LinearLayout) findViewById(R.id.creditCardLayout);
        creditCardNo= (EditText) findViewById(R.id.creditCardNo);
        creditCardHolderName= (EditText) findViewById(R.id.creditCardHolderName);
        creditCardValidityMonth= (EditText) findViewById(R.id.creditCardValidityMonth);
        creditCardValidityYear= (EditText) findViewById(R.id.creditCardValidityYear);
        spinnerCreditCardType= (Spinner) findViewById(R.id.spinnerCreditCardType);

        chequeLayout= (LinearLayout) findViewById(R.id.chequeLayout);
        txtChequeNo= (EditText) findViewById(R.id.txtChequeNo);
        btnAddPayment= (Button) findViewById(R.id.btnAddPayment);


        // This display format, with time, differs from the yyyy-MM-dd date that addOffinePayment
        // stores.
        txtCurrDate.setText(""+ Utils.getDate("dd-MM-yyyy HH:mm:ss"));
        // The remaining amount is cast to float and passed to Utils.round with 2. The result
        // becomes the default payment amount, which the user may edit before it is parsed again on
        // submit.
        txtPendingAmount.setText(""+ Utils.round((float)salesOrder.getRemaingAmount(),2));


        loadSpinnerData();
    }

    /**
     * The order of these labels sets the positions tested in onItemSelected and getValues.
     * Reordering them would link Cash, Card and Cheque to the wrong sections and fields.
     */
    private void loadSpinnerData() {
        List<String> labels = new ArrayList<String>();
        labels.add("Cash");
        labels.add("Credit Card");
        labels.add("Cheque");
        labels.add("Other");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinneritem, labels);
        dataAdapter.setDropDownViewResource(R.layout.checkedtextview);
        spinnerPayingBy.setAdapter(dataAdapter);



        // The selected card type's text is stored as-is in getValues when paying by Credit Card.
        List<String> cardTypes = new ArrayList<String>();
        cardTypes.add("Visa");
        cardTypes.add("MasterCard");
        cardTypes.add("Amex");
        cardTypes.add("Discover");
        ArrayAdapter<String> cardTypeAdapter = new ArrayAdapter<String>(this,R.layout.spinneritem, cardTypes);
        cardTypeAdapter.setDropDownViewResource(R.layout.checkedtextview);
        spinnerCreditCardType.setAdapter(cardTypeAdapter);

    }

    /**
     * Posts the payment straight to the server using the login details held in SettingsMain. When
     * offline it only logs and shows "Internet error", and no progress dialog is opened.
     */
    private void addPayment(SalesOrder currentSalesOrder,Payments gtpayments) {
        if (SettingsMain.isConnectingToInternet(AddPaymentActivity.this)){
            SettingsMain.showDilog(AddPaymentActivity.this);
            RequestParams param=new RequestParams();
            // If building a parameter throws, the error is printed and the request is still sent
            // with whatever parameters were already added.
            try {
                SettingsMain settingsMain = new SettingsMain(AddPaymentActivity.this);
                param.put("sale_id", currentSalesOrder.getInvoiceNo());
                param.put("admin_id", settingsMain.getUserLogin());
                param.put("company_id", settingsMain.getSalesPersonCompnyId());
                param.put("email", settingsMain.getUserName());
                param.put("password", settingsMain.getUserPassword());
                param.put("reference_no", gtpayments.getReferenceNumber());
                // The amount is sent as a Double, while the card and cheque fields are sent as the
                // strings captured by getValues.
                param.put("amount-paid", Double.valueOf(gtpayments.getAmountToBePaid()));
                param.put("paid_by", gtpayments.getPaidBy());
                param.put("cheque_no", gtpayments.getChequeNumber());
                param.put("pcc_no", gtpayments.getCcNumber());
                param.put("pcc_holder", gtpayments.getCcHolderName());
                param.put("pcc_month", gtpayments.getCcMonth());
                param.put("pcc_year", gtpayments.getCcYear());
                param.put("pcc_type", gtpayments.getCcType());
                param.put("'note", gtpayments.getNote());
            }
            catch (Exception e){
                e.printStackTrace();
            }
            UrlController.saleswise_post(AddPaymentActivity.this, UrlController.ADD_PAYMENT_AGAINST_INVOICE,param,new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.d("ADD_PAYMENT_AGAINST_INV",response.toString());
                    try {
                        // The activity closes only when the reply is non-empty and "success" is
                        // true. A missing "success" key throws into the catch, and hideDilog below
                        // still runs in every success path.
                        if (response.length()>0){

                            if (response.getBoolean("success")){
                                Log.d("messsage ",response.getString("message"));
                                Toast.makeText(AddPaymentActivity.this, ""+response.getString("message"), Toast.LENGTH_SHORT).show();
                                AddPaymentActivity.this.finish();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SettingsMain.hideDilog();

                }

                // Each failure overload hides the dialog and logs the error but keeps the activity
                // open, so the user can retry.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
                    Log.d("ADD_PAYMENT_AGAINST_INV","" + errorResponse + throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("ADD_PAYMENT_AGAINST_INV",errorResponse.toString() + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("Info",responseString.toString() + throwable);
                    SettingsMain.hideDilog();
                }
            });
        }
        else {
            Log.d("ADD_PAYMENT_AGAINST_INV","no internet connection");
            Toast.makeText(this, "Internet error", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This handles the Up arrow enabled in onCreate.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects the form and settings into a Payments. Any exception is printed, and whatever was
     * filled in before it is returned.
     */
    public Payments getValues(SalesOrder currentSalesOrder){

        Payments payments=null;

        try{
            SettingsMain settingsMain=new SettingsMain(AddPaymentActivity.this);
            payments=new Payments();


            payments.setSaleID(currentSalesOrder.getInvoiceNo());
            payments.setReferenceNumber(txtrefernceNumber.getText().toString());
            // The amount is parsed again from the same field the click handler just checked, so
            // the saved value matches what was validated.
            payments.setAmountToBePaid(Double.parseDouble(txtPendingAmount.getText().toString()));
            // Both the position and the label are stored; the position drives the branch below.
            payments.setPaidByPosition(spinnerPayingBy.getSelectedItemPosition());
            payments.setPaidBy(spinnerPayingBy.getSelectedItem().toString());
            payments.setNote(txtNote.getText().toString());


            // Company and salesman IDs are stored as strings in settings and parsed to int here. A
            // non-numeric value throws and leaves the card and cheque fields unset.
            payments.setCompanyID(Integer.parseInt(settingsMain.getSalesPersonCompnyId()));
            payments.setSalesmanID(Integer.parseInt(settingsMain.getUserLogin()));

            // Card fields are copied only for position 1 and the cheque number only for position
            // 2. For other positions these fields stay at whatever Payments starts with.
            if(spinnerPayingBy.getSelectedItemPosition()==0){
                //nothing with cash
            }
            else if(spinnerPayingBy.getSelectedItemPosition()==1){
                payments.setCcNumber(creditCardNo.getText().toString());
                payments.setCcHolderName(creditCardHolderName.getText().toString());
                payments.setCcMonth(creditCardValidityMonth.getText().toString());
                payments.setCcYear(creditCardValidityYear.getText().toString());
                payments.setCcType(spinnerCreditCardType.getSelectedItem().toString());
            }
            else if(spinnerPayingBy.getSelectedItemPosition()==2){
                payments.setChequeNumber(txtChequeNo.getText().toString());
            }
            else if(spinnerPayingBy.getSelectedItemPosition()==3){
                //nothing with other
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

        return payments;
    }

}
