package com.renmebex.lwsaleswise.salesman_activities.record_activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.renmebex.lwsaleswise.R;

/**
 * Hosts RecordActivityFragment, which records the salesman's route.
 */
public class RecordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. After a recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RecordActivityFragment()).commit();
        }
    }

    /**
     * The fragment asks for the location permission on this activity. Once it is granted, the map
     * is asked for again, so the fragment builds its location client.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RecordActivityFragment.MY_PERMISSIONS_REQUEST_LOCATION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The fragment was added to android.R.id.content, so it is found by that container id.
            RecordActivityFragment fragment = (RecordActivityFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (fragment != null) {
                // The map fragment is a child of RecordActivityFragment, so it is looked up in the
                // child fragment manager.
                SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map_fragment);
                mapFragment.getMapAsync(fragment);
            }
        }
    }
}
