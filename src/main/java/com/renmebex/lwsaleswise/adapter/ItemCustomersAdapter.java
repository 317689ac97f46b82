/*
 * Binds customers to RecyclerView rows that show name, address and action icons. A click on an
 * icon is forwarded to the CustomerItemClickListner with the customer and an action string:
 * "direction", "takeOrder" or "viewInvoice". The network state given at construction and the user
 * type read from SettingsMain decide which icons appear.
 */
package com.renmebex.lwsaleswise.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.helper.CustomerItemClickListner;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.Utils;

import java.util.List;

public class ItemCustomersAdapter extends RecyclerView.Adapter<ItemCustomersAdapter.CustomViewHolder>{
    private List<Customers> feedItemList;
    /**
     * Must be set through setOnItemClickListner before any icon is clicked, because the click
     * handlers call it without a null check.
     */
    CustomerItemClickListner onItemClickListner;
    /**
     * Compared with Utils.OFFLINE_VALUE to hide the direction icon.
     */
    private int networkState;
    SettingsMain settingsMain;

    public ItemCustomersAdapter(Context context, List<Customers> feedItemList, int networkState) {
        this.feedItemList = feedItemList;
        settingsMain = new SettingsMain(context);
        this.networkState = networkState;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cutomers, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        final Customers feedItem = feedItemList.get(i);
        Log.d("size in adapter ",""+feedItemList.size());
        // The id comes first, so customer 12 named "Corner Store" shows as "12 Corner Store".
        customViewHolder.name.setText(feedItem.getId()+" "+feedItem.getBusinessName());
        customViewHolder.address.setText(feedItem.getAddress());

        // Each listener captures this row's customer as a final local, so a click reports the item
        // bound at that moment.
        View.OnClickListener directionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListner.onItemClick(feedItem,"direction");
            }
        };
        View.OnClickListener takeOrderListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListner.onItemClick(feedItem,"takeOrder");
            }
        };

        customViewHolder.imgDirection.setOnClickListener(directionListener);
        customViewHolder.imgTakeOrder.setOnClickListener(takeOrderListener);


        // When offline, the direction icon is hidden; nothing here sets it visible again.
        if (networkState == Utils.OFFLINE_VALUE)
            customViewHolder.imgDirection.setVisibility(View.GONE);

        // Only the user type "customer admin" gets the invoices icon and its listener; for any
        // other type the icon is hidden.
        if (settingsMain.getUserType().equals("customer admin")){
            customViewHolder.imgViewInvoices.setVisibility(View.VISIBLE);
            View.OnClickListener viewInvoicesListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListner.onItemClick(feedItem,"viewInvoice");
                }
            };
            customViewHolder.imgViewInvoices.setOnClickListener(viewInvoicesListener);
        }  else
            customViewHolder.imgViewInvoices.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return (feedItemList!=null ? feedItemList.size():0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder{
        protected TextView name,address;
        ImageView imgDirection,imgTakeOrder,imgViewInvoices;

        public CustomViewHolder(View view) {
            super(view);
            name =  (TextView) view.findViewById(R.id.cust_shop_name);
            address =  (TextView) view.findViewById(R.id.cust_shop_address);
            imgDirection=view.findViewById(R.id.imgDirection);
            imgTakeOrder=view.findViewById(R.id.imgTakeOrder);
            imgViewInvoices=view.findViewById(R.id.imgViewInvoices);
        }

    }

    public void setOnItemClickListner(CustomerItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }
}
