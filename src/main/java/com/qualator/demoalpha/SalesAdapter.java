/*
 * Shows sale units as coloured cards in a RecyclerView and sends card and name taps to an optional
 * OnItemClickListener. Each card's colour comes from the unit's state and from whether
 * Fragment_Sales' id list contains the unit's id. Card taps reach the listener only for available
 * units, while name taps reach it for every unit. The list is held by reference, and
 * getSalesItemAt reads from it by position.
 */
package com.qualator.demoalpha;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SalesAdapter extends RecyclerView.Adapter<SalesAdapter.SalesViewHolder> {

    private Context myContext;
    private List<SalesItem> mSalesList;
    /**
     * May be null; the click handlers read it at tap time, so it can be set after rows exist.
     */
    private OnItemClickListener mSalesListener;

    public interface OnItemClickListener {
        void oncardClick(int position, CardView clickedView);
        void ontextClick(int position, CardView clickedView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mSalesListener = listener;
    }

    public SalesAdapter(Context context, List<SalesItem> salesList) {
        myContext = context;
        mSalesList = salesList;
    }

    /**
     * Returns the same object stored in the list, without a copy, for the position the listener
     * was given.
     */
    public SalesItem getSalesItemAt(int position) {
        return mSalesList.get(position);
    }

    @NonNull
    @Override
    public SalesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myContext).inflate(R.layout.sales_item, parent, false);
        return new SalesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SalesViewHolder holder, int position) {
        SalesItem currentItem = mSalesList.get(position);

        holder.txtSalesUnitName.setText(currentItem.getUnitName());
        holder.txtSalesUnitType.setText(currentItem.getHs_type());

        // grey: available, green: picked (Fragment_Sales' colours), red: not available
        if (!isAvailable(currentItem)) {
            holder.cardSalesItem.setCardBackgroundColor(Color.parseColor("#F44336"));
        } else if (Fragment_Sales.getInstance().getIds().contains(currentItem.getUnit_id())) {
            holder.cardSalesItem.setCardBackgroundColor(Color.parseColor("#4CAF50"));
        } else {
            holder.cardSalesItem.setCardBackgroundColor(Color.parseColor("#808080"));
        }
    }

    private boolean isAvailable(SalesItem item) {
        // Only a state string exactly equal to "1" counts as available; any other value colours
        // the card red and blocks card taps.
        return item.getHs_state().equals("1");
    }

    @Override
    public int getItemCount() {
        return mSalesList.size();
    }

    public class SalesViewHolder extends RecyclerView.ViewHolder {

        public CardView cardSalesItem;
        public TextView txtSalesUnitName, txtSalesUnitType;

        public SalesViewHolder(@NonNull View itemView) {
            super(itemView);
            cardSalesItem = itemView.findViewById(R.id.cardSalesItem);
            txtSalesUnitName = itemView.findViewById(R.id.txtSalesUnitName);
            txtSalesUnitType = itemView.findViewById(R.id.txtSalesUnitType);

            cardSalesItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time because recycled holders change rows;
                    // NO_POSITION taps are dropped.
                    int position = getAdapterPosition();
                    if (mSalesListener != null && position != RecyclerView.NO_POSITION
                            && isAvailable(mSalesList.get(position))) {
                        mSalesListener.oncardClick(position, cardSalesItem);
                    }
                }
            });

            txtSalesUnitName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the card tap, this has no availability check, so an unavailable
                    // unit's name still reaches the listener, together with the row's card view.
                    int position = getAdapterPosition();
                    if (mSalesListener != null && position != RecyclerView.NO_POSITION) {
                        mSalesListener.ontextClick(position, cardSalesItem);
                    }
                }
            });
        }
    }
}
