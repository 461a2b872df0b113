/*
 * Feeds a list of CampaignItem into a RecyclerView, inflating campaign_item rows and filling
 * title, stage, location and available count from each item. The list is held by reference, not
 * copied, so whoever changes it must also notify the adapter. A tap on a row reaches the
 * registered listener's oncampaignClick with the row's current adapter position.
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

public class Campaign_Adapter extends RecyclerView.Adapter<Campaign_Adapter.CampaignViewHolder> {

    private Context myContext;
    private ArrayList<CampaignItem> mCampaignList;
    private OnItemClickListener mCampaignListener;

    public interface OnItemClickListener {
        void oncampaignClick(int position);
        void onMoreInfoClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mCampaignListener = listener;
    }

    public Campaign_Adapter(Context context, ArrayList<CampaignItem> campaignList) {
        myContext = context;
        mCampaignList = campaignList;
    }

    @NonNull
    @Override
    public CampaignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the row gets its layout params.
        View view = LayoutInflater.from(myContext).inflate(R.layout.campaign_item, parent, false);
        return new CampaignViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CampaignViewHolder holder, int position) {
        CampaignItem currentItem = mCampaignList.get(position);

        holder.txtCampaignTitle.setText(currentItem.getMlisting_titleItem());
        holder.txtCampaignStage.setText(currentItem.getName());
        // e.g. town "Town" and county "County" show as "Town, County"; a null part shows as null.
        holder.txtCampaignLocation.setText(currentItem.getMlisting_town() + ", " + currentItem.getMlisting_county());
        // A total_available of "3" shows as "3 available units".
        holder.txtCampaignAvailable.setText(currentItem.getMtotal_available() + " available units");
    }

    @Override
    public int getItemCount() {
        return mCampaignList.size();
    }

    /**
     * Not static, so the click handler reads the adapter's current mCampaignListener at tap time.
     */
    public class CampaignViewHolder extends RecyclerView.ViewHolder {

        public TextView txtCampaignTitle, txtCampaignStage, txtCampaignLocation, txtCampaignAvailable;

        public CampaignViewHolder(@NonNull View itemView) {
            super(itemView);
            txtCampaignTitle = itemView.findViewById(R.id.txtCampaignTitle);
            txtCampaignStage = itemView.findViewById(R.id.txtCampaignStage);
            txtCampaignLocation = itemView.findViewById(R.id.txtCampaignLocation);
            txtCampaignAvailable = itemView.findViewById(R.id.txtCampaignAvailable);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCampaignListener != null) {
                        // Read at tap time rather than bind time, so it follows moves; it is
                        // NO_POSITION while the row is being removed or a data change is not yet
                        // laid out, and that tap is dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mCampaignListener.oncampaignClick(position);
                        }
                    }
                }
            });
        }
    }
}
