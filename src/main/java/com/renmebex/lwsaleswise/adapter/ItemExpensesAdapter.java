/*
 * Binds expense records to RecyclerView rows showing date, category, amount and status, with two
 * buttons whose visibility depends on the record. Clicks go to the ExpensesItemClickListner as the
 * expense plus a code: 0 for view attachment and 1 for rejected reason. The listener must be set
 * before a button is clicked.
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
import com.renmebex.lwsaleswise.helper.ExpensesItemClickListner;
import com.renmebex.lwsaleswise.pojo.Expense;
import com.renmebex.lwsaleswise.utills.SettingsMain;

import java.util.List;

public class ItemExpensesAdapter extends RecyclerView.Adapter<ItemExpensesAdapter.CustomViewHolder>implements Filterable{
    private List<Expense> feedItemList;
    ExpensesItemClickListner onItemClickListner;

    /**
     * Created in the constructor but not read anywhere in this adapter.
     */
    SettingsMain settingsMain;

    public ItemExpensesAdapter(Context context, List<Expense> feedItemList) {
        this.feedItemList = feedItemList;

        settingsMain=new SettingsMain(context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_my_expense, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

        final Expense feedItem = feedItemList.get(i);

        customViewHolder.txtExpenseDate.setText(feedItem.getDate());
        customViewHolder.txtExpenseCategory.setText(feedItem.getCategoryName());
        customViewHolder.txtAmount.setText(""+feedItem.getAmount());

        // The attachment button appears only when the attachment string is non-empty.
        if (!feedItem.getAttchment().equals(""))
            customViewHolder.btnViewAttachment.setVisibility(View.VISIBLE);
        else
            customViewHolder.btnViewAttachment.setVisibility(View.GONE);

        // The status arrives as a string: "null" means pending, "0" rejected and "1" allowed. Only
        // a rejection shows the reason button. Any other value changes neither the text nor the
        // button, so a recycled row keeps what it had before.
        if (feedItem.getStatus().equals("null")){
            customViewHolder.txtStatus.setText("Pending");

            customViewHolder.btnRejectedReason.setVisibility(View.GONE);
        }  else if (feedItem.getStatus().equals("0")){
            customViewHolder.txtStatus.setText("Rejected");

            customViewHolder.btnRejectedReason.setVisibility(View.VISIBLE);
        } else if (feedItem.getStatus().equals("1")){
            customViewHolder.txtStatus.setText("Allowded");

            customViewHolder.btnRejectedReason.setVisibility(View.GONE);
        }



        // The action codes 0 and 1 are how the listener tells the attachment click from the
        // rejected-reason click.
        View.OnClickListener attachmentListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListner.onItemClick(feedItem,0);
            }
        };
        View.OnClickListener rejectedReasonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListner.onItemClick(feedItem,1);
            }
        };
        customViewHolder.btnViewAttachment.setOnClickListener(attachmentListener);
        customViewHolder.btnRejectedReason.setOnClickListener(rejectedReasonListener);

    }

    @Override
    public int getItemCount() {
        return (feedItemList!=null ? feedItemList.size():0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder{

        /**
         * These field initializers run after super(view) has set itemView, so the lookups find the
         * row's views.
         */
        TextView txtExpenseDate=(TextView)itemView.findViewById(R.id.txtExpenseDate);
        TextView txtExpenseCategory=(TextView)itemView.findViewById(R.id.txtExpenseCategory);
        TextView txtAmount=(TextView)itemView.findViewById(R.id.txtAmount);
        TextView txtStatus=(TextView)itemView.findViewById(R.id.txtStatus);

        TextView btnViewAttachment=(TextView)itemView.findViewById(R.id.btnViewAttachment);
        TextView btnRejectedReason=(TextView)itemView.findViewById(R.id.btnRejectedReason);
        RelativeLayout row_layout=(RelativeLayout)itemView.findViewById(R.id.row_layout);


        public CustomViewHolder(View view) {
            super(view);
        }
    }

    public void setOnItemClickListner(ExpensesItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }


    /**
     * Returns null, so this adapter supplies no filtering.
     */
    @Override
    public Filter getFilter() {
        return null;
    }

}
