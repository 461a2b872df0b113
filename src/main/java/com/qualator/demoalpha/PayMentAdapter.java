/*
 * Shows PayMentItem entries in rows of the payment_item layout: amount, incremental amount, date,
 * details and a numbered label. The adapter reads the caller's list directly, so changes to it
 * need the caller's own notify calls. A tap on a row reaches the listener from
 * setOnItemClickListener as onItemClick with the row's adapter position.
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

public class PayMentAdapter extends RecyclerView.Adapter<PayMentAdapter.PayMentViewHolder> {

     private Context myContext;
     private ArrayList<PayMentItem> mPayMentList;
     /**
      * Stays null until set; taps are ignored while it is null.
      */
     private OnItemClickListener mPayMentListener;

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mPayMentListener = listener;
    }

    public class PayMentViewHolder extends RecyclerView.ViewHolder{

        public  TextView mPaid_Amount_PayMent_Adapter,mPaid_Incremental_PayMentAdapter,
                mPaid_Date_PayMentAdapter,mallInfo_PayMentAdapter,numbering_PayMentAdapter;

        public PayMentViewHolder(@NonNull View itemView) {
            super(itemView);

            mPaid_Amount_PayMent_Adapter = itemView.findViewById(R.id.paid_amount);
            mPaid_Incremental_PayMentAdapter = itemView.findViewById(R.id.paid_incremental);
            mPaid_Date_PayMentAdapter = itemView.findViewById(R.id.paid_date);
            mallInfo_PayMentAdapter = itemView.findViewById(R.id.all_info_payment);
            numbering_PayMentAdapter = itemView.findViewById(R.id.numbering);

           itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mPayMentListener != null)
                    {
                        // NO_POSITION means the row was removed or a layout is pending, so the tap
                        // is dropped.
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION)
                        {
                            mPayMentListener.onItemClick(pos);
                        }
                    }
                }
            });
        }
    }

    public PayMentAdapter(Context context, ArrayList<PayMentItem> payMentList){
        myContext = context;
        mPayMentList = payMentList;
    }

    @NonNull
    @Override
    public PayMentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
            View view = LayoutInflater.from(myContext).inflate(R.layout.payment_item,parent,false);
            return new PayMentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PayMentViewHolder holder, int position) {
    	
        // Each bind overwrites all five text views, so a recycled holder shows nothing from its
        // previous row.
        PayMentItem currentItem = mPayMentList.get(position);
        String mpaid_amount_PayMentItem = currentItem.getpaid_amount_PayMentItem();
        String mpaid_incremental_PayMentItem = currentItem.getpaid_incrememntal_PayMentItem();
        String mpaid_date_PayMentItem = currentItem.getpaid_date_PayMentItem();
        String mall_info_payments = currentItem.getmall_info_payments();
        String mall_number = currentItem.getMall_number();


        holder.mPaid_Amount_PayMent_Adapter.setText(mpaid_amount_PayMentItem);
        holder.mPaid_Incremental_PayMentAdapter.setText(mpaid_incremental_PayMentItem);
        holder.mPaid_Date_PayMentAdapter.setText(mpaid_date_PayMentItem);
        holder.mallInfo_PayMentAdapter.setText(mall_info_payments);
        // Adds a trailing dot, so "2" shows as "2."; a null number shows as "null." through string
        // concatenation.
        holder.numbering_PayMentAdapter.setText(mall_number + ".");


    }

    @Override
    public int getItemCount() {
        // The row count follows the caller's list.
        return mPayMentList.size();
    }


}
