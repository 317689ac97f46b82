/*
 * Sends each typed text to the places Geo Data API on the Filter's worker thread, waiting up to 60
 * seconds for predictions. Each prediction becomes a PlaceAutocomplete holding its place id and
 * full text. publishResults swaps in the new list on the UI thread, and getCount and getItem read
 * that list instead of ArrayAdapter's own storage. setGoogleApiClient must supply a connected
 * client before typing can bring any results.
 */
package com.renmebex.lwsaleswise.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/* Address suggestions for an AutoCompleteTextView, asked of the places API while its client is connected. */
public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {

    /**
     * A null or disconnected client makes every lookup return no results.
     */
    private GoogleApiClient mGoogleApiClient;
    private AutocompleteFilter mPlaceFilter;
    /**
     * Only ever replaced as a whole in publishResults, never changed in place, so the list on
     * screen is not altered while a new one is built.
     */
    private List<PlaceAutocomplete> mResultList = new ArrayList<>();

    public PlaceArrayAdapter(Context context, int resource, AutocompleteFilter filter) {
        super(context, resource);
        mPlaceFilter = filter;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < mResultList.size() ? mResultList.get(position) : null;
    }

    private List<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        GoogleApiClient client = mGoogleApiClient;
        if (client == null || !client.isConnected()) {
            Log.e("PlaceArrayAdapter", "Google API client is not connected.");
            // Returning null makes performFiltering leave the results empty, so the dropdown is
            // invalidated instead of filled.
            return null;
        }
        // await blocks the calling thread; this works only because performFiltering runs off the
        // UI thread.
        AutocompletePredictionBuffer buffer = Places.GeoDataApi
                .getAutocompletePredictions(client, constraint.toString(), null, mPlaceFilter)
                .await(60, TimeUnit.SECONDS);
        if (!buffer.getStatus().isSuccess()) {
            Log.e("PlaceArrayAdapter", "Error getting place predictions: " + buffer.getStatus().toString());
            buffer.release();
            return null;
        }
        List<PlaceAutocomplete> resultList = new ArrayList<>(buffer.getCount());
        for (AutocompletePrediction prediction : buffer) {
            // getFullText(null) returns the text without style spans. The values are copied into
            // plain objects because the buffer is released below.
            resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
        }
        buffer.release();
        return resultList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    List<PlaceAutocomplete> found = getPredictions(constraint);
                    if (found != null) {
                        results.values = found;
                        results.count = found.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // After an empty or failed lookup the old list is kept, but the view is told its
                // data is invalid.
                if (results != null && results.count > 0) {
                    mResultList = (List<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    public class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // This text is what the dropdown and the text field show.
            return description.toString();
        }
    }
}
