/*
 * Binds a list of PayDateItem entries to rows of the paydate_item layout, showing subject, details
 * and a numbered label. Unread entries get a "new" tag and a bold subject. The adapter reads the
 * caller's list directly, so any change to it must be followed by the caller's own notify calls. A
 * tap on a row goes through the view holder to the listener from setOnItemClickListener, as
 * onItemClick with the adapter position.
 */
package com.qualator.demoalpha;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PayDateAdapter extends RecyclerView.Adapter<PayDateAdapter.PayDateViewHolder> {

    private Context miContext;
    private ArrayList<PayDateItem> mPayDateList;
    private OnItemClickListener mPayDateListener,mSentPayDateListener;

    /**
     * Uses the position itself as the ID.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the row at the same
        // position, never handed to a different one.
        return position;
    }
    
    public interface OnItemClickListener{
        void onItemClick(int position);
        void onItemSentClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mPayDateListener = listener;
    }

    public void setOnItemSentClickListener(OnItemClickListener listener)
    {
        mSentPayDateListener = listener;
    }


    /**
     * Turns the position passed to onItemClick back into an item; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public PayDateItem getPayDateAt(int pos)
    {
        return mPayDateList.get(pos);
    }

    /**
     * Reads the same list as getPayDateAt.
     */
    public PayDateItem getSentPayDateAt(int pos)
    {
        return mPayDateList.get(pos);
    }

    public class PayDateViewHolder extends RecyclerView.ViewHolder{

        public  TextView mFp_Subject_PayDateAdapter,mallInfo_PayDateAdapter,mNumbering_PaydateAdapter,
                msentorReceived,unRead_PayDateAdapter;
        public ImageView mDelete_Image_PayDateAdapter,mimage_sender_type_PayDateAdapter;
        public CardView mcardView_PayDateAdapter;

        public PayDateViewHolder(@NonNull View itemView) {
            super(itemView);

            mFp_Subject_PayDateAdapter = itemView.findViewById(R.id.fp_Subject);
            mallInfo_PayDateAdapter = itemView.findViewById(R.id.all_info_paydate);
            mNumbering_PaydateAdapter = itemView.findViewById(R.id.numbering_paydate);
            mDelete_Image_PayDateAdapter = itemView.findViewById(R.id.image_delete_paydate);
            mcardView_PayDateAdapter = itemView.findViewById(R.id.card_layout_paydateItem);
            mimage_sender_type_PayDateAdapter = itemView.findViewById(R.id.image_paydateItem);
            msentorReceived = itemView.findViewById(R.id.textSentOrReceived);
            unRead_PayDateAdapter = itemView.findViewById(R.id.imageUnread);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mPayDateListener != null)
                    {
                        // getAdapterPosition returns NO_POSITION when the row has been removed or
                        // a layout is pending, so such taps are dropped.
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION)
                        {
                            mPayDateListener.onItemClick(pos);
                        }
                    }
                }
            });
        }
    }

    public PayDateAdapter(Context context, ArrayList<PayDateItem> payDateList){
        miContext = context;
        mPayDateList = payDateList;
    }

    @NonNull
    @Override
    public PayDateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
            View view = LayoutInflater.from(miContext).inflate(R.layout.paydate_item,parent,false);
            return new PayDateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PayDateViewHolder holder, int position) {

        // The item's type and read-state must be non-null, because both are compared with equals
        // below.
        PayDateItem currentItem = mPayDateList.get(position);
        String mnumbering_paydate = currentItem.getmnumbering_paydate();
        String mfp_Subject_PayDateItem = currentItem.getmfp_Subject_PayDateItem();
        String mall_info_paydate = currentItem.getmall_info_paydate();
        String mfp_Type_paydate = currentItem.getMfp_Type_paydate();

        holder.mFp_Subject_PayDateAdapter.setText(""+mfp_Subject_PayDateItem);
        holder.mallInfo_PayDateAdapter.setText(mall_info_paydate);
        // The number is shown with a trailing dot, so "3" becomes "3.".
        holder.mNumbering_PaydateAdapter.setText(mnumbering_paydate+".");

        // Both branches clear the label; entries of type EXTERNAL also get a normal typeface and a
        // fixed colour.
        if(!mfp_Type_paydate.equals("EXTERNAL"))
        {
            holder.msentorReceived.setText("");
         }
        else
        {
            holder.msentorReceived.setText("");
            holder.msentorReceived.setTypeface(holder.msentorReceived.getTypeface(), Typeface.NORMAL);
            holder.msentorReceived.setTextColor(Color.parseColor("#6B1A1919"));
        }





      // The "new" tag is shown only while the label is empty, which the branch above has just set
      // up; its colour and the bold subject replace the styling applied there.
      if(currentItem.getmIsread().equals("unread"))
      {
          if(holder.msentorReceived.getText().equals(""))
          {
              holder.msentorReceived.setText("new");
              holder.msentorReceived.setVisibility(View.VISIBLE);
              holder.msentorReceived.setTextColor(Color.parseColor("#32BABA"));
              holder.mFp_Subject_PayDateAdapter.setTypeface(holder.mFp_Subject_PayDateAdapter.getTypeface(), Typeface.BOLD);
          }
      }
  }

    @Override
    public int getItemCount() {
        // The row count follows the caller's list.
        return mPayDateList.size();
    }


}
