/*
 * Binds a list of PayMentListItem entries to RecyclerView rows, each showing a name, a "quantity x
 * price" line and an amount marked "SH". The adapter reads the caller's list directly and does not
 * copy it, so the caller must call a notify method after changing that list.
 */
package com.qualator.demoalpha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PayMentListAdapter extends RecyclerView.Adapter<PayMentListAdapter.PayMentListViewHolder> {

    private Context myContext;
    /**
     * The same list object the caller passed in; getItemCount and onBindViewHolder both read it.
     */
    private ArrayList<PayMentListItem> mPayMentList;

    public class PayMentListViewHolder extends RecyclerView.ViewHolder {

        public TextView mName, mQuantityPrice, mAmount;

        public PayMentListViewHolder(@NonNull View itemView) {
            super(itemView);

            mName = itemView.findViewById(R.id.textListName);
            mQuantityPrice = itemView.findViewById(R.id.textListQuantityPrice);
            mAmount = itemView.findViewById(R.id.textListAmount);
        }
    }

    public PayMentListAdapter(Context context, ArrayList<PayMentListItem> payMentList) {
        myContext = context;
        mPayMentList = payMentList;
    }

    @NonNull
    @Override
    public PayMentListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myContext).inflate(R.layout.payment_list_item, parent, false);
        return new PayMentListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PayMentListViewHolder holder, int position) {
        PayMentListItem currentItem = mPayMentList.get(position);

        holder.mName.setText(currentItem.getName());
        // The strings are joined as they are, with no arithmetic: quantity "3" and price "500"
        // display as "3 x 500".
        holder.mQuantityPrice.setText(currentItem.getQuantity() + " x " + currentItem.getPrice());
        // The amount is shown after a plain "SH" prefix with no space or number formatting; "1500"
        // displays as "SH1500".
        holder.mAmount.setText("SH" + currentItem.getAmount());
    }

    @Override
    public int getItemCount() {
        return mPayMentList.size();
    }
}
