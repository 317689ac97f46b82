// Stand-in for Google Play services' places API (no Play services app here): hands on to
// android.location.Geocoder. Suggestions are the addresses the geocoder finds for the query; each
// gets a place id, and getPlaceById gives back the place behind an id it handed out.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Suggestions come from android.location.Geocoder on the device rather than from a place service.
 * Each suggestion's id is remembered only in this object's in-memory map. So getPlaceById knows
 * only ids handed out earlier in the same process.
 */
public class GeoDataApi {
    private static final int MAX_RESULTS = 5;

    private final Map<String, Place> places = Collections.synchronizedMap(new HashMap<String, Place>());
    private Context geocoderContext;
    private Geocoder geocoder;

    /** Addresses matching the query, inside the bounds if given, in the filter's country if it has one. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(final GoogleApiClient client,
            final String query, final LatLngBounds bounds, final AutocompleteFilter filter) {
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer await(long time, TimeUnit unit) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                List<Address> addresses;
                try {
                    addresses = find(getGeocoder(client.getContext()), query, bounds, time, unit);
                } catch (IOException e) {
                    return new AutocompletePredictionBuffer(new Status(Status.ERROR, e.getMessage()), predictions);
                }
                // Only the filter's country is used here; its type filter is ignored, unlike the
                // library, which limits suggestions by type.
                String country = filter != null ? filter.getCountry() : null;
                for (Address address : addresses) {
                    if (!address.hasLatitude() || !address.hasLongitude() || country != null
                            && address.getCountryCode() != null && !country.equalsIgnoreCase(address.getCountryCode())) {
                        continue;
                    }
                    String fullText = fullText(address);
                    LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                    // The id is built from coordinates and address text, for example "51.5,-0.12 1
                    // High Street, London", rather than being a stable place id from a service.
                    String placeId = latLng.latitude + "," + latLng.longitude + " " + fullText;
                    String name = address.getFeatureName() != null ? address.getFeatureName() : fullText;
                    places.put(placeId, new Place(placeId, name, fullText, latLng));
                    predictions.add(new AutocompletePrediction(placeId, fullText));
                }
                return new AutocompletePredictionBuffer(new Status(Status.SUCCESS, null), predictions);
            }
        };
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String placeId) {
        return new PendingResult<PlaceBuffer>() {
            @Override
            public PlaceBuffer await(long time, TimeUnit unit) {
                Place place = placeId != null ? places.get(placeId) : null;
                if (place == null) {
                    return new PlaceBuffer(new Status(Status.ERROR, "unknown place id " + placeId), Collections.<Place>emptyList());
                }
                return new PlaceBuffer(new Status(Status.SUCCESS, null), Collections.singletonList(place));
            }
        };
    }

    /** The geocoder used for the application of this context. */
    public synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    private static List<Address> find(Geocoder geocoder, String query, LatLngBounds bounds, long time, TimeUnit unit)
            throws IOException {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Address> found = new ArrayList<>();
        final String[] error = new String[1];
        Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                done.countDown();
            }

            @Override
            public void onError(String message) {
                error[0] = message != null ? message : "geocoding failed";
                done.countDown();
            }
        };
        if (bounds == null) {
            geocoder.getFromLocationName(query, MAX_RESULTS, listener);
        } else {
            geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude, listener);
        }
        try {
            // A timeout or an interrupt becomes an IOException, which await turns into an ERROR
            // status with no predictions.
            if (!done.await(time, unit)) {
                throw new IOException("geocoding timed out");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("geocoding interrupted");
        }
        if (error[0] != null) {
            throw new IOException(error[0]);
        }
        return found;
    }

    private static String fullText(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        return text.length() > 0 ? text.toString() : String.valueOf(address.getFeatureName());
    }
}
