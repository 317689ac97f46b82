/*
 * Wraps one private preferences file. Each getter returns a fixed default for a missing key, and
 * the setters write with apply. The JSON helpers store today's beat under a single key as a JSON
 * string. The static helpers keep one process-wide progress dialog, check connectivity and
 * re-create a tagged fragment.
 */
package com.renmebex.lwsaleswise.utills;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.pojo.Bits;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's values and the app's small shared helpers, kept in SharedPreferences.
 */
public class SettingsMain {

    /**
     * Every instance opens this same file, so a value set in one component, such as the recording
     * message, is seen by any other.
     */
    private static final String PREF_NAME = "lwsaleswise_settings";
    /**
     * Static, so one dialog is tracked process-wide whichever screen showed it.
     */
    private static ProgressDialog progressDialog;

    private Context context;
    private SharedPreferences preferences;

    public SettingsMain(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so the next get
        // already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public String getUserLogin() {
        // "0" when no one has logged in; RouteLocationServices sends this value as salesman_id.
        return getString("userLogin", "0");
    }

    public void setUserLogin(String userLogin) {
        putString("userLogin", userLogin);
    }

    public String getUserName() {
        return getString("userName", "");
    }

    public void setUserName(String userName) {
        putString("userName", userName);
    }

    public String getUserPassword() {
        return getString("userPassword", "");
    }

    public void setUserPassword(String userPassword) {
        putString("userPassword", userPassword);
    }

    public String getSalesPersonCompnyId() {
        // Also "0" when unset, like the login id.
        return getString("companyId", "0");
    }

    public void setSalesPersonCompnyId(String companyId) {
        putString("companyId", companyId);
    }

    public String getUserType() {
        return getString("userType", "");
    }

    public void setUserType(String userType) {
        putString("userType", userType);
    }

    public int getActAsDeliveryPerson() {
        // Stored as an int flag, 0 when unset.
        return preferences.getInt("actAsDeliveryPerson", 0);
    }

    public void setActAsDeliveryPerson(int actAsDeliveryPerson) {
        preferences.edit().putInt("actAsDeliveryPerson", actAsDeliveryPerson).apply();
    }

    public String getUserphone() {
        return getString("userPhone", "");
    }

    public void setUserphone(String userPhone) {
        putString("userPhone", userPhone);
    }

    public String getCompanyName() {
        return getString("companyName", "");
    }

    public void setCompanyName(String companyName) {
        putString("companyName", companyName);
    }

    public String getCompanyAddress() {
        return getString("companyAddress", "");
    }

    public void setCompanyAddress(String companyAddress) {
        putString("companyAddress", companyAddress);
    }

    public String getRecodingMsg() {
        // RouteLocationServices records fixes only when this is exactly "started"; the unset
        // default "stopped" makes it ignore them.
        return getString("recordingMessage", "stopped");
    }

    public void setRecordingMessage(String message) {
        putString("recordingMessage", message);
    }

    public String getServiceStartTime() {
        // Empty until the route service stamps the start of a new route.
        return getString("serviceStartTime", "");
    }

    public void setServiceStartTime(String startTime) {
        putString("serviceStartTime", startTime);
    }

    public String getAlertDialogMessage(String key) {
        // Any key with no saved message yields the no-internet string resource.
        return getString(key, context.getString(R.string.error_internet_not_found));
    }

    public Bits getTodaysBits() {
        // Kept as JSON with keys id, bit and city; null means no beat has been saved.
        String json = getString("todaysBits", null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Bits bits = new Bits();
            bits.setBitId(object.getInt("id"));
            bits.setArea(object.getString("bit"));
            bits.setCity(object.getString("city"));
            return bits;
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing key gives null, the same result as no beat saved.
            return null;
        }
    }

    public void setTodaysBits(Bits bits) {
        // bits must not be null, since its getters are called directly.
        try {
            JSONObject object = new JSONObject();
            object.put("id", bits.getBitId());
            object.put("bit", bits.getArea());
            object.put("city", bits.getCity());
            putString("todaysBits", object.toString());
        } catch (JSONException e) {
            // On failure nothing is written, so any earlier beat stays saved.
            e.printStackTrace();
        }
    }

    /* Forgets the logged-in user and everything stored with it. */
    public void clear() {
        // Removes every key, including the recording message and today's beat, so the getters fall
        // back to their defaults, such as "0" and "stopped".
        preferences.edit().clear().apply();
    }

    public static void showDilog(Context context) {
        // Dismisses any dialog still tracked first; otherwise it would stay on screen with no
        // reference left to close it.
        hideDilog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Cannot be cancelled by the user, so only hideDilog closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideDilog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            // No connectivity service is treated as offline.
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return info != null && info.isConnected();
    }

    /* Re-creates the fragment shown under this tag, with its arguments, in its container. */
    public static void reload(Activity activity, String fragmentTag) {
        if (!(activity instanceof FragmentActivity) || fragmentTag == null || fragmentTag.isEmpty()) {
            // Only activities with a support fragment manager are handled; other activities and a
            // null or empty tag do nothing.
            return;
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(fragmentTag);
        if (fragment == null || fragment.getId() == 0) {
            // An id of 0 means the fragment has no container to replace into.
            return;
        }
        // Same class with the same arguments bundle; saved instance state is not carried over, so
        // the new fragment starts fresh.
        Fragment fresh = Fragment.instantiate(activity, fragment.getClass().getName(), fragment.getArguments());
        // Keeps the tag so a later reload finds the new fragment; the commit is applied on a later
        // main-thread pass, not at once.
        manager.beginTransaction().replace(fragment.getId(), fresh, fragmentTag).commit();
    }
}
