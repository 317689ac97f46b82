/*
 * Drives the app under Robolectric against the backend that TestSupport starts. It logs in, lists
 * the visible drawer items, opens the record screen, picks a beat and taps the route button, then
 * opens the main screen again and prints its customers. The output is printed rather than
 * asserted, so the run fails only when a wait times out or a view lookup fails. The order of the
 * first three calls matters, because the app reads the server address and the location state when
 * its screens start.
 */
package com.renmebex.lwsaleswise;

import android.Manifest;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmebex.lwsaleswise.home.MainActivity;
import com.renmebex.lwsaleswise.salesman_activities.record_activity.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/* The start example (README): the backend stand-in, then the app from its login screen, printing what each screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        // Must come first: it sets the server address before the app reads it and resets the
        // database singletons.
        TestSupport.backend();
        // Granted up front, so the record screen gets the permission it asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.simulateLocation(18.5074, 73.8077);

        System.out.println("Login screen: logging in as " + TestSupport.SALES_PERSON);
        // Returns the MainActivity built from the intent that the login screen started.
        MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        StringBuilder drawer = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden drawer items are left out of the printout.
            if (menu.getItem(i).isVisible()) {
                drawer.append(" [").append(menu.getItem(i).getTitle()).append("]");
            }
        }
        System.out.println("Main screen: " + main.getTitle() + ", drawer:" + drawer);

        // Returns once the beat spinner holds more than one entry.
        RecordActivity record = TestSupport.openRecordScreen(main);
        Spinner beats = record.findViewById(R.id.selectBeatsSpinner);
        StringBuilder beatNames = new StringBuilder();
        // Starts at 1, skipping the spinner's first entry, which the wait in openRecordScreen does
        // not count as a loaded beat.
        for (int i = 1; i < beats.getAdapter().getCount(); i++) {
            beatNames.append(" [").append(beats.getAdapter().getItem(i)).append("]");
        }
        System.out.println("Record screen: " + record.getTitle() + ", beats:" + beatNames);
        beats.setSelection(1);
        TestSupport.settle();
        // settle lets the requests started by this tap answer before the button's text is read.
        record.findViewById(R.id.floatingActionButton).performClick();
        TestSupport.settle();
        System.out.println("Record screen: picked " + beats.getSelectedItem() + ", route button now says "
                + ((TextView) record.findViewById(R.id.floatingActionButton)).getText());
        // The record screen is finished before a new main screen is built.
        record.finish();

        // A fresh main screen reads the settings as the record screen left them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView customers = main.findViewById(R.id.recyclerView);
        // The list is filled by a request that answers on another thread; waitFor idles the main
        // looper until it has rows, for up to 15 seconds.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return customers.getAdapter() != null && customers.getAdapter().getItemCount() > 0;
            }
        });
        System.out.println("Home: today's beat " + ((TextView) main.findViewById(R.id.selectedBit)).getText()
                + ", " + customers.getAdapter().getItemCount() + " customers, the first on screen:");
        // Only laid-out child rows are printed, so this can print fewer lines than the adapter's
        // item count.
        for (int i = 0; i < customers.getChildCount(); i++) {
            System.out.println("  " + ((TextView) customers.getChildAt(i).findViewById(R.id.cust_shop_name)).getText()
                    + " - " + ((TextView) customers.getChildAt(i).findViewById(R.id.cust_shop_address)).getText());
        }
    }
}
