/*
 * Binds chat messages to list rows that all come from one inflated layout, `row_achat`, and shows
 * only the part that fits each message. `getView` builds a `ViewHolder` on first inflation and
 * applies the saved skin once. On every bind it hides all containers, works out whether a date
 * divider is needed by comparing with the previous item, and then picks one of several paths: a
 * notice image, an admin line, the user's own message, or another sender's message. Within the own
 * and other paths, the first non-empty field among recording, location, video id, call channel and
 * image list decides what is shown. Recording playback goes through one `MediaPlayer`, one play
 * flag and one button reference that every row shares, and `onMideaStop` tears that state down.
 */
package com.jalribex.achat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.R;
import com.jalribex.achat.activity.GoogleMapActivity;
import com.jalribex.achat.activity.ImageDetailViewActivity;
import com.jalribex.achat.activity.ProfileExploreActivity;
import com.jalribex.achat.activity.achat.AchatPhoneActivity;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.AChatModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.DateUtil;
import com.jalribex.achat.util.ViewUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.jalribex.achat.view.CustomTextView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.ArrayList;
import java.util.List;

public class AChatDetailAdapter extends BaseAdapter
{	
	
    /**
     * Row kinds for non-notice, non-admin messages. `ME` is used whenever the model's sender flag
     * is 1. Otherwise the owner flag picks `YOU` or `THEY`. Both of these use the same "You" views
     * and differ only in the balloon and colours chosen when the skin is 0.
     */
    private final int 						ACHAT_VIEW_TYPE_ME	= 1;
    private final int 						ACHAT_VIEW_TYPE_YOU	= 2;
    private final int 						ACHAT_VIEW_TYPE_THEY = 3;

    /**
     * The caller's list is kept by reference and read directly by `getCount`, `getItem` and the
     * previous-item date check. A change made elsewhere shows up only when the list view asks for
     * its rows again.
     */
    private List<AChatModel> 				list = null;
    private LayoutInflater 					inflater = null;
    /**
     * Reassigned on every `getView` call to the holder of the row being bound. The click listeners
     * below capture the final model, not this field, so they still act on their own message later.
     */
    private ViewHolder 						viewHolder = null;

    /**
     * One player serves all rows, so only one recording can play at a time. It is created lazily
     * on the first play. It is reset and reused if an earlier playback completed, and released and
     * set to null by a stop tap or by `onMideaStop`.
     */
    private MediaPlayer						mPlayer;
    /**
     * Recomputed for each ordinary message in `getView` and read again by the profile-image code
     * at the end of the same call. Because it is a field, its value between calls is whatever the
     * last bound row left.
     */
    private int								iViewType = 0;
    
    /**
     * Becomes true on a play tap and false again on completion, on the next tap of any play
     * button, or on `onMideaStop`. While it is true, any play button acts as a stop button.
     */
    private boolean							mIsPlay = false;


	/**
	 * The image button of the recording now playing. Completion and stop put the play icon back on
	 * it and clear it, so a recycled row does not keep the stop icon.
	 */
	private ImageView						mPlayImageButton;
	
	private Context							mContext = null;
	
	private Activity						mActivity = null;
	
	/**
	 * Picks between the two notice images for type-99 rows (1 selects the first, any other value
	 * the second), and is passed on as "type" to the profile screen.
	 */
	private int                             iMessageType;
	/**
	 * Only passed through as the "topId" extra when another sender's profile image is tapped.
	 */
	private int                             mTopId;

	/**
	 * The context is used for inflation, resources, the clipboard, image loading and most activity
	 * starts. The activity is used for the video and call intents and for `startActivityForResult`
	 * on the own profile.
	 */
	public AChatDetailAdapter(Context context, Activity activity, List<AChatModel> list, int topId, int type)
	{
		mContext = context;
		mActivity = activity;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.mTopId = topId;
		this.iMessageType = type;
    }
	
	@Override
    public int getCount() 
	{
	    return list.size();
    }

	@Override
    public Object getItem(int position) 
	{
	    return list.get(position);
    }

	@Override
    public long getItemId(int position) 
	{
	    // The id is just the position, so ids change whenever items are inserted above.
	    return position;
    }

	/**
	 * Holds every subview of `row_achat` so recycled rows skip the lookups. One holder is created
	 * per inflated view and stored as that view's tag.
	 */
	private class ViewHolder 
	{
        public ImageView 				playBtnMe = null;
        public ImageView				playBtnYou = null;
        public ImageView				locationBtnMe = null;
        public ImageView				locationBtnYou = null;
        public CircleImageView			genderImageViewAdmin = null;
        public CircleImageView			genderImageViewMe = null;
        public CircleImageView			genderImageViewYou = null;
        public ImageView 				noticeLayout = null;
        public LinearLayout 			contentLayoutAdmin = null;
        public LinearLayout 			contentLayoutMe = null;
        public LinearLayout 			contentLayoutYou = null;
        public LinearLayout				backgroundLayoutMe = null;
        public LinearLayout				backgroundLayoutYou = null;
        public LinearLayout				playLayoutMe = null;
        public LinearLayout				playLayoutYou = null;
        public LinearLayout				locationLayoutMe = null;
        public LinearLayout				locationLayoutYou = null;
        public FrameLayout				youToubePlayLayoutMe = null;
        public FrameLayout				youToubePlayLayoutYou = null;
        public FrameLayout				contentImageViewLayoutMe = null;
        public FrameLayout				contentImageViewLayoutYou = null;
		public CustomTextView 			contentTextLabelAdmin = null;
		public CustomTextView 			contentTextLabelMe = null;
		public CustomTextView 			contentTextLabelYou = null;
		public CustomTextView 			lastTimeLabelAdmin = null;
		public CustomTextView 			lastTimeLabelMe = null;
		public CustomTextView 			lastTimeLabelYou = null;
		public CustomTextView 			playLabelMe = null;
		public CustomTextView 			playLabelYou = null;
		public CustomTextView 			locationLabelMe = null;
		public CustomTextView 			locationLabelYou = null;
		public ImageView 				youToubeImageViewMe = null;
		public ImageView 				youToubeImageViewYou = null;
		public ImageView 				contentImageViewMe = null;
		public ImageView 				contentImageViewYou = null;
		public ImageView 				iconGifImageViewMe = null;
		public ImageView 				iconGifImageViewYou = null;
		public ImageView 				youToubePlayIconYou = null;
		public ImageView 				youToubePlayIconMe = null;
        
		public LinearLayout 			aChatLineLayout = null;
		public CustomTextView 			dateLabel = null;
		public LinearLayout 			aChatLayout = null;

    }
	
	/**
	 * This stops and releases the shared player and drops it, so the next play creates a new
	 * MediaPlayer. It resets mIsPlay but not the button icon.
	 */
	public void onMideaStop()
	{
		mIsPlay = false;
		if(mPlayer != null)
		{
			if(mPlayer.isPlaying())
				mPlayer.stop();
			
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) 
	{
	    View view = convertView;

	    // A fresh row is inflated, and every subview is looked up through `ViewUtil.resizeView` so
	    // it is resized once at creation. Icons, the default balloon and skin colours are also set
	    // here, once per inflated view, not per bind.
	    if (view == null) 
        {
	        viewHolder = new ViewHolder();
	        view = inflater.inflate(R.layout.row_achat, parent, false);
	        
	        viewHolder.playLayoutMe = (LinearLayout)view.findViewById(R.id.playLayoutMe);
	        viewHolder.playLayoutYou = (LinearLayout)view.findViewById(R.id.playLayoutYou);

	        viewHolder.locationLayoutMe = (LinearLayout)view.findViewById(R.id.locationLayoutMe);
	        viewHolder.locationLayoutYou = (LinearLayout)view.findViewById(R.id.locationLayoutYou);
	        /********************************************************************
	        	Date 정보
	        ********************************************************************/
    		viewHolder.aChatLineLayout = (LinearLayout)ViewUtil.resizeView(view, R.id.aChatLineLayout);
    		// The divider lines around the date label are resized but not kept, because nothing
    		// changes them after inflation.
    		ViewUtil.resizeView(view, R.id.dataLabelLine1);
    		viewHolder.dateLabel = (CustomTextView)ViewUtil.resizeView(view, R.id.dateLabel);
    		ViewUtil.resizeView(view, R.id.dataLabelLine2);

			/********************************************************************
				채팅 정보
			********************************************************************/
			//	전체				    	    
    		viewHolder.aChatLayout = (LinearLayout)ViewUtil.resizeView(view, R.id.aChatLayout);

    		//	공지사항																	
    		viewHolder.contentLayoutAdmin = (LinearLayout)ViewUtil.resizeView(view, R.id.contentLayoutAdmin);
    		viewHolder.genderImageViewAdmin = (CircleImageView)ViewUtil.resizeView(view, R.id.genderImageViewAdmin);
            ViewUtil.resizeView(view, R.id.aChatLayout1);
			viewHolder.contentTextLabelAdmin = (CustomTextView)ViewUtil.resizeView(view, R.id.contentTextLabelAdmin);
			viewHolder.lastTimeLabelAdmin = (CustomTextView)ViewUtil.resizeView(view, R.id.lastTimeLabelAdmin);
	        //  공지사항																	
	        viewHolder.noticeLayout = (ImageView)ViewUtil.resizeView(view, R.id.noticeLayout);

	        
			/********************************************************************
				나
			********************************************************************/
			//	전체
	        viewHolder.contentLayoutMe = (LinearLayout)ViewUtil.resizeView(view, R.id.contentLayoutMe);		
	        viewHolder.genderImageViewMe = (CircleImageView)ViewUtil.resizeView(view, R.id.genderImageViewMe);
			viewHolder.contentImageViewLayoutMe = (FrameLayout)ViewUtil.resizeView(view, R.id.contentImageViewLayoutMe);
			viewHolder.contentImageViewMe = (ImageView)ViewUtil.resizeView(view, R.id.contentImageViewMe);
			viewHolder.iconGifImageViewMe = (ImageView)ViewUtil.resizeView(view, R.id.iconGifImageViewMe);

	        viewHolder.youToubePlayLayoutMe = (FrameLayout)ViewUtil.resizeView(view, R.id.youToubePlayLayoutMe);		

			viewHolder.youToubeImageViewMe = (ImageView)ViewUtil.resizeView(view, R.id.youToubeImageViewMe);
	        viewHolder.youToubePlayIconMe = (ImageView)ViewUtil.resizeView(view, R.id.youToubePlayIconMe);
			// The play icons set here are defaults. The call branches later replace the
			// play-button image or background for voice and video calls, and recycling carries
			// that change to the next message shown in this view.
			viewHolder.youToubePlayIconMe.setImageResource(R.drawable.ico_youtube_play);
	        
			viewHolder.backgroundLayoutMe = (LinearLayout)ViewUtil.resizeView(view, R.id.backgroundLayoutMe);
			// A default own balloon that the skin switch below replaces for skins 1 to 3. With
			// skin 0 it stays as is.
			viewHolder.backgroundLayoutMe.setBackgroundResource(R.drawable.balloon4);
			
			viewHolder.contentTextLabelMe = (CustomTextView)ViewUtil.resizeView(view, R.id.contentTextLabelMe);
			
			viewHolder.playBtnMe = (ImageView)ViewUtil.resizeView(view, R.id.playBtnMe);
			viewHolder.playBtnMe.setImageResource(R.drawable.ico_youtube_play);
			
			viewHolder.playLabelMe = (CustomTextView)ViewUtil.resizeView(view, R.id.playLabelMe);

			viewHolder.locationBtnMe = (ImageView)ViewUtil.resizeView(view, R.id.locationBtnMe);
			viewHolder.locationBtnMe.setImageResource(R.drawable.ico_location);
			viewHolder.locationLabelMe = (CustomTextView)ViewUtil.resizeView(view, R.id.locationLabelMe);
			
			ViewUtil.resizeView(view, R.id.lastTimeLabelMeLayout);
			viewHolder.lastTimeLabelMe = (CustomTextView)ViewUtil.resizeView(view, R.id.lastTimeLabelMe);
			
			/********************************************************************
				상대
			********************************************************************/
			//	전체
	        viewHolder.contentLayoutYou = (LinearLayout)ViewUtil.resizeView(view, R.id.contentLayoutYou);		
	        viewHolder.genderImageViewYou = (CircleImageView)ViewUtil.resizeView(view, R.id.genderImageViewYou);
			//  사진																
	        viewHolder.contentImageViewLayoutYou = (FrameLayout)ViewUtil.resizeView(view, R.id.contentImageViewLayoutYou);
			viewHolder.contentImageViewYou = (ImageView)ViewUtil.resizeView(view, R.id.contentImageViewYou);
			viewHolder.iconGifImageViewYou = (ImageView)ViewUtil.resizeView(view, R.id.iconGifImageViewYou);
        	//  유투브																	
	        viewHolder.youToubePlayLayoutYou = (FrameLayout)ViewUtil.resizeView(view, R.id.youToubePlayLayoutYou);		
			viewHolder.youToubeImageViewYou = (ImageView)ViewUtil.resizeView(view, R.id.youToubeImageViewYou);
        	viewHolder.youToubePlayIconYou = (ImageView)ViewUtil.resizeView(view, R.id.youToubePlayIconYou);
			viewHolder.youToubePlayIconYou.setImageResource(R.drawable.ico_youtube_play);
			
	        //  텍스트																	
			viewHolder.backgroundLayoutYou = (LinearLayout)ViewUtil.resizeView(view, R.id.backgroundLayoutYou);
			viewHolder.contentTextLabelYou = (CustomTextView)ViewUtil.resizeView(view, R.id.contentTextLabelYou);
			//  음성 / 영상 통화															
			viewHolder.playBtnYou = (ImageView)ViewUtil.resizeView(view, R.id.playBtnYou);
			viewHolder.playBtnYou.setImageResource(R.drawable.ico_youtube_play);
			viewHolder.playLabelYou = (CustomTextView)ViewUtil.resizeView(view, R.id.playLabelYou);
            //  위치정보																
			viewHolder.locationBtnYou = (ImageView)ViewUtil.resizeView(view, R.id.locationBtnYou);
			viewHolder.locationBtnYou.setImageResource(R.drawable.ico_location);
			viewHolder.locationLabelYou = (CustomTextView)ViewUtil.resizeView(view, R.id.locationLabelYou);
	        //  공통																	
			ViewUtil.resizeView(view, R.id.lastTimeLabelYouLayout);
			viewHolder.lastTimeLabelYou = (CustomTextView)ViewUtil.resizeView(view, R.id.lastTimeLabelYou);
			
			/********************************************************************
				폰트 색  배경색
			********************************************************************/
			int nSkinType =  SessionManager.getInstance().getAChatSkin();

			// Skins 1, 2 and 3 each set both balloons and the text colours for the content, call,
			// location and time labels. Any other value leaves the layout defaults. Skin 0 is
			// handled again per row in the other-sender branch.
			switch(nSkinType)
			{
				case 1 :
					viewHolder.backgroundLayoutMe.setBackgroundResource(R.drawable.balloon_kakao2);
					viewHolder.backgroundLayoutYou.setBackgroundResource(R.drawable.balloon_kakao1);

					viewHolder.contentTextLabelMe.setTextColor(Color.parseColor("#000000"));
					viewHolder.contentTextLabelYou.setTextColor(Color.parseColor("#000000"));
					viewHolder.playLabelMe.setTextColor(Color.parseColor("#000000"));
					viewHolder.playLabelYou.setTextColor(Color.parseColor("#000000"));
					viewHolder.locationLabelMe.setTextColor(Color.parseColor("#000000"));
					viewHolder.locationLabelYou.setTextColor(Color.parseColor("#000000"));					
					viewHolder.lastTimeLabelMe.setTextColor(Color.parseColor("#000000"));
					viewHolder.lastTimeLabelYou.setTextColor(Color.parseColor("#000000"));
					break;
				case 2 :
					
					viewHolder.backgroundLayoutMe.setBackgroundResource(R.drawable.balloon_facebook2);
					viewHolder.backgroundLayoutYou.setBackgroundResource(R.drawable.balloon_facebook1);

					viewHolder.contentTextLabelMe.setTextColor(Color.parseColor("#ffffff"));
					viewHolder.contentTextLabelYou.setTextColor(Color.parseColor("#000000"));
					viewHolder.playLabelMe.setTextColor(Color.parseColor("#ffffff"));
					viewHolder.playLabelYou.setTextColor(Color.parseColor("#000000"));
					viewHolder.locationLabelMe.setTextColor(Color.parseColor("#ffffff"));
					viewHolder.locationLabelYou.setTextColor(Color.parseColor("#000000"));					
					viewHolder.lastTimeLabelMe.setTextColor(Color.parseColor("#999999"));
					viewHolder.lastTimeLabelYou.setTextColor(Color.parseColor("#999999"));
					break;
				case 3 :
					
					viewHolder.backgroundLayoutMe.setBackgroundResource(R.drawable.balloon_line2);
					viewHolder.backgroundLayoutYou.setBackgroundResource(R.drawable.balloon_line1);

					viewHolder.contentTextLabelMe.setTextColor(Color.parseColor("#000000"));
					viewHolder.contentTextLabelYou.setTextColor(Color.parseColor("#000000"));
					viewHolder.playLabelMe.setTextColor(Color.parseColor("#000000"));
					viewHolder.playLabelYou.setTextColor(Color.parseColor("#000000"));
					viewHolder.locationLabelMe.setTextColor(Color.parseColor("#000000"));
					viewHolder.locationLabelYou.setTextColor(Color.parseColor("#000000"));					
					viewHolder.lastTimeLabelMe.setTextColor(Color.parseColor("#ffffff"));
					viewHolder.lastTimeLabelYou.setTextColor(Color.parseColor("#ffffff"));
					break;
			}
			////////////////////////////////////////////////////////////////////////////////////////////////
		        
            view.setTag(viewHolder);
        }
	    else 
        {
	        viewHolder = (ViewHolder) view.getTag();
        }
	    
        // The model is final so the anonymous listeners below can capture it.
        final AChatModel model = list.get(position);
        
        
        LinearLayout lay = (LinearLayout) view.findViewById(R.id.ad_container);
        
		/********************************************************************
			메세지 감추기
		********************************************************************/    
		viewHolder.noticeLayout.setVisibility(View.GONE);
		// Every content container is hidden first because a recycled row may still show the
		// previous message's kind. Each branch below then turns on only what it needs.
		viewHolder.contentLayoutAdmin.setVisibility(View.GONE);
		viewHolder.contentLayoutMe.setVisibility(View.GONE);
		viewHolder.contentLayoutYou.setVisibility(View.GONE);

		viewHolder.playLayoutMe.setVisibility(View.GONE); 
		viewHolder.playLayoutYou.setVisibility(View.GONE);
		viewHolder.locationLayoutMe.setVisibility(View.GONE);
		viewHolder.locationLayoutYou.setVisibility(View.GONE);

		viewHolder.youToubePlayLayoutMe.setVisibility(View.GONE);
		viewHolder.youToubePlayLayoutYou.setVisibility(View.GONE);
		
		viewHolder.contentImageViewLayoutMe.setVisibility(View.GONE);
		viewHolder.contentImageViewLayoutYou.setVisibility(View.GONE);
		
		// A block flag of 1 returns the row with all message containers hidden. The date divider
		// is left as the recycled view had it.
		if(model.getIsBlock() == 1)
			return view;
		/********************************************************************
			Date 정보
		********************************************************************/
		viewHolder.aChatLineLayout = (LinearLayout)view.findViewById(R.id.aChatLineLayout);
		viewHolder.dateLabel = (CustomTextView)view.findViewById(R.id.dateLabel);
		
		// `sendTime` starts as the full formatted time and is cut down to the bubble time below.
		// `prevDate` stays empty when there is no earlier dated item, which forces a divider.
		String sendTime = "";
		String prevDate = "";
		
		if(model.getSendDate() != null)
		{
			// Only the first ten characters of the formatted string are compared as the day, and
			// everything after the eleventh character is shown as the time.
			sendTime  = DateUtil.calculateAchatTime(mContext, model.getSendDate());
			
			// The previous item's day is looked at only for positions above 0. Position 0, or a
			// previous item with no send date, leaves `prevDate` empty, so a dated row there
			// starts a new day.
			if(position > 0)
			{
				if(list.get(position-1).getSendDate() != null)
					prevDate = DateUtil.calculateAchatTime(mContext, list.get(position-1).getSendDate()).substring(0, 10);
			}
			
			// A divider is considered only when the day differs from the previous item's. Rows on
			// the same day as the one above hide it.
			if(!sendTime.substring(0, 10).equals(prevDate))
			{
				String s24Time = DateUtil.calculateAchatTime24(mContext, model.getSendDate());
				
				// This assumes the 24-hour string has the hour in characters 0–1 and the minute in
				// 3–4. For example, "00:01" gives hour "00" and minute "01".
				String s24Hour = s24Time.substring(0, 2);
				String s24Min = s24Time.substring(3, 5);
				
				// At 23:59, 00:00 and 00:01 the divider stays hidden even when the day changed. At
				// any other time the day text from `sendTime` is shown.
				if(s24Hour.equals("23") && s24Min.equals("59"))
				{
					viewHolder.aChatLineLayout.setVisibility(View.GONE);					
				}
				else if(s24Hour.equals("00") && s24Min.equals("00"))
				{
					viewHolder.aChatLineLayout.setVisibility(View.GONE);					
				}
				else if(s24Hour.equals("00") && s24Min.equals("01"))
				{
					viewHolder.aChatLineLayout.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.aChatLineLayout.setVisibility(View.VISIBLE);					
					viewHolder.dateLabel.setText(sendTime.substring(0, 10));
				}
			}
			else
			{
				// This hides a divider that a recycled row may have shown for an earlier message.
				viewHolder.aChatLineLayout.setVisibility(View.GONE);
			}
			
			// The first eleven characters are dropped (the ten-character day plus one separator),
			// so the bubbles show only the rest of the formatted time.
			sendTime = sendTime.substring(11);
		}
		else
		{
			// With no send date there is no divider work, and the bubbles get an empty time.
			sendTime = "";
		}
		
		/********************************************************************
			정상적인 대화
		********************************************************************/    
		if (model.getType() == 99)
		{
			// Type 99 shows only the notice image. Its language follows the app language code,
			// with "ko" choosing one set and any other code the second, and `iMessageType` picks
			// the image within the set.
			viewHolder.noticeLayout.setVisibility(View.VISIBLE);		
			
			if(JalriBexApp.getLangCode().equals("ko"))
			{
				if(iMessageType == 1)
					viewHolder.noticeLayout.setImageResource(R.drawable.tip1_kr);
				else
					viewHolder.noticeLayout.setImageResource(R.drawable.tip2_kr);
			}
			else
			{
				if(iMessageType == 1)
					viewHolder.noticeLayout.setImageResource(R.drawable.tip1_en);
				else
					viewHolder.noticeLayout.setImageResource(R.drawable.tip2_en);
			}
		}
		else if (model.getType() == 3)
		{
			// Type 3 shows the admin line with the content, time and the sender's thumbnail, built
			// by adding ".thumb" to the profile URL.
			viewHolder.contentLayoutAdmin.setVisibility(View.VISIBLE);
			viewHolder.contentTextLabelAdmin.setText(model.getContent());
			viewHolder.lastTimeLabelAdmin.setText(sendTime);
			ImageUtil.displayImageLoad(model.getSenderProfileUrl()+".thumb", viewHolder.genderImageViewAdmin);
		}
		else 
		{         
	        // A sender flag of 1 always means the user's own row. The owner flag only decides
	        // which of the two other-sender kinds applies.
	        if(model.getIsOwner())
	        {
	        	if(model.getIsSender() == 1) 
	        		iViewType = ACHAT_VIEW_TYPE_ME;
	        	else
	        		iViewType = ACHAT_VIEW_TYPE_YOU;
	        }
	        else
	        {
	        	if(model.getIsSender() == 1) 
	        		iViewType = ACHAT_VIEW_TYPE_ME;
	        	else
	        		iViewType = ACHAT_VIEW_TYPE_THEY;
	        }

	        /********************************************************************
	    		본인
	    	********************************************************************/
			if (iViewType == ACHAT_VIEW_TYPE_ME) 
			{		
				// The balloon is made visible again here because the video and image branches hide
				// it, and a recycled row may still be in that state.
				viewHolder.backgroundLayoutMe.setVisibility(View.VISIBLE); 
				viewHolder.contentLayoutMe.setVisibility(View.VISIBLE);
				viewHolder.contentTextLabelMe.setText(model.getContent());
				
				// A long press copies the message text to the clipboard and shows a confirmation
				// toast. The listener returns true, so the press is consumed.
				viewHolder.contentTextLabelMe.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
			 		     ClipboardManager mManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			 		     mManager.setText(model.getContent()); 
			 		     Toast.makeText(mContext,mContext.getResources().getString(R.string.alert_message_0001), Toast.LENGTH_SHORT).show();
						return true;
					}
				});
				
				
				//	음성 녹음
				if(!model.getRecordUrl().equals(""))
				{	
					// The checks run in a fixed order: recording, location, video id, call
					// channel, then image list. The first non-empty one wins, so a message with
					// both a recording and a location shows only the recording. The string getters
					// are called with `.equals` directly, so they must return non-null values.
					viewHolder.playLayoutMe.setVisibility(View.VISIBLE);		
					viewHolder.contentTextLabelMe.setVisibility(View.GONE);		
					viewHolder.playBtnMe.setOnClickListener(new View.OnClickListener() 
					{        	
						public void onClick(View v) 
						{
							// The flag is shared across rows. If row A is playing and row B's
							// button is tapped, the else branch runs: it stops and releases the
							// player and restores A's icon. B starts only on a further tap.
							if (!mIsPlay) 
							{
								mIsPlay = true;
								
								// The tapped view becomes the shared button so completion or stop
								// can restore its icon later.
								mPlayImageButton   = (ImageView)v;
								if(mPlayImageButton != null)
									mPlayImageButton.setImageResource(R.drawable.ico_youtube_play);
								
								mPlayImageButton.setImageResource(R.drawable.ico_stop);
								
								// The player is still present only if an earlier playback
								// completed without a stop tap, because completion does not
								// release it. Resetting returns it to the idle state that
								// `setDataSource` needs.
								if(mPlayer  == null)
								{
									mPlayer = new MediaPlayer();
								}
								else
								{
									mPlayer.reset();
								}
								
								// Completion restores the icon and clears mIsPlay, so the next tap
								// plays again.
								mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) 
									{
										mIsPlay = false;
										if(mPlayImageButton != null)
										{	
											mPlayImageButton.setImageResource(R.drawable.ico_youtube_play);
											mPlayImageButton   = null;
										}
									}
								}); 
								
								// setDataSource runs on the UI thread and preparation is asynchronous,
								// and any failure is swallowed. On failure the button stays on the
								// stop icon and mIsPlay stays true until the next tap.
								try 
								{
									mPlayer.setDataSource(model.getRecordUrl());
									mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) { mp.start(); }
									});
									mPlayer.prepareAsync();
								} 
								catch (Exception e) 
								{
								}
							} 
							else 
							{    
								// A second tap stops and releases the shared player, so the next
								// play builds a new one. When the player is already null, the icon
								// is not touched here.
								mIsPlay = false;
								if(mPlayer != null)
								{
									if(mPlayer.isPlaying())
										mPlayer.stop();
									
									mPlayer.release();
									mPlayer = null;
									
									if(mPlayImageButton != null)
									{
										mPlayImageButton.setImageResource(R.drawable.ico_youtube_play);
										mPlayImageButton   = null;
									}
								}
							}
						}
					});
				}
				//	위치 정보 
				else if(!model.getLocation().equals(""))
				{
					// The location is a comma-separated latitude and longitude read when the
					// button is tapped.
					viewHolder.locationLayoutMe.setVisibility(View.VISIBLE);
					viewHolder.contentTextLabelMe.setVisibility(View.GONE);
					
					viewHolder.locationBtnMe.setOnClickListener(new View.OnClickListener() 
					{        	
						public void onClick(View v) 
						{
							Intent mapIntent = new Intent(mContext, GoogleMapActivity.class);
							
							// For example, "1.5,2.25" splits into lat 1.5 and lon 2.25. A value
							// without a comma, or one that is not numeric, makes the tap throw.
							String[] mLocation = model.getLocation().split(",");
							
							mapIntent.putExtra("lat", Double.parseDouble(mLocation[0]));
							mapIntent.putExtra("lon", Double.parseDouble(mLocation[1]));
							mapIntent.putExtra("nickname", model.getNickname());
							mapIntent.putExtra("profile", model.getProfileUrl());
							mContext.startActivity(mapIntent);									
						}
					});    															
				}
				//	유투브
				else if(!model.getYoutubeUrl().equals(""))
				{
					// The video row hides both the text and the balloon, so only the thumbnail
					// frame shows.
					viewHolder.youToubePlayLayoutMe.setVisibility(View.VISIBLE);
					viewHolder.contentTextLabelMe.setVisibility(View.GONE);
					viewHolder.backgroundLayoutMe.setVisibility(View.GONE);
					// In the own branch the stored value is used as the video id exactly as it is.
					// The other-sender branch strips link prefixes first.
					final String mYoutubeId = model.getYoutubeUrl();
					
					// The thumbnail host comes from the "achat.youtube.image.url" system property,
					// with a default used when it is unset. The id and "/0.jpg" are appended under
					// "/vi/".
					ImageUtil.displayImageLoad(System.getProperty("achat.youtube.image.url", "http://img.youtube.com") + "/vi/"+mYoutubeId+"/0.jpg", viewHolder.youToubeImageViewMe);		
					
					viewHolder.youToubePlayLayoutMe.setOnClickListener(new View.OnClickListener() 
					{        	
						public void onClick(View v) 
						{
							// The player intent is started inside a try block, so a missing
							// YouTube app or other launch failure is ignored here. The other-party
							// branch guards this the same way.
							Intent intent = YouTubeStandalonePlayer.createVideoIntent(mActivity, "YOUR_YOUTUBE_API_KEY", mYoutubeId, 0, true, true);
							try
							{
								mContext.startActivity(intent);
							}catch(Exception e){}
						}
					});    		
				}
				//	보이스톡
				else if(!model.getChannelId().equals(""))
				{
					// A non-empty channel id turns the play slot into a call button that opens the
					// phone screen with the call type and channel.
					viewHolder.playLayoutMe.setVisibility(View.VISIBLE);
					viewHolder.contentTextLabelMe.setVisibility(View.GONE);

					viewHolder.playBtnMe.setOnClickListener(new View.OnClickListener() 
					{        	
						public void onClick(View v) 
						{
							Intent mintent = new Intent(mActivity, AchatPhoneActivity.class);
							mintent.putExtra("callType", model.getCallType());
							mintent.putExtra("channelId", model.getChannelId());
							mContext.startActivity(mintent);
						}
					});    		

					// Only "voice" and "video" set an icon and label. Any other call type keeps
					// whatever the recycled view had.
					if(model.getCallType().equals("voice"))
					{
						viewHolder.playBtnMe.setBackgroundResource(R.drawable.ico_phone);
						viewHolder.playLabelMe.setText(R.string.achat_str_0043);
					}
					else if(model.getCallType().equals("video"))
					{						
						viewHolder.playBtnMe.setBackgroundResource(R.drawable.ico_video);
						viewHolder.playLabelMe.setText(R.string.achat_str_0044);
					}
				}
				//	사진
				else if(model.getImageUrl() != null)
				{
					// A non-null but empty image list falls through to plain text in the else
					// branch below.
					if(model.getImageUrl().size() > 0)
					{
						viewHolder.contentImageViewLayoutMe.setVisibility(View.VISIBLE);
						viewHolder.backgroundLayoutMe.setVisibility(View.GONE);			
						viewHolder.contentTextLabelMe.setVisibility(View.GONE);		
						
						String sImageUrl = "";
						
						// Only the first URL is shown. A ".gif" found after index 0 loads the full
						// file and shows the GIF marker. For example, "a.gif" has index 1 and
						// counts as a GIF. Any other URL loads its ".thumb" variant.
						if(model.getImageUrl().get(0).indexOf(".gif") > 0)
						{	
							viewHolder.iconGifImageViewMe.setVisibility(View.VISIBLE);
							sImageUrl = model.getImageUrl().get(0);
						}
						else
						{
							viewHolder.iconGifImageViewMe.setVisibility(View.GONE);
							sImageUrl = model.getImageUrl().get(0)+".thumb";
						}

						
						// The thumbnail is requested at one third of the screen width and height
						// held in `Constants`.
						ImageUtil.chatImageLoadThumb(mContext, sImageUrl, viewHolder.contentImageViewMe, Constants.PHONE_WIDTH/3, Constants.PHONE_HEIGHT/3);
						
						Log.d("image_url ??", sImageUrl);

						
						viewHolder.contentImageViewMe.setOnClickListener(new View.OnClickListener() 
						{        	
							public void onClick(View v) 
							{
								Intent intent = new Intent(mContext, ImageDetailViewActivity.class);
								// The cast needs the model's image list to be an `ArrayList`. The
								// whole list is passed, so the detail screen gets every image and
								// not just the first.
								intent.putStringArrayListExtra("image_url", (ArrayList<String>)model.getImageUrl());
								intent.putExtra("ad_load_check", false);
								mContext.startActivity(intent);
							}
						});
					}
					else
					{
						// With an empty image list the message falls back to its text.
						viewHolder.contentTextLabelMe.setVisibility(View.VISIBLE);		
					}
				}
				else
				{
					// This is the plain-text case: the location and play slots are hidden again
					// and the text label is shown.
					viewHolder.locationLayoutMe.setVisibility(View.GONE);
					viewHolder.playLayoutMe.setVisibility(View.GONE);
					viewHolder.youToubePlayLayoutYou.setVisibility(View.GONE);
					
					viewHolder.contentTextLabelMe.setVisibility(View.VISIBLE);		
				}

		        // With no send date the own time label keeps the recycled row's text, unlike the
		        // other-sender label, which always gets `sendTime`.
		        if(model.getSendDate() != null) {
		        	viewHolder.lastTimeLabelMe.setText(sendTime);
		        }

		        // Tapping the own avatar opens the profile screen in view type 3 for a result to
		        // mActivity, under 7: the room's own requests use 1-6 (4 is a voice recording).
		        viewHolder.genderImageViewMe.setOnClickListener(new View.OnClickListener() 
				{        	
					public void onClick(View v) 
					{						
						Intent intent = new Intent(mContext, ProfileExploreActivity.class);
						intent.putExtra("viewType", 3);
						intent.putExtra("messageId", model.getMessageId());
						mActivity.startActivityForResult(intent, 7);
					}
				});    

			}
	    	/********************************************************************
	    		상대
	    	********************************************************************/
			else 
			{
	    		// Skin 0 is the only skin whose other-sender look depends on the row kind. `YOU`
	    		// and `THEY` get different balloons and text colours, so these are reapplied on
	    		// every bind. Skins 1 to 3 were fixed at inflation.
	    		SessionManager session = SessionManager.getInstance();
				if(session.getAChatSkin() == 0)
				{	
					//	상대가 보내는 Text Message
					if(iViewType == ACHAT_VIEW_TYPE_YOU)
					{
						viewHolder.backgroundLayoutYou.setBackgroundResource(R.drawable.balloon3); 
						viewHolder.contentTextLabelYou.setTextColor(Color.parseColor("#5d7c6b"));
						viewHolder.playLabelYou.setTextColor(Color.parseColor("#5d7c6b"));
						viewHolder.locationLabelYou.setTextColor(Color.parseColor("#5d7c6b"));
					}
					//	다른사람
					else
					{
						viewHolder.backgroundLayoutYou.setBackgroundResource(R.drawable.balloon1);
						viewHolder.contentTextLabelYou.setTextColor(Color.parseColor("#51657e"));
						viewHolder.playLabelYou.setTextColor(Color.parseColor("#51657e"));
						viewHolder.locationLabelYou.setTextColor(Color.parseColor("#51657e"));
					}
				}
	        	//	텍스트         
				viewHolder.backgroundLayoutYou.setVisibility(View.VISIBLE);
				// The other-sender path follows the same order of content checks as the own path,
				// and uses the same long-press copy behaviour.
				viewHolder.contentLayoutYou.setVisibility(View.VISIBLE);
				viewHolder.contentTextLabelYou.setText(model.getContent());
				viewHolder.contentTextLabelYou.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
			 		     ClipboardManager mManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			 		     mManager.setText(model.getContent()); 
			 		     Toast.makeText(mContext,mContext.getResources().getString(R.string.alert_message_0001), Toast.LENGTH_SHORT).show();
						return true;
					}
				});	
				// This is set unconditionally, so a row with no send date shows an empty time
				// here.
				viewHolder.lastTimeLabelYou.setText(sendTime);

	        	
				//	음성 녹음
				if(!model.getRecordUrl().equals(""))
				{
					// This shares the player, flag and button fields with the own-row branch, so a
					// tap here also stops a recording playing in an own row.
					viewHolder.playLayoutYou.setVisibility(View.VISIBLE);
					viewHolder.contentTextLabelYou.setVisibility(View.GONE);
		        	
					viewHolder.playBtnYou.setOnClickListener(new View.OnClickListener() 
					{        	
						public void onClick(View v) 
						{
							if (!mIsPlay) 
							{
								mIsPlay = true;
								
								mPlayImageButton   = (ImageView)v;
								if(mPlayImageButton != null)
									mPlayImageButton.setImageResource(R.drawable.ico_youtube_play);
								
								mPlayImageButton.setImageResource(R.drawable.ico_stop);
								
								if(mPlayer  == null)
								{
									mPlayer = new MediaPlayer();
								}
								else
								{
									mPlayer.reset();
								}
								
								mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) 
									{
										mIsPlay = false;
										if(mPlayImageButton != null)
										{	
											mPlayImageButton.setImageResource(R.drawable.ico_youtube_play);
											mPlayImageButton   = null;
										}
									}
								}); 
								
								try 
								{
									mPlayer.setDataSource(model.getRecordUrl());
									mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) { mp.start(); }
									});
									mPlayer.prepareAsync();
								} 
								catch (Exception e) 
								{
								}
							} 
							else 
							{    
								mIsPlay = false;
								if(mPlayer != null)
								{
									if(mPlayer.isPlaying())
										mPlayer.stop();
									
									mPlayer.release();
									mPlayer = null;
									
									if(mPlayImageButton != null)
									{
										mPlayImageButton.setImageResource(R.drawable.ico_youtube_play);
										mPlayImageButton   = null;
									}
								}
							}
						}
					});
				}
	        	//	위치 정보
				else if(!model.getLocation().equals(""))
				{
					// The same "lat,lon" split and map launch as the own-row branch, using this
					// message's nickname and profile.
					viewHolder.locationLayoutYou.setVisibility(View.VISIBLE);
					viewHolder.contentTextLabelYou.setVisibility(View.GONE);
					
					viewHolder.locationBtnYou.setOnClickListener(new View.OnClickListener() 
					{        	
						public void onClick(View v) 
						{
							Intent mapIntent = new Intent(mContext, GoogleMapActivity.class);
							
							String[] mLocation = model.getLocation().split(",");
							
							mapIntent.putExtra("lat", Double.parseDouble(mLocation[0]));
							mapIntent.putExtra("lon", Double.parseDouble(mLocation[1]));
							mapIntent.putExtra("nickname", model.getNickname());
							mapIntent.putExtra("profile", model.getProfileUrl());
							mContext.startActivity(mapIntent);									
						}
					});    		
					
				}
	        	//	유트브
				else if(!model.getYoutubeUrl().equals(""))
				{
					viewHolder.youToubePlayLayoutYou.setVisibility(View.VISIBLE);
					viewHolder.contentTextLabelYou.setVisibility(View.GONE);
					viewHolder.backgroundLayoutYou.setVisibility(View.GONE);
					// The two link prefixes are removed so a full watch link or short link becomes
					// the bare id used for both the thumbnail and the player. A bare id passes
					// through unchanged.
					final String mYoutubeId = model.getYoutubeUrl().replace("https://www.youtube.com/watch?v=", "").replace("https://youtu.be/","");
					
					ImageUtil.displayImageLoad(System.getProperty("achat.youtube.image.url", "http://img.youtube.com") + "/vi/"+mYoutubeId+"/0.jpg", viewHolder.youToubeImageViewYou);		

					viewHolder.youToubePlayLayoutYou.setOnClickListener(new View.OnClickListener() 
					{        	
						public void onClick(View v) 
						{
							Intent intent = YouTubeStandalonePlayer.createVideoIntent(mActivity, "YOUR_YOUTUBE_API_KEY", mYoutubeId, 0, true, true);
							try
							{
								mContext.startActivity(intent);
							}catch(Exception e){}
						}
					});    		

	        	}
	        	//	보이스톡
				else if(!model.getChannelId().equals(""))
				{
					// The same call launch as the own-row branch. Here the icon is set as the
					// image, not the background.
					viewHolder.playLayoutYou.setVisibility(View.VISIBLE);
					viewHolder.contentTextLabelYou.setVisibility(View.GONE);

					viewHolder.playBtnYou.setOnClickListener(new View.OnClickListener() 
					{        	
						public void onClick(View v) 
						{
							Intent mintent = new Intent(mActivity, AchatPhoneActivity.class);
							mintent.putExtra("callType", model.getCallType());
							mintent.putExtra("channelId", model.getChannelId());
							mContext.startActivity(mintent);
						}
					});    		

					if(model.getCallType().equals("voice"))
					{
						viewHolder.playBtnYou.setImageResource(R.drawable.ico_phone);
						viewHolder.playLabelYou.setText(R.string.achat_str_0043);
					}
					else if(model.getCallType().equals("video"))
					{						
						viewHolder.playBtnYou.setImageResource(R.drawable.ico_video);
						viewHolder.playLabelYou.setText(R.string.achat_str_0044);
					}
				}
	        	//	사진
				else if(model.getImageUrl() != null)
				{
					// The same first-image, GIF-check and thumbnail rules as the own-row branch,
					// with an empty list falling back to text.
					if(model.getImageUrl().size() > 0)
					{
						viewHolder.contentImageViewLayoutYou.setVisibility(View.VISIBLE);
						viewHolder.contentTextLabelYou.setVisibility(View.GONE);	
						viewHolder.backgroundLayoutYou.setVisibility(View.GONE);			
						
						String sImageUrl = "";
						
						if(model.getImageUrl().get(0).indexOf(".gif") > 0)
						{	
							viewHolder.iconGifImageViewYou.setVisibility(View.VISIBLE);
							sImageUrl = model.getImageUrl().get(0);
						}
						else
						{	
							viewHolder.iconGifImageViewYou.setVisibility(View.GONE);
							sImageUrl = model.getImageUrl().get(0)+".thumb";
						}

						ImageUtil.chatImageLoadThumb(mContext, sImageUrl, viewHolder.contentImageViewYou, Constants.PHONE_WIDTH/3, Constants.PHONE_HEIGHT/3);
						
						viewHolder.contentImageViewYou.setOnClickListener(new View.OnClickListener() 
						{        	
							public void onClick(View v) 
							{

								Intent intent = new Intent(mContext, ImageDetailViewActivity.class);
								// The same `ArrayList` requirement as the own-row branch.
								intent.putStringArrayListExtra("image_url", (ArrayList<String>)model.getImageUrl());
								intent.putExtra("ad_load_check", false);
								mContext.startActivity(intent);
								
							}
						});        	
					}
					else
					{
						// An empty image list shows the text label instead.
						viewHolder.contentTextLabelYou.setVisibility(View.VISIBLE);		
					}
				}
				else
				{
					// In the plain-text case the location slot needs no reset, because it was
					// already hidden at the top of the bind.
					viewHolder.playLayoutYou.setVisibility(View.GONE);
		        	viewHolder.youToubePlayLayoutYou.setVisibility(View.GONE);
		        	
					viewHolder.contentTextLabelYou.setVisibility(View.VISIBLE);		
				}
				
			}
				
			// The avatar is loaded only when the sender profile URL is non-empty. Otherwise the
			// recycled image stays.
			if (!TextUtils.isEmpty(model.getSenderProfileUrl()))
			{
				// Own rows load into the own avatar. Its click handler was already set above,
				// whether or not there is a URL.
				if (iViewType == ACHAT_VIEW_TYPE_ME) 
				{
					ImageUtil.displayImageLoad(model.getSenderProfileUrl()+".thumb", viewHolder.genderImageViewMe);
				}
				else 
				{
					ImageUtil.displayImageLoad(model.getSenderProfileUrl()+".thumb", viewHolder.genderImageViewYou);
					// The old listener is cleared first so a recycled avatar does not open the
					// previous message's profile. It is set again only when both conditions below
					// hold.
					viewHolder.genderImageViewYou.setOnClickListener(null);
					
				    // 프로필 보기
					if(model.getType() != 4)
					{
						// The profile opens only for messages whose type is not 4, and only when
						// the session member level is exactly 1. At any other level the avatar
						// stays inert.
						if(SessionManager.getInstance().getMemberLevel() == 1)
						{
							viewHolder.genderImageViewYou.setOnClickListener(new View.OnClickListener() 
							{        	
								public void onClick(View v) 
								{
									Intent intent = new Intent(mContext, ProfileExploreActivity.class);
									// A one-item list holding the tapped sender's profile URL is
									// passed as the image list. The local name shadows the
									// adapter's own list field inside this listener.
									ArrayList<String> list = new ArrayList<String>();
									list.add(model.getSenderProfileUrl());
									intent.putStringArrayListExtra("image_url", list);
		
									intent.putExtra("viewType", 2);
									intent.putExtra("topId", mTopId);
									intent.putExtra("messageId", model.getMessageId());
									intent.putExtra("messageKey", model.getMessageKey());
									intent.putExtra("type", iMessageType);
									// The room id, message id and key, message type and owner
									// value travel with the intent. The "messageOwnder" key is
									// spelled as the profile screen reads it.
									intent.putExtra("messageOwnder", model.getMessageOwnder());
	
									mContext.startActivity(intent);
								}
							});    
						}
					}
				}
			}
		}

	    // The same view instance is returned, whether it was inflated or reused, with only the
	    // branch chosen above made visible.
	    return view;
    }	
}
