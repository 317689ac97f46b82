/*
 * On start, the activity goes straight to MainActivity when a login is already stored, meaning the
 * user id is anything but "0"; otherwise it shows the form. login checks that both fields are
 * filled and that the device is online, then posts the email and password under a progress dialog.
 * On a true "success" flag, it stores the returned ids, role and company fields in SettingsMain
 * and opens MainActivity, which reads the role from there. Otherwise it shows the server's
 * message. onFinish hides the dialog after either outcome.
 */
package com.renmebex.lwsaleswise.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.home.MainActivity;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class LoginActivity extends AppCompatActivity {

    EditText txtEmail, txtPassword;
    Button btnLogin;
    SettingsMain settingsMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsMain = new SettingsMain(this);
        // The early return skips setContentView, so on this path the views and the button listener
        // are never created.
        if (!settingsMain.getUserLogin().equals("0")) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        setTitle("Login");
        txtEmail = findViewById(R.id.txtEmail);
        txtPassword = findViewById(R.id.txtPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        // The email is trimmed but the password is kept as typed, so spaces in a password are sent
        // and stored.
        final String email = txtEmail.getText().toString().trim();
        final String password = txtPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please enter email and password", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!SettingsMain.isConnectingToInternet(this)) {
            UrlController.alert_InternetNotFound(this);
            return;
        }
        SettingsMain.showDilog(this);
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        UrlController.saleswise_post(this, UrlController.LOGIN, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.d("LOGIN", response.toString());
                    // A missing "success" key throws into the catch below, which only prints the
                    // trace. The user then sees no message and stays on this screen.
                    if (response.getBoolean("success")) {
                        JSONObject data = response.getJSONObject("data");
                        // The keys are read and saved one at a time. A missing or mistyped key
                        // throws partway through, so earlier values are already saved while
                        // openMain is never reached.
                        settingsMain.setUserLogin(data.getString("user_id"));
                        settingsMain.setUserName(email);
                        settingsMain.setUserPassword(password);
                        settingsMain.setUserType(data.getString("user_type"));
                        settingsMain.setSalesPersonCompnyId(data.getString("company_id"));
                        settingsMain.setUserphone(data.getString("phone"));
                        settingsMain.setCompanyName(data.getString("company_name"));
                        settingsMain.setCompanyAddress(data.getString("company_address"));
                        // act_as_delivery_person is read as an int, not a boolean.
                        settingsMain.setActAsDeliveryPerson(data.getInt("act_as_delivery_person"));
                        openMain();
                    } else {
                        Toast.makeText(LoginActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // This toast covers a failure that delivers a text body, such as a timeout or a
                // non-JSON error page.
                Toast.makeText(LoginActivity.this, R.string.error_internet_not_found, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                SettingsMain.hideDilog();
            }
        });
    }

    private void openMain() {
        // Finishing removes this screen, so Back from MainActivity does not return to the login
        // form.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
