/*
 * Lists sales people in a RecyclerView with name, email and login status, and gives each row two
 * buttons. Both buttons report to one SalesmansItemClickListner with the same Salesmans item and a
 * code that tells them apart, so the screen that registers the listener decides what fetching the
 * location or the routes means. The listener must be set through setOnItemClickListner before any
 * button is tapped.
 */
package com.renmebex.lwsaleswise.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.helper.SalesmansItemClickListner;
import com.renmebex.lwsaleswise.pojo.Salesmans;
import com.renmebex.lwsaleswise.utills.SettingsMain;

import java.util.List;

public class ItemSalesmansAdapter extends RecyclerView.Adapter<ItemSalesmansAdapter.CustomViewHolder> implements Filterable {
    private List<Salesmans> feedItemList;
    SalesmansItemClickListner onItemClickListner;
    SettingsMain settingsMain;

    public ItemSalesmansAdapter(Context context, List<Salesmans> feedItemList) {
        this.feedItemList = feedItemList;
        settingsMain = new SettingsMain(context);
    }

    @Override
    public ItemSalesmansAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salesmans_row, null);
        ItemSalesmansAdapter.CustomViewHolder viewHolder = new ItemSalesmansAdapter.CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemSalesmansAdapter.CustomViewHolder holder, final int position) {
        final Salesmans feedItem = feedItemList.get(position);
        holder.txtSalesmanName.setText(feedItem.getSalesmanName());
        holder.txtSalesmanEmail.setText(feedItem.getEmail());
        holder.txtSalesmanLoginStatus.setText(feedItem.getLoginStatus());

        // Code 0 asks for the sales person's location and code 1 for their routes; the receiver
        // must use the same numbering.
        View.OnClickListener getLocationListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListner.onItemClick(feedItem,0);
            }
        };
        View.OnClickListener getRoutesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListner.onItemClick(feedItem,1);
            }
        };

        // Listeners are reassigned on every bind, so a recycled holder never keeps the callbacks
        // of the sales person it showed earlier.
        holder.btnGETLocation.setOnClickListener(getLocationListener);
        holder.btnGETRoutes.setOnClickListener(getRoutesListener);
    }

    @Override
    public int getItemCount() {
        // No list means zero rows.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        /**
         * The two buttons are plain TextViews; any clickable view in the layout works as long as
         * the ids btnGETLocation and btnGETRoutes stay.
         */
        TextView txtSalesmanName, txtSalesmanEmail, txtSalesmanLoginStatus, btnGETLocation, btnGETRoutes;

        CustomViewHolder(View itemView) {
            super(itemView);
            this.txtSalesmanName = (TextView) itemView.findViewById(R.id.txtSalesmanName);
            this.txtSalesmanEmail = (TextView) itemView.findViewById(R.id.txtSalesmanEmail);
            this.txtSalesmanLoginStatus = (TextView) itemView.findViewById(R.id.txtSalesmanLoginStatus);
            this.btnGETLocation = (TextView) itemView.findViewById(R.id.btnGETLocation);
            this.btnGETRoutes = (TextView) itemView.findViewById(R.id.btnGETRoutes);
        }
    }

    /**
     * Clicks read this field at the moment of the tap, so setting it after the rows are bound
     * still takes effect.
     */
    public void setOnItemClickListner(SalesmansItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }


    @Override
    public Filter getFilter() {

        return null;
    }

}
