/*
 * Feeds a list of MessageModel items to a ListView-style widget using one row layout with three
 * alternative sections: a native ad slot, a pair of featured cards, and a standard channel entry.
 * getView picks the section from the item's type, hiding the other two, and wires taps to open
 * ChannelWebViewActivity with a fixed address per section. Ad rows go through loadAds, which
 * builds an AudienceNetworkAdNative for the row's container and retries failed loads a limited
 * number of times using a counter shared by the whole adapter.
 */
package com.jalribex.achat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ChannelWebViewActivity;
import com.jalribex.achat.ad.AudienceNetworkAdNative;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.model.MessageModel;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import java.util.List;

public class ChannelTestAdapter extends BaseAdapter {

    private List<MessageModel> list = null;

    private List<MessageModel> list1 = null;
    private LayoutInflater inflater = null;
    private ChannelTestAdapter.ViewHolder viewHolder = null;
    private Context mContext = null;
    private Activity mActivity = null;
    /**
     * Counts retries after a failed ad load; it is shared by every ad row in this adapter and
     * reset to 0 each time one is bound.
     */
    private int adLoadCount = 0;

    private class ViewHolder {
        public ImageView channelImage = null;
        public TextView channelContent = null;
        public TextView channelName = null;

        public LinearLayout channelListLayout = null;

        public LinearLayout channelBestLayout = null;

        public LinearLayout adContainerLayout = null;

        public LinearLayout channelBestLayout1 = null;
        public LinearLayout channelBestLayout2 = null;
        public ImageView channelBestImage1 = null;
        public ImageView channelBestImage2 = null;
        public TextView channelBestContent1 = null;
        public TextView channelBestContent2 = null;
    }

    /**
     * Only the first list is set here; the adapter reads the caller's list directly rather than a
     * copy.
     */
    public ChannelTestAdapter(final Activity context, final List<MessageModel> aChatMenuListDatas ) {
        mContext = context;
        mActivity = context;
        inflater = LayoutInflater.from(context);
        list = aChatMenuListDatas;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change when items move.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            viewHolder = new ChannelTestAdapter.ViewHolder();
            view = inflater.inflate(R.layout.item_channel_listview, parent, false);

            viewHolder.channelName = (TextView) view.findViewById(R.id.channelName);
            viewHolder.channelContent = (TextView) view.findViewById(R.id.channel_list_contenst);
            viewHolder.channelImage = (ImageView) view.findViewById(R.id.channelImage);
            viewHolder.channelListLayout = (LinearLayout) view.findViewById(R.id.channel_list_layout);
            viewHolder.channelBestLayout = (LinearLayout) view.findViewById(R.id.channel_best_layout);
            viewHolder.adContainerLayout = (LinearLayout) view.findViewById(R.id.ad_container);


            viewHolder.channelBestLayout1 = (LinearLayout) view.findViewById(R.id.channel_best_layout1);
            viewHolder.channelBestImage1 = (ImageView) view.findViewById(R.id.channel_best_image1);
            viewHolder.channelBestContent1 = (TextView) view.findViewById(R.id.channel_best_content1);
            viewHolder.channelBestLayout2 = (LinearLayout) view.findViewById(R.id.channel_best_layout2);
            viewHolder.channelBestImage2 = (ImageView) view.findViewById(R.id.channel_best_image2);
            viewHolder.channelBestContent2 = (TextView) view.findViewById(R.id.channel_best_content2);


            // The holder is kept as the view's tag so recycled rows skip the id lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ChannelTestAdapter.ViewHolder) view.getTag();
        }

        // Looked up with the same id as the holder's adContainerLayout, so both names refer to the
        // same container in this row.
        LinearLayout adContainerLayout = (LinearLayout) view.findViewById(R.id.ad_container);


        final MessageModel messageModel = list.get(position);

        // Type 256 selects the ad section, 257 the featured cards, and any other value the
        // standard entry; each branch sets all three sections' visibility because a recycled row
        // keeps the previous item's settings.
        if (messageModel.getType() == 256) {
            Log.i(">>>","광고 확인");
            // Resets the shared retry counter so this row gets a fresh retry allowance.
            adLoadCount=0;
            viewHolder.channelBestLayout.setVisibility(View.GONE);
            viewHolder.channelListLayout.setVisibility(View.GONE);

            adContainerLayout.setVisibility(View.VISIBLE);
            loadAds(viewHolder.adContainerLayout);
        } else if (messageModel.getType() == 257) {
            viewHolder.channelBestLayout.setVisibility(View.VISIBLE);
            adContainerLayout.setVisibility(View.GONE);
            viewHolder.channelListLayout.setVisibility(View.GONE);

            // Both featured cards show the same image and text from this one item and differ only
            // in the page their tap opens.
            ImageUtil.displayImageLoadThumb(messageModel.getProfileUrl() + ".thumb", viewHolder.channelBestImage1);
            viewHolder.channelBestContent1.setText(messageModel.getContents());
            viewHolder.channelBestLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ChannelWebViewActivity.class);
                    intent.putExtra("url","https://www.google.co.kr");
                    mContext.startActivity(intent);
                }
            });
            ImageUtil.displayImageLoadThumb(messageModel.getProfileUrl() + ".thumb", viewHolder.channelBestImage2);
            viewHolder.channelBestContent2.setText(messageModel.getContents());
            viewHolder.channelBestLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ChannelWebViewActivity.class);
                    intent.putExtra("url","https://m.daum.net");
                    mContext.startActivity(intent);
                }
            });
        } else {
            viewHolder.channelBestLayout.setVisibility(View.GONE);
            adContainerLayout.setVisibility(View.GONE);
            viewHolder.channelListLayout.setVisibility(View.VISIBLE);
            viewHolder.channelName.setText(messageModel.getNickname());
            viewHolder.channelContent.setText(messageModel.getContents());
            ImageUtil.displayImageLoadThumb(messageModel.getProfileUrl() + ".thumb", viewHolder.channelImage);
            viewHolder.channelListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured by the listener, so the logged value is the one this
                    // row was bound at.
                    Log.i("순번 >>>", String.valueOf(position));
                    Intent intent = new Intent(mContext, ChannelWebViewActivity.class);
                    intent.putExtra("url","https://m.naver.com");
                    mContext.startActivity(intent);
                }
            });
        }
        return view;
    }
    private void loadAds(LinearLayout adContainerLayout) {
        // Audience network
        onAdLoaderAudienceNetwork(adContainerLayout);
    }

    private void onAdLoaderAudienceNetwork( final LinearLayout view) {
        // Each call creates a new native ad object for the given container and shows it at once;
        // nothing is kept from earlier loads in this adapter.
        AudienceNetworkAdNative audienceNetworkAd = new AudienceNetworkAdNative(mContext, view, "YOUR_AUDIENCE_NETWORK_PLACEMENT_ID", 2);
        audienceNetworkAd.setAudienceNetworkAdListener(new AudienceNetworkAdNative.AudienceNetworkAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Retries while the counter is 0 or 1 and increments after each retry, so from a
                // fresh reset a first and second failure each trigger a reload and a third failure
                // stops, e.g. counts 0 → 1 → 2.
                if(adLoadCount<=1) {
                    loadAds(view);
                    adLoadCount++;
                }
                Log.i("페이스북 광고 ", "애러");
            }
            @Override
            public void onAdLoaded(Ad ad) {
                Log.i(">>>", "페이스북 광고 로드");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.i("클릭체크>>", "페이스북 광고 로드");
                // A tapped ad is replaced by loading a new one into the same container.
                loadAds(view);
            }
        });
        audienceNetworkAd.show();
    }
}
