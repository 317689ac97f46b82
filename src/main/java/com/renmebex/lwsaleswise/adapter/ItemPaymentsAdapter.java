/*
 * Binds payment records to read-only RecyclerView rows showing date, reference number, amount and
 * payer. Rows have no click handling; onBindViewHolder only fills the four TextViews held by
 * CustomViewHolder.
 */
package com.renmebex.lwsaleswise.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.pojo.Payments;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.Utils;

import java.util.List;

public class ItemPaymentsAdapter extends RecyclerView.Adapter<ItemPaymentsAdapter.CustomViewHolder>{
    private List<Payments> feedItemList;

    /**
     * Created in the constructor but not read anywhere in this adapter.
     */
    SettingsMain settingsMain;

    public ItemPaymentsAdapter(Context context, List<Payments> feedItemList) {
        this.feedItemList = feedItemList;

        settingsMain=new SettingsMain(context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_payments, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
       final Payments payments = feedItemList.get(i);

        Log.d("size in adapter ",""+feedItemList.size());

        customViewHolder.txtPaymentsDate.setText(""+payments.getCurrDate());
        customViewHolder.txtPaymentsReferenceNo.setText(""+payments.getReferenceNumber());
        // The amount is cast to float before rounding to two decimals, so it gets float precision
        // before display.
        customViewHolder.txtAmount.setText(""+Utils.round((float)payments.getAmountToBePaid(),2));
        customViewHolder.txtPaidBy.setText(""+payments.getPaidBy());

    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return (feedItemList!=null ? feedItemList.size():0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder{
        TextView txtPaymentsDate,txtPaymentsReferenceNo,txtAmount,txtPaidBy;

        /**
         * The four TextViews are looked up once, when the holder is created, and reused on every
         * bind.
         */
        public CustomViewHolder(View itemView) {
            super(itemView);

            txtPaymentsDate=(TextView)itemView.findViewById(R.id.txtPaymentsDate);
            txtPaymentsReferenceNo=(TextView)itemView.findViewById(R.id.txtPaymentsReferenceNo);
            txtAmount=(TextView)itemView.findViewById(R.id.txtAmount);
            txtPaidBy=(TextView)itemView.findViewById(R.id.txtPaidBy);
        }
    }

}
