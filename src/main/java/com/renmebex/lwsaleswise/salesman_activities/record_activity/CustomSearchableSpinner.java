/*
 * Replaces the spinner's drop-down with a dialog that holds a search box and a list. Each tap
 * copies the adapter's items as strings and filters them by a case-insensitive substring as the
 * user types. It keeps each shown row's adapter position, so a tapped row selects the matching
 * spinner item.
 */
package com.renmebex.lwsaleswise.salesman_activities.record_activity;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose tap opens a dialog with a search box over its items. The picked item is
 * selected by its position in the spinner's own adapter.
 */
public class CustomSearchableSpinner extends AppCompatSpinner {

    /**
     * Used as the dialog's title at the next tap, so it must be set before the user taps the
     * spinner.
     */
    private String title;

    public CustomSearchableSpinner(Context context) {
        super(context);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds a new dialog and a new snapshot of the items on every tap, so adapter changes show up
     * the next time it opens; returning true marks the click as handled.
     */
    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        final List<String> items = new ArrayList<>();
        // A null adapter leaves items empty, so the dialog opens with an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        // positions in the spinner's adapter of the items shown in the list
        final List<Integer> shownPositions = new ArrayList<>();
        // Index-aligned with shownPositions: row k of this list is position shownPositions.get(k)
        // in the spinner's adapter.
        final ArrayAdapter<String> shownAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());

        EditText search = new EditText(getContext());
        search.setHint("Search");
        search.setSingleLine(true);
        ListView listView = new ListView(getContext());
        listView.setAdapter(shownAdapter);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(listView);

        // The Close button has a null listener, so it only dismisses the dialog and leaves the
        // selection as it was.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("Close", null)
                .create();

        TextWatcher filter = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every String contains the empty string, so an empty or blank query shows every
                // item. Example: items [Apple, Grape, Pear] with query "pe" show Grape and Pear,
                // and shownPositions becomes [1, 2].
                String query = s.toString().trim().toLowerCase();
                shownPositions.clear();
                shownAdapter.clear();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).toLowerCase().contains(query)) {
                        shownPositions.add(i);
                        shownAdapter.add(items.get(i));
                    }
                }
            }
        };
        search.addTextChangedListener(filter);
        // Runs the filter once on the empty box so the full list is visible before anything is
        // typed.
        filter.afterTextChanged(search.getText());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the visible row back to the adapter: in the example above, tapping row 0
                // selects position 1 (Grape).
                setSelection(shownPositions.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }
}
