/*
 * Shows payment-plan instalments in a RecyclerView, one row per PayPlan_Details_Item with its
 * number, amount, date and state. An optional OnItemClickListener gets the adapter position of a
 * tapped row. The list is held by reference, so the caller must notify the adapter after changing
 * it.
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

public class PayPlanDetailsAdapter extends RecyclerView.Adapter<PayPlanDetailsAdapter.PayPlanDetailsViewHolder> {

    private Context myContext;
    private ArrayList<PayPlan_Details_Item> mPayPlanDetailsList;
    /**
     * Can stay null, in which case row taps do nothing; it can be set before or after rows are
     * created because the click handler reads it at tap time.
     */
    private OnItemClickListener mPayPlanDetailsListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mPayPlanDetailsListener = listener;
    }

    public class PayPlanDetailsViewHolder extends RecyclerView.ViewHolder {

        public TextView mNumber, mAmount, mDate, mState;

        public PayPlanDetailsViewHolder(@NonNull View itemView) {
            super(itemView);

            mNumber = itemView.findViewById(R.id.textPayplanNumber);
            mAmount = itemView.findViewById(R.id.textPayplanAmount);
            mDate = itemView.findViewById(R.id.textPayplanDate);
            mState = itemView.findViewById(R.id.textPayplanState);

            // One click listener per holder, set once when the holder is built rather than on
            // every bind, so recycled holders do not collect extra listeners.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPayPlanDetailsListener != null) {
                        // The position is read at tap time because a recycled holder may now show
                        // a different row than when it was created. NO_POSITION, for example while
                        // a removal is still being laid out, is skipped so the listener never gets
                        // -1.
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            mPayPlanDetailsListener.onItemClick(pos);
                        }
                    }
                }
            });
        }
    }

    public PayPlanDetailsAdapter(Context context, ArrayList<PayPlan_Details_Item> payPlanDetailsList) {
        myContext = context;
        mPayPlanDetailsList = payPlanDetailsList;
    }

    @NonNull
    @Override
    public PayPlanDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myContext).inflate(R.layout.payplan_details_item, parent, false);
        return new PayPlanDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PayPlanDetailsViewHolder holder, int position) {
        PayPlan_Details_Item currentItem = mPayPlanDetailsList.get(position);

        // A period follows the number, so instalment "3" shows as "3.".
        holder.mNumber.setText(currentItem.getNumber() + ".");
        holder.mAmount.setText(currentItem.getAmount());
        holder.mDate.setText(currentItem.getDate());
        holder.mState.setText(currentItem.getState());
    }

    @Override
    public int getItemCount() {
        return mPayPlanDetailsList.size();
    }
}
