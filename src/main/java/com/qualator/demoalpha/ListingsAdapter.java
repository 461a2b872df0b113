/*
 * Binds ListingsItem rows into listing_item views, each showing a name, a subtitle and a
 * background colour picked at random on every bind. The adapter reads the caller's list directly,
 * so items added to that list show once the adapter is attached or notified. Row clicks reach a
 * listener given later through setOnItemClickListener, which receives the adapter position.
 */
package com.qualator.demoalpha;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Random;

public class ListingsAdapter extends RecyclerView.Adapter<ListingsAdapter.ListingsViewHolder> {

    private Context myContext;
    private ArrayList<ListingsItem> mListingsList;
    private ListingsAdapter.OnItemClickListener mListingsListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(ListingsAdapter.OnItemClickListener listener) {
        mListingsListener = listener;
    }

    /**
     * Keeps the caller's list object, not a copy.
     */
    public ListingsAdapter(Context context, ArrayList<ListingsItem> listingNames) {
        myContext = context;
        mListingsList = listingNames;
    }

    @Override
    public ListingsAdapter.ListingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myContext).inflate(R.layout.listing_item, parent, false);
        return new ListingsAdapter.ListingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListingsAdapter.ListingsViewHolder holder, int position) {

        ListingsItem currentItem = mListingsList.get(position);

        String listing_name = currentItem.getListing_name();
        String listing_more = currentItem.getListing_more();

        // A new colour is drawn on every bind, so a row can change colour when it scrolls out and
        // back in or is bound again.
        Random mrandom = new Random();
        int mcolor = Color.argb(255, mrandom.nextInt(256), mrandom.nextInt(256), mrandom.nextInt(256));

        holder.txtListingName.setText(listing_name);
        holder.txtListingMore.setText(listing_more);
        holder.lin_layout_listings.setBackgroundColor(mcolor);
    }

    @Override
    public int getItemCount() {
        return mListingsList.size();
    }

    public class ListingsViewHolder extends RecyclerView.ViewHolder {

        public TextView txtListingName, txtListingMore;
        public LinearLayout lin_layout_listings;

        public ListingsViewHolder(View itemView) {
            super(itemView);
            txtListingName = itemView.findViewById(R.id.txtListingName);
            txtListingMore = itemView.findViewById(R.id.txtListingMore);
            lin_layout_listings = itemView.findViewById(R.id.lin_layout_listings);

            // Clicks are dropped while no listener is set, and also when getAdapterPosition
            // returns NO_POSITION, as during a pending layout after the item was removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListingsListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListingsListener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
}
