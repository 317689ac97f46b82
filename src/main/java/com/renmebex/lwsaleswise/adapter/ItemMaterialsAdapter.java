/*
 * Binds advertising materials to RecyclerView rows showing name and quantity. A tap on a row's
 * heading area passes that material to the MaterialClickListner, which must be set through
 * setOnItemClickListner before any tap.
 */
package com.renmebex.lwsaleswise.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.helper.MaterialClickListner;
import com.renmebex.lwsaleswise.pojo.AdvMaterial;
import com.renmebex.lwsaleswise.utills.SettingsMain;

import java.util.List;

public class ItemMaterialsAdapter extends RecyclerView.Adapter<ItemMaterialsAdapter.MaterialViewHolder> {
    /**
     * Used as given, with no copy, so changes to the caller's list show up after a notify call.
     */
    private List<AdvMaterial> feedItemList;
    MaterialClickListner materialClickListner;
    SettingsMain settingsMain;

    public ItemMaterialsAdapter(Context context, List<AdvMaterial> feedItemList) {
        this.feedItemList = feedItemList;

        settingsMain=new SettingsMain(context);
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_materials, null);
        MaterialViewHolder viewHolder = new MaterialViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MaterialViewHolder holder, int position) {
        final AdvMaterial feedItem = feedItemList.get(position);

        Log.d("size in adapter ",""+feedItemList.size());
        // Concatenating with "" means a null name or quantity shows as the text "null".
        holder.txtMaterialsName.setText(""+feedItem.getMaterialName());
        holder.txtMaterialsQty.setText(""+feedItem.getQty());

        // The whole heading layout is the touch target; the captured final item ties each click to
        // the material bound to this row.
        View.OnClickListener headingListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialClickListner.onItemClick(feedItem);
            }
        };
        holder.headingLayout.setOnClickListener(headingListener);

    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return (feedItemList!=null ? feedItemList.size():0);
    }

    class MaterialViewHolder extends RecyclerView.ViewHolder{
        TextView txtMaterialsName,txtMaterialsQty;
        LinearLayout headingLayout;

        public MaterialViewHolder(View itemView) {
            super(itemView);
            txtMaterialsName=(TextView)itemView.findViewById(R.id.txtMaterialsName);
            txtMaterialsQty=(TextView)itemView.findViewById(R.id.txtMaterialsQty);
            headingLayout=(LinearLayout)itemView.findViewById(R.id.headingLayout);
        }
    }

    public void setOnItemClickListner(MaterialClickListner materialClickListner) {
        this.materialClickListner = materialClickListner;
    }
}
