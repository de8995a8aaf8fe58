/*
 * Binds a list of ChannelModel items to card views in a RecyclerView, showing each item's title
 * and image and opening its URL in ChannelWebViewActivity when tapped. Each holder sets up its
 * rounded image and click handler once when created, while onBindViewHolder only fills in text and
 * image for the current position.
 */
package com.jalribex.achat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ChannelWebViewActivity;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.model.ChannelModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelBestListAdapter extends RecyclerView.Adapter<ChannelBestListAdapter.CustomViewHolder> {

    private List<ChannelModel> mChannelModel;

    private Context mContext;

    // 어댑터 생성자 + 리사이클러 뷰에서 사용할 modelList
    public ChannelBestListAdapter(Context mContext, ArrayList<ChannelModel> mChannelModel){
        // The caller's list is stored as is, so it is read directly at both bind and click time.
        this.mChannelModel=mChannelModel;
        this.mContext = mContext;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView img;
        private GradientDrawable drawable;
        public CustomViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.channel_list_contenst);
            img = view.findViewById(R.id.channelImage);
            // Context.getDrawable(int) and clipping to the outline need API 21, so older devices
            // show the image without the rounded background or clipping.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = (GradientDrawable) mContext.getDrawable(R.drawable.background_rounding);
                img.setBackground(drawable);
                img.setClipToOutline(true);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at creation, because
                    // one holder is rebound to many items.
                    int curPos = getAdapterPosition();
                    Intent intent = new Intent(mContext, ChannelWebViewActivity.class);
                    intent.putExtra("url",mChannelModel.get(curPos).getUrl());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_cardview,parent,false);
        CustomViewHolder vh = new CustomViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ChannelBestListAdapter.CustomViewHolder holder, int position) {
        ChannelModel prd = mChannelModel.get(position);
        holder.title.setText(prd.getTitle());
        ImageUtil.displayImageLoad(prd.getImg(),holder.img);
        // FIT_XY stretches the image to the view's bounds on both axes, ignoring its aspect ratio.
        holder.img.setAdjustViewBounds(true);
        holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty rather than failing.
        return (null != mChannelModel ? mChannelModel.size() : 0);
    }

}
