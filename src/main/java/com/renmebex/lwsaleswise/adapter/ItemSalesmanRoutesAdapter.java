/*
 * Lists a sales person's routes in a RecyclerView, one row per SalesmanRoutes entry showing two
 * dates and the start and last addresses. onBindViewHolder fills the row and makes a tap on it
 * pass that route to the SalesmanRouteItemClickListner registered through setOnItemClickListner,
 * which must be set before any row is tapped.
 */
package com.renmebex.lwsaleswise.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.helper.SalesmanRouteItemClickListner;
import com.renmebex.lwsaleswise.pojo.SalesmanRoutes;
import com.renmebex.lwsaleswise.utills.SettingsMain;

import java.util.List;

public class ItemSalesmanRoutesAdapter extends RecyclerView.Adapter<ItemSalesmanRoutesAdapter.CustomViewHolder> implements Filterable {
    private List<SalesmanRoutes> feedItemList;
    SalesmanRouteItemClickListner onItemClickListner;
    SettingsMain settingsMain;

    public ItemSalesmanRoutesAdapter(Context context,  List<SalesmanRoutes> feedItemList) {
        this.feedItemList = feedItemList;
        settingsMain = new SettingsMain(context);
    }

    @Override
    public ItemSalesmanRoutesAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salesman_routes_row, null);
        ItemSalesmanRoutesAdapter.CustomViewHolder viewHolder = new ItemSalesmanRoutesAdapter.CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemSalesmanRoutesAdapter.CustomViewHolder holder, final int position) {
        final SalesmanRoutes feedItem = feedItemList.get(position);
        // The view with id txtDate gets the start date, while the view named txtEndDate shows
        // getRouteDate.
        holder.routeDate.setText(feedItem.getStartDate());
        holder.txtEndDate.setText(feedItem.getRouteDate());
        holder.txtStartAddress.setText(feedItem.getStartAddress());
        holder.txtEndAddress.setText(feedItem.getLastAddress());

        // The listener captures this row's route object, so the callback receives the route that
        // was bound rather than a position.
        View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListner.onItemClick(feedItem);
            }
        };

        holder.rowLayout.setOnClickListener(rowClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView routeDate, txtEndDate, txtStartAddress, txtEndAddress;
        RelativeLayout rowLayout;

        CustomViewHolder(View itemView) {
            super(itemView);
            // Field names and ids differ here: routeDate is bound to txtDate, so any change to the
            // layout must follow the ids, not the field names.
            this.routeDate = (TextView) itemView.findViewById(R.id.txtDate);
            this.txtEndDate = (TextView) itemView.findViewById(R.id.txtEndDate);
            this.txtEndAddress = (TextView) itemView.findViewById(R.id.txtEndAddress);
            this.txtStartAddress = (TextView) itemView.findViewById(R.id.txtStartAddress);
            this.rowLayout = (RelativeLayout) itemView.findViewById(R.id.row_layout);
        }
    }

    /**
     * Replaces any earlier listener; rows bound before this call also use the new one, because
     * each handler reads the field when it is clicked.
     */
    public void setOnItemClickListner(SalesmanRouteItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }


    @Override
    public Filter getFilter() {

        return null;
    }

}
