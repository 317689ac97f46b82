/*
 * onCreate reads the user type from SettingsMain, shows only the matching drawer menu group, and
 * on first creation places that role's start screen in the container. Each drawer pick replaces
 * the shown fragment, tagged with its class's simple name. Logout posts a status change and, once
 * the request ends, clears the stored settings and returns to LoginActivity. A result for the
 * location permission request reloads the shown fragment by that tag.
 */
package com.renmebex.lwsaleswise.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.admin_activities.dashboard.DashBoardFragment;
import com.renmebex.lwsaleswise.admin_activities.my_customers.MyCustomersFragment;
import com.renmebex.lwsaleswise.admin_activities.my_salesmans.MySalesmansFragment;
import com.renmebex.lwsaleswise.admin_activities.salesman_invoices.SalesmanInvoicesFragment;
import com.renmebex.lwsaleswise.delivery_person_activities.DeliveryPersonsOrdersFragment;
import com.renmebex.lwsaleswise.login.LoginActivity;
import com.renmebex.lwsaleswise.salesman_activities.add_customers.AddCustomersFragment;
import com.renmebex.lwsaleswise.salesman_activities.adv_sample_distribution.AdvSampleDistributionFragment;
import com.renmebex.lwsaleswise.salesman_activities.my_expenses.MyExpensesFragment;
import com.renmebex.lwsaleswise.salesman_activities.my_orders.Myorders;
import com.renmebex.lwsaleswise.salesman_activities.sync_offline_data.SyncProductsAndCustomersFragment;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;

/* The main screen: a drawer of the screens of the logged-in user's role, shown in R.id.frameContainer. */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    SettingsMain settingsMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This is built before anything else, because the menu setup and logout both read the
        // stored login through it.
        settingsMain = new SettingsMain(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Both string arguments are only accessibility descriptions for opening and closing. The
        // home button actually opens the drawer through onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Menu menu = navigationView.getMenu();
        // The type is matched against three exact strings. Any other value leaves every role group
        // hidden and, on first creation, the container empty.
        String userType = settingsMain.getUserType();
        menu.setGroupVisible(R.id.group_sales_person, userType.equals("sales person"));
        menu.setGroupVisible(R.id.group_customer_admin, userType.equals("customer admin"));
        menu.setGroupVisible(R.id.group_delivery_person, userType.equals("delivery person"));
        // After recreation, the fragment manager restores the fragment that was shown. Replacing
        // it here would throw away that screen's state.
        if (savedInstanceState == null) {
            if (userType.equals("sales person")) {
                showFragment(new FragmentHome());
            } else if (userType.equals("customer admin")) {
                showFragment(new DashBoardFragment());
            } else if (userType.equals("delivery person")) {
                showFragment(new DeliveryPersonsOrdersFragment());
            }
        }
        // The alert does not stop setup, so the screen is still built while offline.
        if (!SettingsMain.isConnectingToInternet(this)) {
            UrlController.alert_InternetNotFound(this);
        }
    }

    private void showFragment(Fragment fragment) {
        // The tag is the class's simple name, for example "FragmentHome".
        // onRequestPermissionsResult later hands it to SettingsMain.reload. No back-stack entry is
        // added, so Back does not step through earlier drawer picks.
        String tag = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, fragment, tag).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // All ids are handled in one chain whatever the role. An id that matches nothing changes
        // no screen, but the drawer still closes.
        if (id == R.id.nav_home) {
            showFragment(new FragmentHome());
        } else if (id == R.id.nav_sync_data) {
            showFragment(new SyncProductsAndCustomersFragment());
        } else if (id == R.id.nav_add_customer) {
            showFragment(new AddCustomersFragment());
        } else if (id == R.id.nav_my_orders) {
            showFragment(new Myorders());
        } else if (id == R.id.nav_my_expenses) {
            showFragment(new MyExpensesFragment());
        } else if (id == R.id.nav_material_distribution) {
            showFragment(new AdvSampleDistributionFragment());
        } else if (id == R.id.nav_dashboard) {
            showFragment(new DashBoardFragment());
        } else if (id == R.id.nav_orders) {
            showFragment(new SalesmanInvoicesFragment());
        } else if (id == R.id.nav_customers) {
            showFragment(new MyCustomersFragment());
        } else if (id == R.id.nav_my_salesmans) {
            showFragment(new MySalesmansFragment());
        } else if (id == R.id.nav_delivery_orders) {
            showFragment(new DeliveryPersonsOrdersFragment());
        } else if (id == R.id.nav_logout) {
            logout();
        }
        // The drawer closes after every pick, including logout, whose own screen change happens
        // later in onFinish.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void logout() {
        RequestParams params = new RequestParams();
        // The server receives the stored user id, email and password with login_status 0.
        params.put("user_id", settingsMain.getUserLogin());
        params.put("login_status", 0);
        params.put("email", settingsMain.getUserName());
        params.put("password", settingsMain.getUserPassword());
        SettingsMain.showDilog(this);
        UrlController.saleswise_post(this, UrlController.LOG_OUT_STATUS, params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                SettingsMain.hideDilog();
                // LoginActivity opens this screen again whenever getUserLogin() is not "0", so the
                // stored login must be cleared before it starts.
                settingsMain.clear();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        // Only the location request code triggers a reload. It also needs a fragment to be shown,
        // since its tag is passed on.
        if (requestCode == FragmentHome.MY_PERMISSIONS_REQUEST_LOCATION && shown != null) {
            SettingsMain.reload(this, shown.getTag());
        }
    }
}
