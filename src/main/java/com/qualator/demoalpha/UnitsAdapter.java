/*
 * Binds a list of UnitsItem records to RecyclerView rows inflated from units_item, filling six
 * text views per row and hiding, showing or animating the inbox text depending on its value. Each
 * holder looks up its row's views once, when it is created, and passes row taps as adapter
 * positions to the listener given to setOnItemClickListener. If no listener is set, taps do
 * nothing. The list is stored as given, not copied, so getItemCount and binding read whatever the
 * caller's list holds at that moment.
 */
package com.qualator.demoalpha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

public class UnitsAdapter extends RecyclerView.Adapter<UnitsAdapter.UnitsViewHolder> {
    private Context mtContext;
    private ArrayList<UnitsItem> mUnitsList;
    private OnItemClickListener mUnitsListener;


    public void setOnItemClickListener(OnItemClickListener listener) {
        mUnitsListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public UnitsAdapter(Context context, ArrayList<UnitsItem> unitsList) {
        mtContext = context;
        mUnitsList = unitsList;
    }

    @Override
    public UnitsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mtContext).inflate(R.layout.units_item, parent, false);
        return new UnitsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UnitsViewHolder holder, int position) {
        UnitsItem currentItem = mUnitsList.get(position);
        String mProject_Name = currentItem.getmProject_Name();
        String mUnit_Name = currentItem.getmUnit_Name();
        String mClient_Name = currentItem.getmClient_Name();
        String mPhone_Number = currentItem.getmPhone_Number();
        String mEmail = currentItem.getmEmail();
        String mAddress = currentItem.getmAddress();
        String mClient_ID = currentItem.getmClient_ID();
        String mtextInbox = currentItem.getMtextInbox();

        holder.mProject_Name_UnitsAdapter.setText(mProject_Name.toUpperCase());
        holder.mUnit_Name_UnitsAdapter.setText(mUnit_Name);
        holder.mClient_Name_UnitsAdapter.setText(mClient_Name);
        holder.mPhone_Number_UnitsAdapter.setText(mPhone_Number);
        holder.mEmail_Units_Adapter.setText(mEmail);
        holder.mAddress_UnitsAdapter.setText(mAddress);
        // Only the exact text "No Message" collapses the inbox view, and GONE also removes its
        // space from the row. Both branches set visibility because a recycled row keeps the state
        // left by its previous item.
        if (mtextInbox.equals( "No Message")) {
            holder.mtextInbox_UnitsAdapter.setVisibility(View.GONE);
        } else {
            holder.mtextInbox_UnitsAdapter.setVisibility(View.VISIBLE);
        }
        // 10000 repeats of 700 ms each give roughly 7000 seconds of shaking for the "Check for
        // messages" text.
        if(mtextInbox.equals( "Check for messages")) {
            YoYo.with(Techniques.Shake).repeat(10000).duration(700).playOn(holder.mtextInbox_UnitsAdapter);
        }
        holder.mtextInbox_UnitsAdapter.setText(mtextInbox);



    }

    @Override
    public int getItemCount() {
        return mUnitsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so an item's id changes if it moves within the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position,
        // and onCreateViewHolder runs once for each distinct position.
        return position;
    }

    public class UnitsViewHolder extends RecyclerView.ViewHolder {
        public TextView mPhone_Number_UnitsAdapter;
        public TextView mProject_Name_UnitsAdapter;
        public TextView mUnit_Name_UnitsAdapter;
        public TextView mClient_Name_UnitsAdapter;
        public TextView mEmail_Units_Adapter;
        public TextView mAddress_UnitsAdapter;
        public TextView mtextInbox_UnitsAdapter;



        public UnitsViewHolder(View itemView) {
            super(itemView);
            mPhone_Number_UnitsAdapter = itemView.findViewById(R.id.textunitsPhone);
            mProject_Name_UnitsAdapter = itemView.findViewById(R.id.textunitsproject);
            mUnit_Name_UnitsAdapter = itemView.findViewById(R.id.textunitsUnitName);
            mClient_Name_UnitsAdapter = itemView.findViewById(R.id.textclientName);
            mEmail_Units_Adapter = itemView.findViewById(R.id.textunitsEmail);
            mAddress_UnitsAdapter = itemView.findViewById(R.id.textunitsAddress);
            mtextInbox_UnitsAdapter= itemView.findViewById(R.id.textinbox);



            // The listener field is read at click time, so it can be set after holders already
            // exist.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUnitsListener != null) {
                        // NO_POSITION occurs when the row has been removed, or the data changed
                        // and has not been laid out again yet; such taps are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mUnitsListener.onItemClick(position);
                        }
                    }
                }
            });
        }


    }

}
