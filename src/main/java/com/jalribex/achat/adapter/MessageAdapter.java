/*
 * Binds message rows for the list screens. Each row uses one item_message layout holding an ad
 * area, an empty-state area and a message area, and only one of these shows. getView picks the
 * area by the model's type, and onDisplayMessage fills the message area and wires its clicks. A
 * tap opens the chat stance screen, a long press opens a report or delete menu, and topic tags
 * open the topic screen. The read, report and delete requests share setAuth; on success they
 * update the model or the list locally and then call notifyDataSetChanged.
 */
package com.jalribex.achat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.achat.AChatStanceActivity;
import com.jalribex.achat.activity.message.TopicActivity;
import com.jalribex.achat.ad.AudienceNetworkAdNative;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetMessageDeleteApi;
import com.jalribex.achat.api.SetMessageReadApi;
import com.jalribex.achat.api.SetMessageReportApi;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.model.TopicModel;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.List;

/**
 * Message rows of the inbox, live feed, sent box and topic lists. Type 256 is an ad slot, type 64
 * the empty-inbox row, anything else a message. viewType: 1 inbox, 2 my sent box, 3 public feed,
 * 4 one member's sent messages.
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * The caller's list itself, since the constructor keeps the reference; a delete removes the
     * item from it in place.
     */
    private List<MessageModel> list = null;
    private LayoutInflater inflater = null;
    private Activity mActivity = null;
    /**
     * Controls the unread badge, marking as read on tap, whether a tap opens a chat, and which
     * menu items a long press offers.
     */
    private int mViewType;
    /**
     * Retry counter for failed ad loads, shared by all ad rows and reset to 0 whenever an ad row
     * is bound.
     */
    private int adLoadCount = 0;

    /**
     * Caches the row's child views in the view tag, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        public LinearLayout messageLayout = null;
        public LinearLayout adContainerLayout = null;
        public View emptyLayout = null;
        public ImageView profileImage = null;
        public ImageView newImage = null;
        public TextView nicknameLabel = null;
        public TextView infoLabel = null;
        public TextView dateLabel = null;
        public TextView contentsLabel = null;
        public TextView countLabel = null;
        public ViewPager imagePager = null;
        public ImageView youtubeImage = null;
        public LinearLayout topicLayout = null;
    }

    public MessageAdapter(final Activity context, final List<MessageModel> messageModels, int viewType) {
        mActivity = context;
        inflater = LayoutInflater.from(context);
        list = messageModels;
        mViewType = viewType;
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
        // Positions serve as ids, so an id changes when an earlier row is deleted.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null view means there is no recycled row; otherwise the cached holder is reused.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_message, parent, false);

            viewHolder.messageLayout = (LinearLayout) view.findViewById(R.id.message_layout);
            viewHolder.adContainerLayout = (LinearLayout) view.findViewById(R.id.ad_container);
            viewHolder.emptyLayout = view.findViewById(R.id.empty_layout);
            viewHolder.profileImage = (ImageView) view.findViewById(R.id.profile_imageview);
            viewHolder.newImage = (ImageView) view.findViewById(R.id.new_imageview);
            viewHolder.nicknameLabel = (TextView) view.findViewById(R.id.nickname_label);
            viewHolder.infoLabel = (TextView) view.findViewById(R.id.info_label);
            viewHolder.dateLabel = (TextView) view.findViewById(R.id.date_label);
            viewHolder.contentsLabel = (TextView) view.findViewById(R.id.contents_label);
            viewHolder.countLabel = (TextView) view.findViewById(R.id.count_label);
            viewHolder.imagePager = (ViewPager) view.findViewById(R.id.image_pager);
            viewHolder.youtubeImage = (ImageView) view.findViewById(R.id.youtube_imageview);
            viewHolder.topicLayout = (LinearLayout) view.findViewById(R.id.topic_layout);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final MessageModel messageModel = list.get(position);

        // each branch sets all three sections, so a recycled row never keeps its previous kind
        viewHolder.adContainerLayout.setVisibility(messageModel.getType() == 256 ? View.VISIBLE : View.GONE);
        viewHolder.emptyLayout.setVisibility(messageModel.getType() == 64 ? View.VISIBLE : View.GONE);
        viewHolder.messageLayout.setVisibility(View.GONE);

        if (messageModel.getType() == 256) {
            // Each ad bind starts a fresh load with the retry count back at 0.
            adLoadCount = 0;
            loadAds(viewHolder.adContainerLayout);
        } else if (messageModel.getType() != 64) {
            viewHolder.messageLayout.setVisibility(View.VISIBLE);
            onDisplayMessage(viewHolder, messageModel);
        }
        return view;
    }

    private void onDisplayMessage(ViewHolder viewHolder, final MessageModel messageModel) {
        // The list loads the ".thumb" variant of the profile picture; for example, a profileUrl
        // ending "/p/12" is requested as "/p/12.thumb".
        ImageUtil.displayImageLoadThumb(messageModel.getProfileUrl() + ".thumb", viewHolder.profileImage);
        viewHolder.nicknameLabel.setText(messageModel.getNickname());

        // The city wins when present, and a null or empty city falls back to the nation; with city
        // "" and nation "KR" the line starts "KR / ".
        String place = messageModel.getCity() != null && !messageModel.getCity().equals("")
                ? messageModel.getCity() : messageModel.getNation();
        // Only exactly "M" gives the man label; null or any other value gives the woman label, and
        // "M".equals avoids dereferencing a null gender.
        String gender = mActivity.getResources().getString("M".equals(messageModel.getGender())
                ? R.string.setup_gender_man : R.string.setup_gender_woman);
        viewHolder.infoLabel.setText(place + " / " + gender + " / " + messageModel.getAge());
        viewHolder.dateLabel.setText(messageModel.getSendDate());
        viewHolder.contentsLabel.setText(messageModel.getContents());
        viewHolder.countLabel.setText(mActivity.getResources().getString(R.string.message_str_count,
                messageModel.getLikeCount(), messageModel.getReadCount(), messageModel.getReplyCnt()));
        // The new badge shows only for unread messages in the inbox.
        viewHolder.newImage.setVisibility(mViewType == 1 && messageModel.getIsRead() == 0 ? View.VISIBLE : View.GONE);

        if (messageModel.getImageUrl() != null && messageModel.getImageUrl().size() > 0) {
            viewHolder.imagePager.setVisibility(View.VISIBLE);
            // A new adapter is attached on every bind, so a recycled pager never keeps the
            // previous row's images.
            viewHolder.imagePager.setAdapter(new MessageImageAdapter(mActivity, messageModel.getImageUrl(),
                    viewHolder.newImage, messageModel));
        } else {
            // Hidden when the image list is null or empty.
            viewHolder.imagePager.setVisibility(View.GONE);
        }

        // The play icon shows only for a non-empty id, although the click listener below is
        // attached either way.
        viewHolder.youtubeImage.setVisibility(messageModel.getYoutubeId() == null || messageModel.getYoutubeId().equals("")
                ? View.GONE : View.VISIBLE);
        viewHolder.youtubeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure to open the player is caught and dropped, so the tap then does
                // nothing.
                try {
                    mActivity.startActivity(YouTubeStandalonePlayer.createVideoIntent(mActivity, "YOUR_YOUTUBE_API_KEY",
                            messageModel.getYoutubeId(), 0, true, true));
                } catch (Exception e) {
                }
            }
        });

        // Cleared first, because a recycled row would otherwise keep the previous message's tags.
        viewHolder.topicLayout.removeAllViews();
        if (messageModel.getmTopic() != null) {
            for (final TopicModel topicModel : messageModel.getmTopic()) {
                TextView topicLabel = (TextView) inflater.inflate(R.layout.item_message_topic, viewHolder.topicLayout, false);
                topicLabel.setText("#" + topicModel.getName());
                topicLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, TopicActivity.class);
                        intent.putExtra("name", topicModel.getName());
                        intent.putExtra("topicId", topicModel.getTopicId());
                        // The id of the message whose tag was tapped goes to the topic screen too.
                        intent.putExtra("messageId", messageModel.getMessageId());
                        mActivity.startActivity(intent);
                    }
                });
                viewHolder.topicLayout.addView(topicLabel);
            }
        }

        viewHolder.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking as read runs alongside opening the chat; the model changes only if the
                // server call succeeds.
                if (mViewType == 1 && messageModel.getIsRead() == 0) {
                    requestMessageRead(messageModel);
                }
                // my own messages have no chat to join from here
                if (mViewType == 2) return;

                Intent intent = new Intent(mActivity, AChatStanceActivity.class);
                intent.putExtra("messageId", messageModel.getMessageId());
                intent.putExtra("messageType", messageModel.getType());
                // groupId is passed as the string "0".
                intent.putExtra("groupId", "0");
                mActivity.startActivity(intent);
            }
        });

        viewHolder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onMessageMenu(messageModel);
                // Returning true consumes the long press, so the tap listener does not fire as
                // well.
                return true;
            }
        });
    }

    /**
     * Long-press menu: report others' messages, delete from my inbox or sent box.
     */
    private void onMessageMenu(final MessageModel messageModel) {
        // The menu is built from two flags: viewType 1 offers report then delete, viewType 2
        // delete only, and 3 and 4 report only.
        final boolean canReport = mViewType != 2;
        final boolean canDelete = mViewType == 1 || mViewType == 2;
        if (!canReport && !canDelete) return;

        CharSequence report = mActivity.getResources().getString(R.string.message_str_report);
        CharSequence delete = mActivity.getResources().getString(R.string.message_str_delete);
        CharSequence[] items = canReport && canDelete ? new CharSequence[]{report, delete}
                : new CharSequence[]{canReport ? report : delete};

        new AlertDialog.Builder(mActivity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into items, so a single-item menu always gives 0, and
                        // canReport decides what 0 means; for viewType 2 the items are just
                        // {delete}, so which 0 with canReport false runs the delete.
                        if (canReport && which == 0) {
                            requestMessageReport(messageModel);
                        } else {
                            requestMessageDelete(messageModel);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Every message request carries the session token header, the credentials and the message id.
     */
    private Request setAuth(Request api, MessageModel messageModel) {
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("messageId", messageModel.getMessageId() + "");
        return api;
    }

    private void requestMessageRead(final MessageModel messageModel) {
        setAuth(new SetMessageReadApi(mActivity), messageModel).request(new Request.RequestHandler() {
            @Override
            public void onResult(Object result, Exception e) {
                if (e == null) {
                    messageModel.setIsRead(1);
                    // The local copy follows the server, so the badge hides and the read count
                    // rises by one without a reload.
                    messageModel.setReadCount(messageModel.getReadCount() + 1);
                    notifyDataSetChanged();
                }
            }
        });
    }

    private void requestMessageReport(final MessageModel messageModel) {
        setAuth(new SetMessageReportApi(mActivity), messageModel).request(new Request.RequestHandler() {
            @Override
            public void onResult(Object result, Exception e) {
                if (e == null) {
                    messageModel.setIsBad(1);
                    // The model is marked reported and its count raised locally, but no redraw is
                    // requested here.
                    messageModel.setBadCount(messageModel.getBadCount() + 1);
                    // The parsed result is cast to String for the toast, so the report API's parse
                    // has to return text.
                    Toast.makeText(mActivity, (String) result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void requestMessageDelete(final MessageModel messageModel) {
        setAuth(new SetMessageDeleteApi(mActivity), messageModel).request(new Request.RequestHandler() {
            @Override
            public void onResult(Object result, Exception e) {
                if (e == null) {
                    // remove uses equals and takes out the first matching element; the caller's
                    // list shrinks and the list view redraws.
                    list.remove(messageModel);
                    notifyDataSetChanged();
                    Toast.makeText(mActivity, (String) result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadAds(final LinearLayout view) {
        // Each call builds a new AudienceNetworkAdNative for the same container.
        AudienceNetworkAdNative audienceNetworkAd = new AudienceNetworkAdNative(mActivity, view, "YOUR_AUDIENCE_NETWORK_PLACEMENT_ID", 2);
        audienceNetworkAd.setAudienceNetworkAdListener(new AudienceNetworkAdNative.AudienceNetworkAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Two retries follow the first failure: count 0 fails and becomes 1 with a retry,
                // then fails and becomes 2 with a retry, and a third failure fails the check, so
                // there are three attempts in all; every error is logged.
                if (adLoadCount <= 1) {
                    adLoadCount++;
                    loadAds(view);
                }
                Log.i("MessageAdapter", "ad error");
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click replaces the clicked ad with a new load into the same container.
                loadAds(view);
            }
        });
        audienceNetworkAd.show();
    }
}
