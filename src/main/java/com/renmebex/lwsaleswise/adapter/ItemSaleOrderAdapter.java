/*
 * Shows a list of sales orders in a RecyclerView, one card per order with customer name, invoice
 * number, total, date, a coloured status label and a selection checkbox. onBindViewHolder fills
 * each row from the SalesOrder at its position and wires the row and its three action buttons to a
 * single SalesOrderItemClickListner, which tells the clicks apart by an integer code. Which
 * buttons show, and whether the row itself can be tapped, depends on the user type and the
 * delivery flag read from SettingsMain. Selection is stored in the SalesOrder objects themselves,
 * so the checkbox, selectAll, unSelectAll and getOrderList all work on the same shared list.
 */
package com.renmebex.lwsaleswise.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.helper.SalesOrderItemClickListner;
import com.renmebex.lwsaleswise.pojo.SalesOrder;
import com.renmebex.lwsaleswise.utills.SettingsMain;

import java.util.ArrayList;
import java.util.List;

public class ItemSaleOrderAdapter extends RecyclerView.Adapter<ItemSaleOrderAdapter.CustomViewHolder> implements Filterable {
    /**
     * Held by reference: selection flags are written into these same SalesOrder objects, and
     * getOrderList, selectAll and unSelectAll hand this very list back to the caller.
     */
    private List<SalesOrder> feedItemList;
    /**
     * Set through setOnItemClickListner; it must be in place before the user taps a row or button,
     * since every click handler here calls it directly.
     */
    SalesOrderItemClickListner onItemClickListner;
    CardView cardview;
    private List<ArrayList<String>> custList = null;
    private ArrayList<String> arrayList;
    SettingsMain settingsMain;

    public ItemSaleOrderAdapter(Context context, List<SalesOrder> feedItemList) {
        this.feedItemList = feedItemList;
        settingsMain = new SettingsMain(context);
    }

    @Override
    public ItemSaleOrderAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myorder, null);
        ItemSaleOrderAdapter.CustomViewHolder viewHolder = new ItemSaleOrderAdapter.CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemSaleOrderAdapter.CustomViewHolder holder, final int pos) {
        final SalesOrder feedItem = feedItemList.get(pos);
        holder.Customername.setText(feedItem.getCustomerNm());
        holder.Invoicenumber.setText("" + feedItem.getInvoiceNumber());
        holder.Totalamount.setText("" + feedItem.getTotalAmt());
        holder.Date.setText(feedItem.getDate());
        // Status codes map to labels: 1 is Delivered and is the only one shown in green; 2
        // Confirmed, 3 Dispatched and 4 Cancelled are red; any other value, for example 0 or 5,
        // falls through to Pending in red.
        if (feedItem.getStatus() == 4) {
            //canceled
            holder.Status.setText("Cancelled");
            holder.Status.setTextColor(Color.RED);
        } else if (feedItem.getStatus() == 2) {
            //confirmed
            holder.Status.setText("Confirmed");
            holder.Status.setTextColor(Color.RED);
        } else if (feedItem.getStatus() == 3) {
            //dispatched
            holder.Status.setText("Dispatched");
            holder.Status.setTextColor(Color.RED);
        } else if (feedItem.getStatus() == 1) {
            //delivered
            holder.Status.setText("Delivered");
            holder.Status.setTextColor(Color.GREEN);
        } else {
            //pending
            holder.Status.setText("Pending");
            holder.Status.setTextColor(Color.RED);
        }
        // Action codes passed with the order: 1 for update delivery status, 2 for add payments, 3
        // for view payments, and 0 for a tap on the row itself.
        View.OnClickListener updateDeliveryStatusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListner.onItemClick(feedItem, 1);
            }
        };

        View.OnClickListener addPaymentsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListner.onItemClick(feedItem, 2);
            }
        };

        View.OnClickListener viewPaymentsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListner.onItemClick(feedItem, 3);
            }
        };

        // The checked state is reset from the item on every bind, so a recycled holder shows the
        // flag of its new order rather than the one it displayed before.
        holder.checkBox.setChecked(feedItem.isSelected());
        holder.checkBox.setTag(feedItem);
        // A click copies the box's new state into the order held in the tag and into the list
        // entry at the position captured when this row was bound.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                SalesOrder order = (SalesOrder) cb.getTag();
                order.setSelected(cb.isChecked());
                feedItemList.get(pos).setSelected(cb.isChecked());
            }
        });
        holder.btnUpdateDeliveryStatus.setOnClickListener(updateDeliveryStatusListener);

        holder.btnAddPayments.setOnClickListener(addPaymentsListener);
        holder.btnViewPayments.setOnClickListener(viewPaymentsListener);

        View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListner.onItemClick(feedItem, 0);
                System.out.println("clicked on " );
            }
        };

        // Button visibility depends on the user type: customer admin and delivery person always
        // see the action buttons, and a sales person sees them only when acting as a delivery
        // person. The row tap that opens the order is attached only for sales person and delivery
        // person; for any other user type nothing in this block is changed.
        if (settingsMain.getUserType().equals("customer admin")) {
            holder.addBtnLayoutForAdmin.setVisibility(View.VISIBLE);
            holder.btnUpdateDeliveryStatus.setVisibility(View.VISIBLE);
            holder.btnAddPayments.setVisibility(View.VISIBLE);
            holder.btnViewPayments.setVisibility(View.VISIBLE);

        } else if (settingsMain.getUserType().equals("sales person")) {
            // A getActAsDeliveryPerson value of 1 gives the sales person the same buttons as a
            // delivery person; any other value hides the button bar and all three buttons.
            if (settingsMain.getActAsDeliveryPerson() == 1) {
                holder.addBtnLayoutForAdmin.setVisibility(View.VISIBLE);
                holder.btnUpdateDeliveryStatus.setVisibility(View.VISIBLE);
                holder.btnAddPayments.setVisibility(View.VISIBLE);
                holder.btnViewPayments.setVisibility(View.VISIBLE);
            } else {
                holder.addBtnLayoutForAdmin.setVisibility(View.GONE);
                holder.btnUpdateDeliveryStatus.setVisibility(View.GONE);
                holder.btnAddPayments.setVisibility(View.GONE);
                holder.btnViewPayments.setVisibility(View.GONE);
            }
            //to allow salesman to view sales order
            holder.rowLayout.setOnClickListener(rowClickListener);
        } else if (settingsMain.getUserType().equals("delivery person")) {
            holder.addBtnLayoutForAdmin.setVisibility(View.VISIBLE);
            holder.btnUpdateDeliveryStatus.setVisibility(View.VISIBLE);
            holder.btnAddPayments.setVisibility(View.VISIBLE);
            holder.btnViewPayments.setVisibility(View.VISIBLE);
            //to allow delivery person to view sales order
            holder.rowLayout.setOnClickListener(rowClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of calling size
        // on null.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView Customername, Invoicenumber, Totalamount, Date, Status, btnUpdateDeliveryStatus, btnAddPayments, btnViewPayments;
        RelativeLayout rowLayout;
        LinearLayout addBtnLayoutForAdmin;
        CheckBox checkBox;

        CustomViewHolder(View itemView) {
            super(itemView);
            this.Customername = (TextView) itemView.findViewById(R.id.txtCustomerNm);
            this.Invoicenumber = (TextView) itemView.findViewById(R.id.txtInvoiceNo);
            this.Totalamount = (TextView) itemView.findViewById(R.id.txtTotalAmt);
            this.Date = (TextView) itemView.findViewById(R.id.txtDate);
            this.Status = (TextView) itemView.findViewById(R.id.txtStatus);
            this.rowLayout = (RelativeLayout) itemView.findViewById(R.id.row_layout);
            this.btnUpdateDeliveryStatus = (TextView) itemView.findViewById(R.id.btnUpdateDeliveryStatus);
            this.btnAddPayments = (TextView) itemView.findViewById(R.id.btnAddPayments);
            this.btnViewPayments = (TextView) itemView.findViewById(R.id.btnViewPayments);
            this.addBtnLayoutForAdmin = (LinearLayout) itemView.findViewById(R.id.addBtnLayoutForAdmin);
            checkBox = (CheckBox) itemView.findViewById(R.id.chekboxselect);
        }
    }

    public void setOnItemClickListner(SalesOrderItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }


    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Returns the live list, so callers read the selection flags set by the checkboxes and by
     * selectAll or unSelectAll.
     */
    public List<SalesOrder> getOrderList() {
        return feedItemList;
    }

    /**
     * Marks every order selected in place, then notifyDataSetChanged rebinds the visible rows so
     * their checkboxes pick up the new flags through onBindViewHolder; the returned list is the
     * adapter's own.
     */
    public List<SalesOrder> selectAll(){
        for(int i=0;i<feedItemList.size();i++){
            feedItemList.get(i).setSelected(true);
        }
        notifyDataSetChanged();
        return feedItemList;
    }
    /**
     * Mirror of selectAll: clears every flag and refreshes the rows the same way; an empty list
     * only triggers the refresh.
     */
    public List<SalesOrder> unSelectAll(){
        for(int i=0;i<feedItemList.size();i++){
            feedItemList.get(i).setSelected(false);
        }
        notifyDataSetChanged();
        return feedItemList;
    }
}
