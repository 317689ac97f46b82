/*
 * Shows orders saved on the device while offline, one row each with date, customer name and number
 * of products, plus an upload button. Tapping that button hands the row's OfflinePlaceOrder to the
 * OfflinePlaceOrderItemClickListner set through setOnItemClickListner, which has to be registered
 * first; the adapter itself only forwards the tap.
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
import com.renmebex.lwsaleswise.helper.OfflinePlaceOrderItemClickListner;
import com.renmebex.lwsaleswise.pojo.OfflinePlaceOrder;
import com.renmebex.lwsaleswise.utills.SettingsMain;

import java.util.List;

public class OfflinePlacedOrderAdapter extends RecyclerView.Adapter<OfflinePlacedOrderAdapter.CustomViewHolder> implements Filterable {
    private List<OfflinePlaceOrder> feedItemList;
    OfflinePlaceOrderItemClickListner onItemClickListner;
    SettingsMain settingsMain;

    public OfflinePlacedOrderAdapter(Context context, List<OfflinePlaceOrder> feedItemList) {
        this.feedItemList = feedItemList;
        settingsMain = new SettingsMain(context);
    }

    @Override
    public OfflinePlacedOrderAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offline_orders, null);
        OfflinePlacedOrderAdapter.CustomViewHolder viewHolder = new OfflinePlacedOrderAdapter.CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final OfflinePlacedOrderAdapter.CustomViewHolder holder, final int position) {
        final OfflinePlaceOrder feedItem = feedItemList.get(position);
        holder.txtDate.setText(feedItem.getDate());
        // Concatenating with an empty string turns the value into a String, so setText shows it as
        // text; a null becomes the word null, and a bare int would instead be taken as a string
        // resource id.
        holder.txtCustomerNm.setText("" + feedItem.getCustomerNm());
        holder.txtNoOfProducts.setText("" + feedItem.getTotalItemsInSale());
        // The handler captures this row's order object, so the upload callback gets the order that
        // was bound here.
        View.OnClickListener uploadListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListner.onItemClick(feedItem);
            }
        };
        holder.btnUploadToServer.setOnClickListener(uploadListener);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate, txtCustomerNm, txtNoOfProducts, btnUploadToServer;
        RelativeLayout rowLayout;

        CustomViewHolder(View itemView) {
            super(itemView);
            this.txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            this.txtCustomerNm = (TextView) itemView.findViewById(R.id.txtCustomerNm);
            this.txtNoOfProducts = (TextView) itemView.findViewById(R.id.txtNoOfProducts);
            this.rowLayout = (RelativeLayout) itemView.findViewById(R.id.row_layout);
            this.btnUploadToServer = (TextView) itemView.findViewById(R.id.btnUploadToServer);
        }
    }

    /**
     * Each upload handler reads this field when tapped, so a listener set after binding is still
     * used.
     */
    public void setOnItemClickListner(OfflinePlaceOrderItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }


    @Override
    public Filter getFilter() {

        return null;
    }

}
