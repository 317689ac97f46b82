package com.renmebex.lwsaleswise;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.loopj.android.http.AsyncHttpClient;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.renmebex.lwsaleswise.home.MainActivity;
import com.renmebex.lwsaleswise.login.LoginActivity;
import com.renmebex.lwsaleswise.pojo.Bits;
import com.renmebex.lwsaleswise.salesman_activities.record_activity.RecordActivity;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.SalesBackend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/* Helpers shared by the tests: the backend stand-in, waiting for the app's requests, logging in, finding views. */
public final class TestSupport {

    public static final String SALES_PERSON = "ravi@demo.test";
    public static final String SALES_PASSWORD = "ravi123";

    private static SalesBackend backend;
    /**
     * Addresses cut off during the current test, each with the value it had before. backend() puts
     * them back and empties this map.
     */
    private static final Map<String, String> cutOff = new HashMap<>();

    private TestSupport() {
    }

    /* One backend for the whole run, started before UrlController reads saleswise.server; reseeded for each test. */
    public static synchronized SalesBackend backend() throws Exception {
        if (backend == null) {
            // Port 0 lets the system pick a free port; the property below carries the port
            // actually bound.
            backend = SalesBackend.start(0);
            // Set only once per run: later calls reuse this backend, so the address stays valid
            // for the whole run.
            System.setProperty("saleswise.server", "http://127.0.0.1:" + backend.getPort());
        }
        backend.reset();
        resetDatabaseSingletons();
        // FileProvider keeps the first test's storage roots; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Puts back what an earlier test cut off, including the retry policy that cutOff set to
        // zero.
        if (!cutOff.isEmpty()) {
            for (Map.Entry<String, String> address : cutOff.entrySet()) {
                UrlController.class.getField(address.getKey()).set(null, address.getValue());
            }
            cutOff.clear();
            // Restores the client's default retry count and pause.
            retries(AsyncHttpClient.DEFAULT_MAX_RETRIES, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
        }
        return backend;
    }

    /* Points that UrlController address at a closed local port until the next test, as if the network dropped:
       its requests fail at once, with no response body. */
    public static void cutOff(String address) throws Exception {
        Field field = UrlController.class.getField(address);
        // Only the first value is kept, so cutting the same address twice still restores the real
        // one.
        if (!cutOff.containsKey(address)) {
            cutOff.put(address, (String) field.get(null));
        }
        field.set(null, "http://127.0.0.1:1/rest_api/");
        // Zero retries and no pause, so the failure reaches the app on the first attempt instead
        // of after the client's retry delays.
        retries(0, 0);
    }

    /**
     * Changes the app's shared client, a private static field of UrlController. The pause is in
     * milliseconds.
     */
    private static void retries(int count, int pause) throws Exception {
        Field client = UrlController.class.getDeclaredField("client");
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(null)).setMaxRetriesAndTimeout(count, pause);
    }

    /* The DAOs and the database helper are process-wide singletons; each test starts with a fresh database. */
    public static void resetDatabaseSingletons() throws Exception {
        // Every static field typed as its own class is cleared in each listed class. A dbmodel
        // singleton missing from this list keeps the previous test's database.
        String[] classes = {"DatabaseHandler", "CustomersDAO", "DeliveryPersonDAO", "LocationDAO", "OfflineOrderTransactionsDAO",
                "OfflinePlaceOrderDAO", "PaymentDAO", "ProdCategoryDAO", "ProductsDAO", "ProductsSyncedOnDAO", "StateCodeDAO"};
        for (String name : classes) {
            Class<?> type = Class.forName("com.renmebex.lwsaleswise.dbmodel." + name);
            for (Field field : type.getDeclaredFields()) {
                // Only the singleton instances are cleared; other static fields keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /* Runs the main looper until the condition holds; the app's requests answer on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15 second limit for the whole wait. A condition that is already true returns after one
        // idle, without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the callbacks already posted to the main thread, so answers handed to it are
            // applied before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // The deadline is checked after the condition, so the last idle still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared; one that another toast replaced is missed.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void waitForText(final TextView view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // contains, not equals, so extra text around the expected part still matches.
                return view.getText().toString().contains(text);
            }
        });
    }

    /* The latest dialog, once it is one that holds a view with that id. */
    public static Dialog waitForDialogWith(final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /* The latest dialog, once it is a support AlertDialog on screen (its buttons are android.R.id.button1...). */
    public static Dialog waitForAlertDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /* Lets the app's outstanding requests answer, when there is nothing to wait for but time. */
    public static void settle() throws Exception {
        // About half a second: 25 rounds of idling with 20 ms pauses. No condition is checked, so
        // slower answers may still be outstanding afterwards.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /* Logs in through the login screen and opens the main screen it starts. */
    public static MainActivity login(String email, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtEmail, email);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        // The login answer arrives on another thread; the main screen is started only after it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        // Unlike peek, this takes the intent off the queue.
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /* As if the day's route was started on that beat: Home lists the beat's customers instead of opening the record screen. */
    public static void routeStartedOn(int beatId, String area, String city) {
        // Writes the settings that starting a route leaves behind: the recording message "started"
        // and the day's beat.
        SettingsMain settings = new SettingsMain(RuntimeEnvironment.getApplication());
        settings.setRecordingMessage("started");
        Bits beat = new Bits();
        beat.setBitId(beatId);
        beat.setArea(area);
        beat.setCity(city);
        settings.setTodaysBits(beat);
    }

    /* The next activity of that class that the screen started, passing over others (a permission request). */
    public static Intent nextStartedActivity(Activity activity, Class<?> type) {
        Intent intent;
        // Each call takes one intent off the queue, so skipped intents are gone for later calls.
        // Returns null once the queue is empty.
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
        shadowOf(manager).simulateLocation(gpsFix(lat, lng, System.currentTimeMillis()));
    }

    public static Location gpsFix(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        return location;
    }

    /* Posts a form (key, value, key, value...) to the backend stand-in's endpoint, as another device would; its JSON answer. */
    public static JSONObject call(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Taken in pairs: ("email", "a", "password", "b") gives email=a&password=b. An odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        // Uses the backend that backend() started; before that call the field is null.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.getPort() + "/rest_api/" + endpoint).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, http.getResponseCode());
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body at once; an empty body throws
            // NoSuchElementException.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /* Opens that item of the main screen's drawer. */
    public static void openDrawerItem(MainActivity main, int itemId) {
        // Calls the activity's listener directly instead of opening the drawer and tapping the
        // item.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
    }

    /* The record screen that Home started, once its beats have loaded. */
    public static RecordActivity openRecordScreen(MainActivity main) throws Exception {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, nextStartedActivity(main, RecordActivity.class)).setup().get();
        final Spinner beats = record.findViewById(R.id.selectBeatsSpinner);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one entry is required, so an adapter with a single entry does not
                // count as loaded.
                return beats.getAdapter() != null && beats.getAdapter().getCount() > 1;
            }
        });
        return record;
    }

    /* The list's row at that adapter position, laid out so that its rows exist. */
    public static View row(RecyclerView list, int position) {
        // Nothing is laid out unless asked. Measuring at 1080 by 4000 px creates holders only for
        // the rows that fit; a position below that has no holder, and this throws
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /* The row on screen whose view with that id shows that text. */
    public static View rowWithText(RecyclerView list, int id, String text) {
        // Only attached children are searched, so the list must already be laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + text);
    }

    /* Picks a date in the date field's picker as the user would, and lets the screen answer. */
    public static void pickDate(View field, int year, int month, int day) throws Exception {
        field.performClick();
        // The click must open the picker at once; otherwise the latest dialog is something else
        // and the cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is zero-based, as in DatePickerDialog: 2 is March.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /* The map of a map fragment, once it is ready. */
    public static GoogleMap mapOf(Fragment mapFragment) throws Exception {
        // A one-element array lets the callback hand the map out.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Returns null if the callback has not run within settle().
        settle();
        return map[0];
    }

    /* An invoice line as the backend stores it: "name quantity unit". */
    public static String invoiceLine(JSONObject item) throws Exception {
        // A line of 2 kg of Rice gives "Rice 2 kg".
        return item.getString("product_name") + " " + item.getInt("quantity") + " " + item.getString("items_unit");
    }
}
