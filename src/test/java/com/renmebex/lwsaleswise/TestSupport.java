package com.renmebex.lwsaleswise;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.renmebex.lwsaleswise.home.MainActivity;
import com.renmebex.lwsaleswise.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.SalesBackend;

import static org.robolectric.Shadows.shadowOf;

/* Helpers shared by the tests: the backend stand-in, waiting for the app's requests, logging in. */
public final class TestSupport {

    public static final String SALES_PERSON = "ravi@demo.test";
    public static final String SALES_PASSWORD = "ravi123";

    private static SalesBackend backend;

    private TestSupport() {
    }

    /* One backend for the whole run, started before UrlController reads saleswise.server; reseeded for each test. */
    public static synchronized SalesBackend backend() throws Exception {
        if (backend == null) {
            backend = SalesBackend.start(0);
            System.setProperty("saleswise.server", "http://127.0.0.1:" + backend.getPort());
        }
        backend.reset();
        resetDatabaseSingletons();
        // FileProvider keeps the first test's storage roots; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return backend;
    }

    /* The DAOs and the database helper are process-wide singletons; each test starts with a fresh database. */
    public static void resetDatabaseSingletons() throws Exception {
        String[] classes = {"DatabaseHandler", "CustomersDAO", "DeliveryPersonDAO", "LocationDAO", "OfflineOrderTransactionsDAO",
                "OfflinePlaceOrderDAO", "PaymentDAO", "ProdCategoryDAO", "ProductsDAO", "ProductsSyncedOnDAO", "StateCodeDAO"};
        for (String name : classes) {
            Class<?> type = Class.forName("com.renmebex.lwsaleswise.dbmodel." + name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /* Runs the main looper until the condition holds; the app's requests answer on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /* Lets the app's outstanding requests answer, when there is nothing to wait for but time. */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /* Logs in through the login screen and opens the main screen it starts. */
    public static MainActivity login(String email, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtEmail, email);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /* The next activity of that class that the screen started, passing over others (a permission request). */
    public static Intent nextStartedActivity(Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /* A location fix as the phone's GPS would report it. */
    public static void simulateLocation(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }
}
