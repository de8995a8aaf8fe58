/*
 * Supplies ViewPager pages that each show one member's profile from a list of MessageProfileModel
 * and let the user act on that member. instantiateItem builds a ProfilePageRow and binds it with
 * setLayout. The row's click listeners send requests through the Set…Api classes using the
 * session's token and credentials. Each callback writes the outcome into the same model object,
 * and onFinish repaints the matching button from it. The adapter fields mIsFrist, mIsAnim, mIsAds
 * and mIsBookmarkChange are shared by every page, so their values depend on the order in which
 * pages are created and bound. SessionManager counters read during binding decide whether a friend
 * request is sent or replaced by a notice dialog.
 */
package com.jalribex.achat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ImageDetailViewActivity;
import com.jalribex.achat.activity.message.InboxSendActivity;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetAchatBlockApi;
import com.jalribex.achat.api.SetFriendBookmarkApi;
import com.jalribex.achat.api.SetFriendBookmarkCancelApi;
import com.jalribex.achat.api.SetFriendRequestApi;
import com.jalribex.achat.api.SetFriendRequestCancelApi;
import com.jalribex.achat.api.SetMemberLikeCancelApi;
import com.jalribex.achat.api.SetMemberReportCancelApi;
import com.jalribex.achat.api.SetMessageBadApi;
import com.jalribex.achat.api.SetMessageLikeApi;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.MessageProfileModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.Util;
import com.jalribex.achat.util.ViewUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.jalribex.achat.view.CustomTextView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pages are plain views: instantiateItem returns the page view itself, and isViewFromObject
 * compares by identity, so no separate key object exists.
 */
public class ProfileAdapter extends PagerAdapter {

    /**
     * mContext and mActivity are the same object passed to the constructor; mActivity is kept
     * typed so pages can call overridePendingTransition and setResult.
     */
    private Context          mContext;
    private Activity         mActivity;
    /**
     * The list reference is stored as given, so additions through addItem also show up in the
     * caller's list.
     */
    private List<MessageProfileModel> mItems;
    /**
     * Holds only the most recently instantiated page; earlier pages stay reachable through the
     * ViewPager, not through this field.
     */
    private ProfilePageRow mProfilePageRow;
    /**
     * Flipped once by instantiateItem, so only the first page ever created plays the open
     * animation.
     */
    private boolean mIsAnim = false;
    /**
     * Adapter-wide and cleared by the first setLayout call, so only the first bound page hides its
     * swipe layout; every later page keeps the layout's inflated visibility.
     */
    private boolean mIsFrist = true;


    /**
     * Adapter-wide, so the first successful bookmark or unbookmark on any page sets the activity
     * result, and later successes skip it.
     */
    private Boolean mIsBookmarkChange = false;

    /**
     * Computed during setLayout and read later when a friend button is clicked. The value seen at
     * click time is whatever the most recent binding left here, including a value carried over
     * from a binding that did not assign it.
     */
    private boolean mIsAds = false;

    /**
     * The Activity serves both as the Context for views, dialogs and API calls and as the Activity
     * for transitions and results.
     */
    public ProfileAdapter(Activity context, List<MessageProfileModel> items) {
        super();
        mContext = context;
        mActivity = context;
        mItems = items;
    }

    /**
     * One profile page. The constructor resolves the views once; setLayout fills them from a model
     * and wires the listeners. Each request method reads mProfileModel and updates both the model
     * and the views when its call finishes.
     */
    private class ProfilePageRow extends FrameLayout {

        private MessageProfileModel mProfileModel;
        private ImageView mBtnBookmark;


        private FrameLayout        mTopLayout;
        private FrameLayout        mBottomLayout;

        private LinearLayout       mBtnSendLayout;
        private LinearLayout       mBtnLikeLayout;
        private LinearLayout       mBtnReportLayout;
        private LinearLayout       mBtnFriendLayout;
        private LinearLayout       mBtnLeaveLayout;


        private LinearLayout       mSwipeLayout;
        private LinearLayout       mAdContainerLayout;

        private CustomTextView     mInfoLabel;
        private CustomTextView     mBtnSendLabel;
        private CustomTextView     mBtnLikeLabel;
        private CustomTextView     mBtnFriendLabel;
        private CustomTextView     mBtnReportLabel;
        private CustomTextView     mBtnLeaveLabel;
        private CustomTextView     mFriendCntLabel;
        private CustomTextView     mLikeCntLabel;
        private CustomTextView     mNicknameLabel;

        private ImageView          mProfileBgImageview;
        private ImageView          mSendImageview;
        private ImageView          mLikeImageview;
        private ImageView          mReportImageview;
        private ImageView          mFriendImageview;
        private ImageView          mFriendIcoImageview;
        private ImageView          mLikeIcoImageview;

        private CircleImageView    mProfileImageview;

        /**
         * Inflates R.layout.item_profile into this FrameLayout and looks up every view through
         * ViewUtil.resizeView, which returns the view that is cast and stored here.
         */
        public ProfilePageRow(Context context) {
            super(context);
            View.inflate(mContext, R.layout.item_profile, this);

            mTopLayout = (FrameLayout) ViewUtil.resizeView(this, R.id.top_layout);
            mBottomLayout = (FrameLayout) ViewUtil.resizeView(this, R.id.bottom_layout);


            mBtnSendLayout = (LinearLayout) ViewUtil.resizeView(this, R.id.btn_send_layout);
            mBtnLikeLayout = (LinearLayout) ViewUtil.resizeView(this, R.id.btn_like_layout);
            mBtnReportLayout = (LinearLayout) ViewUtil.resizeView(this, R.id.btn_report_layout);
            mBtnFriendLayout = (LinearLayout) ViewUtil.resizeView(this, R.id.btn_friend_layout);
            mBtnLeaveLayout = (LinearLayout) ViewUtil.resizeView(this, R.id.btn_leave_layout);


            mSwipeLayout = (LinearLayout) ViewUtil.resizeView(this, R.id.swipe_layout);

            mInfoLabel = (CustomTextView) ViewUtil.resizeView(this, R.id.info_label);
            mBtnSendLabel = (CustomTextView) ViewUtil.resizeView(this, R.id.btn_send_label);
            mBtnLikeLabel = (CustomTextView) ViewUtil.resizeView(this, R.id.btn_like_label);
            mBtnFriendLabel = (CustomTextView) ViewUtil.resizeView(this, R.id.btn_friend_label);
            mBtnReportLabel = (CustomTextView) ViewUtil.resizeView(this, R.id.btn_report_label);
            mBtnLeaveLabel = (CustomTextView) ViewUtil.resizeView(this, R.id.btn_leave_label);
            mFriendCntLabel = (CustomTextView) ViewUtil.resizeView(this, R.id.friend_cnt_label);
            mLikeCntLabel = (CustomTextView) ViewUtil.resizeView(this, R.id.like_cnt_label);
            mNicknameLabel = (CustomTextView) ViewUtil.resizeView(this, R.id.nickname_label);

            mProfileBgImageview = (ImageView) ViewUtil.resizeView(this, R.id.profile_bg_imageview);
            mReportImageview = (ImageView) ViewUtil.resizeView(this, R.id.report_imageview);
            mSendImageview = (ImageView) ViewUtil.resizeView(this, R.id.send_imageview);
            mLikeImageview = (ImageView) ViewUtil.resizeView(this, R.id.like_imageview);
            mFriendImageview = (ImageView) ViewUtil.resizeView(this, R.id.friend_imageview);

            mProfileImageview = (CircleImageView) ViewUtil.resizeView(this, R.id.profile_imageview);

            mBtnBookmark = (ImageView) ViewUtil.resizeView(this, R.id.btn_bookmark);

            // These ids are passed to ViewUtil.resizeView only for that call's effect on them; the
            // returned views are not kept.
            ViewUtil.resizeView(this, R.id.info_layout);
            ViewUtil.resizeView(this, R.id.info_bottom_layout);
            ViewUtil.resizeView(this, R.id.bottom_btn_layout);
            ViewUtil.resizeView(this, R.id.ad_layout);

            mFriendIcoImageview = (ImageView) ViewUtil.resizeView(this, R.id.friend_ico_imageview);
            mLikeIcoImageview = (ImageView) ViewUtil.resizeView(this, R.id.like_ico_imageview);

            ViewUtil.resizeView(this, R.id.leave_imageview);
        }

        /**
         * Must be called after the constructor and before the page is shown. It stores the model,
         * writes its values into the labels and selection states, works out which buttons are
         * visible, and installs every click listener. The listeners capture this same model
         * object.
         */
        public void setLayout(MessageProfileModel model) {

            // The request callbacks read and update mProfileModel. The click listeners switch on
            // the captured model, which is the same object, so a state change from one request
            // steers the next click on that button.
            mProfileModel = model;

            if(model.getIsMessage() == 1){
                model.getMessageId();
            }

            // The mIsFrist flag is shared across the adapter, so this branch runs only for the
            // first page bound since the adapter was created.
            if(mIsFrist){
                mIsFrist = false;
                mSwipeLayout.setVisibility(View.GONE);
            }


            ImageUtil.displayImageLoad(model.getProfileUrl(), mProfileImageview);
            // Opens the image viewer with a one-element list holding the profile URL and a start
            // position of 0.
            mProfileImageview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = 0;

                    final ArrayList<String> listReviewImageTmp = new ArrayList<String>();
                    listReviewImageTmp.add(model.getProfileUrl());

                    Log.d("profile_Image>>> ",String.valueOf(listReviewImageTmp));

                    Intent intent = new Intent(mContext, ImageDetailViewActivity.class);
                    intent.putStringArrayListExtra("image_url", listReviewImageTmp);
                    intent.putExtra("position", position);

                    mContext.startActivity(intent);
                }
            });


            // A non-empty city is shown as is. Otherwise the nation code is matched against the
            // country of every available Locale and shown as that locale's display country. If
            // nothing matches, the location part of the label stays empty.
            String nation = "";
            if(!model.getCity().equals("")){
                nation = model.getCity();
            } else {
                // Only the UI language is read from the current configuration; it is used to pick
                // the Korea override below.
                Locale locSetting = getResources().getConfiguration().locale;
                Locale[] locales = Locale.getAvailableLocales();

                // The loop does not break, so the last matching locale wins. The match uses
                // equals, so the nation code must have the same case as Locale.getCountry(), for
                // example "KR".
                for (int i = 0; i < locales.length; i++) {
                    if(model.getNation().equals(locales[i].getCountry())){
                        // When the nation is "kr" in any case and the UI language is English, the
                        // fixed text "Korea" replaces the display country. For example, nation
                        // "KR" with an "en" locale shows "Korea".
                        if (model.getNation().equalsIgnoreCase("kr") && locSetting.getLanguage().equalsIgnoreCase("en"))
                            nation = "Korea";
                        else
                            nation = locales[i].getDisplayCountry();
                    }
                }
            }
            String strGender = "";
            // Only "M" maps to the man string; any other value, including an empty one, shows the
            // woman string.
            if(model.getGender().equals("M")){
                strGender = getResources().getString(R.string.setup_gender_man);
            } else {
                strGender = getResources().getString(R.string.setup_gender_woman);
            }
            // Produces a label such as "Korea / <gender string> / <birthday>", with the parts
            // separated by " / ". The two counts are turned into text by string concatenation.
            mInfoLabel.setText(nation +" / "+ strGender +" / "+ model.getBirthday());
            mFriendCntLabel.setText(model.getFriendCnt() + "");
            mLikeCntLabel.setText(model.getLikeCnt() + "");
            mNicknameLabel.setText(model.getNickname());


            // Only the values 0 and 1 are handled here and in the two switches below. Any other
            // value leaves the label and selection state as they were inflated.
            switch (model.getIsLike()) {
                case 0:
                    mBtnLikeLabel.setText(getResources().getString(R.string.profile_str_0005));
                    mLikeImageview.setSelected(false);
                    break;
                case 1:
                    mBtnLikeLabel.setText(getResources().getString(R.string.profile_str_0006));
                    mLikeImageview.setSelected(true);
                    break;
            }

            switch (model.getIsBad()) {
                case 0:
                    mBtnReportLabel.setText(getResources().getString(R.string.profile_str_0003));
                    mReportImageview.setSelected(false);
                    break;
                case 1:
                    mBtnReportLabel.setText(getResources().getString(R.string.profile_str_0004));
                    mReportImageview.setSelected(true);
                    break;
            }

            switch (model.getIsRequest()) {
                case 0:
                    mBtnFriendLabel.setText(getResources().getString(R.string.profile_str_0007));
                    mFriendImageview.setSelected(false);
                    break;
                case 1:
                    mBtnFriendLabel.setText(getResources().getString(R.string.profile_str_0008));
                    mFriendImageview.setSelected(true);
                    break;
            }

            // A friend sees the bookmark toggle instead of the friend-request button, with its
            // selection reflecting getIsBookmark() == 1. A non-friend gets the opposite.
            if (model.getIsFriend() == 1) {
                mBtnFriendLayout.setVisibility(View.GONE);
                mBtnBookmark.setVisibility(View.VISIBLE);
                mBtnBookmark.setSelected(model.getIsBookmark() == 1);
            } else {
                mBtnFriendLayout.setVisibility(View.VISIBLE);
                mBtnBookmark.setVisibility(View.GONE);
            }

            // The checks that follow only ever hide views. Because they run after the friend check
            // above, an empty nickname, your own profile, or view type 3 each override the VISIBLE
            // that check may have set.
            if(model.getNickname().equals("")){
                mBtnFriendLayout.setVisibility(View.GONE);
            }

            if (model.getIsMe() == 1) {
                mBtnReportLayout.setVisibility(View.GONE);
                mBtnFriendLayout.setVisibility(View.GONE);
            }

            // View type 2 shows the leave button only when getMessageOwnder() is 1 and the profile
            // is not your own. View type 3 hides the leave, report and friend buttons. For every
            // other view type the leave button keeps its inflated visibility.
            switch (model.getViewType()) {
                case 2:
                    switch (model.getMessageOwnder()) {
                        case 0:
                            mBtnLeaveLayout.setVisibility(View.GONE);
                            break;
                        case 1:
                            if (model.getIsMe() == 1) {
                                mBtnLeaveLayout.setVisibility(View.GONE);
                            } else {
                                mBtnLeaveLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                    break;
                case 3:
                    mBtnLeaveLayout.setVisibility(View.GONE);
                    mBtnReportLayout.setVisibility(View.GONE);
                    mBtnFriendLayout.setVisibility(View.GONE);
                    break;
            }

            // The selection is flipped before the request is sent, and neither callback changes it
            // back. The pre-click state picks between cancelling and adding the bookmark.
            mBtnBookmark.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.isSelected()){
                        v.setSelected(!v.isSelected());
                        requestFriendBookMarkCancel(mProfileModel.getTargetId());
                    } else {
                        v.setSelected(!v.isSelected());
                        requestFriendBookMark(mProfileModel.getTargetId());
                    }
                }
            });


            // A member not yet reported (isBad 0) is reported only after the user confirms in a
            // dialog. An existing report (isBad 1) is cancelled at once, with no confirmation.
            mBtnReportLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (model.getIsBad()) {
                        case 0:

                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.alert_message_0015)
                                    .setMessage(R.string.alert_message_0024)
                                    .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestMessageBad();
                                        }
                                    })
                                    .setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
                                        // The negative button does nothing, which simply dismisses
                                        // the dialog.
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();

                            break;
                        case 1:
                            requestMessageBadCancel();
                            break;
                    }
                }
            });

            // Opens the message composer for this member with the extras "targetId", "name" and a
            // viewType of 4, then plays a right-to-left slide transition.
            mBtnSendLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, InboxSendActivity.class);
                    intent.putExtra("targetId", model.getTargetId());
                    intent.putExtra("name", model.getNickname());
                    intent.putExtra("viewType", 4);
                    mContext.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            // The current like state picks the request: 0 likes the member, 1 cancels the like.
            // Other values do nothing.
            mBtnLikeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (model.getIsLike()) {
                        case 0:
                            requestMessageLike();
                            break;
                        case 1:
                            requestMessageLikeCancel();
                            break;
                    }
                }
            });

            // while mIsAds is set, a friend request shows a notice dialog instead
            if(Util.isBoolean(Constants.ADS_IS_PROFILE)) {
                // Runs only when the profile-ads flag is on. With the icon flag off, mIsAds is
                // cleared. With the profile-ads flag itself off, the whole block is skipped and
                // mIsAds keeps its previous value.
                if(Util.isBoolean(Constants.ADS_IS_PROFILE_ICON)) {
                    // When a force threshold is set, nothing is enabled until the stance count
                    // reaches it. Below the threshold mIsAds is cleared.
                    if(Constants.ADS_FORCE_PROFILE_CNT > 0) {
                        if (SessionManager.getInstance().getProfileStanceCount() >= Constants.ADS_FORCE_PROFILE_CNT) {
                            if(Constants.ADS_PROFILE_EACH_CNT > 0) {
                                // Counts positions after the threshold and checks whether they
                                // fall on the repeat interval. For example, with a threshold of 3
                                // and an interval of 2, a stance count of 7 gives (7 - 3) % 2 = 0,
                                // so the click-count check runs. A count of 6 gives 1, so mIsAds
                                // keeps its previous value.
                                int i = (SessionManager.getInstance().getProfileStanceCount() - Constants.ADS_FORCE_PROFILE_CNT) % Constants.ADS_PROFILE_EACH_CNT;
                                if(i == 0) {
                                    // mIsAds is set only while the stored ad click count is below
                                    // Constants.ADS_PROFILE_CNT; once it reaches that limit,
                                    // mIsAds is cleared.
                                    if(SessionManager.getInstance().getProfileAdClickCount() < Constants.ADS_PROFILE_CNT){
                                        mIsAds = true;
                                    } else {
                                        mIsAds = false;
                                    }
                                }
                            } else {
                                // With no repeat interval set, every binding at or above the
                                // threshold applies the click-count limit directly.
                                if(SessionManager.getInstance().getProfileAdClickCount() < Constants.ADS_PROFILE_CNT){
                                    mIsAds = true;
                                } else {
                                    mIsAds = false;
                                }
                            }
                        } else {
                            mIsAds = false;
                        }
                    } else {
                        // With no threshold, the same interval rule applies from a stance count of
                        // 0. With a threshold of 0, the modulo is simply the stance count modulo
                        // the interval.
                        if(Constants.ADS_PROFILE_EACH_CNT > 0) {
                            int i = (SessionManager.getInstance().getProfileStanceCount() - Constants.ADS_FORCE_PROFILE_CNT) % Constants.ADS_PROFILE_EACH_CNT;
                            if(i == 0) {
                                if(SessionManager.getInstance().getProfileAdClickCount() < Constants.ADS_PROFILE_CNT){
                                    mIsAds = true;
                                } else {
                                    mIsAds = false;
                                }
                            }
                        } else {
                            if(SessionManager.getInstance().getProfileAdClickCount() < Constants.ADS_PROFILE_CNT){
                                mIsAds = true;
                            } else {
                                mIsAds = false;
                            }
                        }
                    }
                } else {
                    mIsAds = false;
                }
            }

            // The mIsAds value read here is the adapter's value at click time, not necessarily the
            // value computed when this page was bound.
            mBtnFriendLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (model.getIsRequest()) {
                        case 0:
                            // While mIsAds is set, clicking the friend button only shows the
                            // notice dialog and sends no request.
                            if(mIsAds) {

                                final DefaultDialog dialog = new DefaultDialog(mContext);
                                dialog.setMessage(getResources().getString(R.string.alert_message_0067));
                                dialog.show();

                            } else {
                                requestFriendRequest();
                            }
                            break;
                        case 1:
                            // A pending request (isRequest 1) is cancelled without confirmation,
                            // and the ads check does not apply to it.
                            requestFriendRequestCancel();
                            break;
                    }
                }
            });

            // Asks for confirmation, then blocks the member using the target, top, message id and
            // message type from the captured model.
            mBtnLeaveLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.alert_message_0015)
                            .setMessage(R.string.alert_message_0006)
                            .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    requestUserBlock(model.getTargetId(), model.getTopId(), model.getMessageId(), model.getMessageType());
                                }
                            })
                            .setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            });
        }

        /**
         * Slides the top layout down from one own-height above its position and the bottom layout
         * up from one own-height below it, both over 500 ms. setFillAfter keeps the final position
         * after the animation ends.
         */
        private void onAnimationOpen() {
            TranslateAnimation animationTop = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
            animationTop.setFillAfter(true);
            animationTop.setDuration(500);

            TranslateAnimation animationBottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
            animationBottom.setFillAfter(true);
            animationBottom.setDuration(500);

            mTopLayout.startAnimation(animationTop);
            mBottomLayout.startAnimation(animationBottom);
        }

        /**
         * The reverse of onAnimationOpen, over 300 ms. It moves the top layout up and the bottom
         * layout down by their own heights, and fillAfter leaves them off their laid-out
         * positions.
         */
        private void onAnimationClose() {
            TranslateAnimation animationTop = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
            animationTop.setFillAfter(true);
            animationTop.setDuration(300);

            TranslateAnimation animationButtom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
            animationButtom.setFillAfter(true);
            animationButtom.setDuration(300);


            mTopLayout.startAnimation(animationTop);
            mBottomLayout.startAnimation(animationButtom);
        }

        /**
         * Sends the block request with the session user, the stored password and the four ids,
         * each converted to a string. A failure shows the generic error dialog.
         */
        private void requestUserBlock(int targetId, int topId, int messageId, int msgType) {

            SetAchatBlockApi api = new SetAchatBlockApi(mContext);
            api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
            api.addParam("userId", SessionManager.getInstance().getUserId());
            api.addParam("passwd", SessionManager.getInstance().getUserPw());
            api.addParam("targetId", targetId + "");
            api.addParam("topId", topId + "");
            api.addParam("messageId", messageId + "");
            api.addParam("type", msgType + "");
            api.request(new Request.RequestHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Object result, Exception e) {

                    if (e != null) {
                        final DefaultDialog dialog = new DefaultDialog(mContext);
                        dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                        dialog.show();
                    }
                }

                @Override
                public void onFinish() {

                    mBtnLeaveLabel.setText(getResources().getString(R.string.profile_str_0002));
                }
            });
        }


        /**
         * Likes the member. The model is marked liked only when the call returns no exception and
         * a non-null result. onFinish then updates the label, the count and the icon based on that
         * model state.
         */
        private void requestMessageLike() {

            SetMessageLikeApi api = new SetMessageLikeApi(mContext);
            api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
            api.addParam("userId", SessionManager.getInstance().getUserId());
            api.addParam("passwd", SessionManager.getInstance().getUserPw());
            api.addParam("targetId", mProfileModel.getTargetId() + "");
            api.request(new Request.RequestHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Object result, Exception e) {

                    if (e == null) {

                        if (result != null) {
                            mProfileModel.setIsLike(1);
                        }
                    } else {
                        final DefaultDialog dialog = new DefaultDialog(mContext);
                        dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                        dialog.show();
                    }
                }

                // The like count is raised here on the client only, by one, rather than being read
                // back from the result. For example, a count of 4 becomes 5.
                @Override
                public void onFinish() {

                    if (mProfileModel.getIsLike() == 1) {
                        mBtnLikeLabel.setText(getResources().getString(R.string.profile_str_0006));
                        mProfileModel.setLikeCnt(mProfileModel.getLikeCnt() + 1);
                        mLikeCntLabel.setText(mProfileModel.getLikeCnt() + "");
                        mLikeImageview.setSelected(true);
                    }
                }
            });
        }

        /**
         * Removes the like. It follows the same success rule as requestMessageLike, but clears
         * isLike to 0.
         */
        private void requestMessageLikeCancel() {

            SetMemberLikeCancelApi api = new SetMemberLikeCancelApi(mContext);
            api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
            api.addParam("userId", SessionManager.getInstance().getUserId());
            api.addParam("passwd", SessionManager.getInstance().getUserPw());
            api.addParam("targetId", mProfileModel.getTargetId() + "");
            api.request(new Request.RequestHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Object result, Exception e) {

                    if (e == null) {

                        if (result != null) {
                            mProfileModel.setIsLike(0);
                        }
                    } else {
                        final DefaultDialog dialog = new DefaultDialog(mContext);
                        dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                        dialog.show();
                    }
                }

                @Override
                public void onFinish() {

                    if (mProfileModel.getIsLike() == 0) {

                        mBtnLikeLabel.setText(getResources().getString(R.string.profile_str_0005));
                        // The count never drops below zero, so a model count of 0 stays at 0 while
                        // the label and icon still switch to the unliked state.
                        if(mProfileModel.getLikeCnt() > 0) {
                            mProfileModel.setLikeCnt(mProfileModel.getLikeCnt() - 1);
                        }
                        mLikeCntLabel.setText(mProfileModel.getLikeCnt() + "");
                        mLikeImageview.setSelected(false);
                    }
                }
            });
        }

        /**
         * Sends a friend request. Success is marked by isRequest 1, and onFinish repaints the
         * friend button from that value.
         */
        private void requestFriendRequest() {

            SetFriendRequestApi api = new SetFriendRequestApi(mContext);
            api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
            api.addParam("userId", SessionManager.getInstance().getUserId());
            api.addParam("passwd", SessionManager.getInstance().getUserPw());
            api.addParam("targetId", mProfileModel.getTargetId() + "");
            api.request(new Request.RequestHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Object result, Exception e) {

                    if (e == null) {

                        if (result != null) {
                            mProfileModel.setIsRequest(1);
                            // Each successful friend request raises the stored stance count by
                            // one. setLayout reads that count when deciding mIsAds for pages bound
                            // afterwards.
                            SessionManager.getInstance().setProfileStanceCount(SessionManager.getInstance().getProfileStanceCount() + 1);
                        }
                    } else {
                        final DefaultDialog dialog = new DefaultDialog(mContext);
                        dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                        dialog.show();
                    }
                }

                @Override
                public void onFinish() {

                    if (mProfileModel.getIsRequest() == 1) {

                        mBtnFriendLabel.setText(getResources().getString(R.string.profile_str_0008));
                        mFriendImageview.setSelected(true);
                    }
                }
            });
        }

        /**
         * Cancels a pending friend request. isRequest is reset to 0 only on success, and onFinish
         * repaints the button only when that reset happened.
         */
        private void requestFriendRequestCancel() {

            SetFriendRequestCancelApi api = new SetFriendRequestCancelApi(mContext);
            api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
            api.addParam("userId", SessionManager.getInstance().getUserId());
            api.addParam("passwd", SessionManager.getInstance().getUserPw());
            api.addParam("targetId", mProfileModel.getTargetId() + "");
            api.request(new Request.RequestHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Object result, Exception e) {

                    if (e == null) {

                        if (result != null) {
                            mProfileModel.setIsRequest(0);
                        }
                    } else {
                        final DefaultDialog dialog = new DefaultDialog(mContext);
                        dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                        dialog.show();
                    }
                }

                @Override
                public void onFinish() {

                    if (mProfileModel.getIsRequest() == 0) {

                        mBtnFriendLabel.setText(getResources().getString(R.string.profile_str_0007));
                        mFriendImageview.setSelected(false);
                    }
                }
            });
        }

        /**
         * Reports the member after the confirmation dialog. On success isBad becomes 1, and
         * onFinish switches the label and icon and raises the local bad count by one.
         */
        private void requestMessageBad() {

            SetMessageBadApi api = new SetMessageBadApi(mContext);
            api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
            api.addParam("userId", SessionManager.getInstance().getUserId());
            api.addParam("passwd", SessionManager.getInstance().getUserPw());
            api.addParam("targetId", mProfileModel.getTargetId() + "");
            api.request(new Request.RequestHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Object result, Exception e) {

                    if (e == null) {

                        if (result != null) {
                            mProfileModel.setIsBad(1);
                        }
                    } else {
                        final DefaultDialog dialog = new DefaultDialog(mContext);
                        dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                        dialog.show();
                    }
                }

                @Override
                public void onFinish() {

                    if (mProfileModel.getIsBad() == 1) {

                        mBtnReportLabel.setText(getResources().getString(R.string.profile_str_0004));
                        mProfileModel.setBadCnt(mProfileModel.getBadCnt() + 1);
                        mReportImageview.setSelected(true);
                    }
                }
            });
        }

        /**
         * Cancels a report. On success isBad returns to 0, and onFinish restores the label and
         * icon, lowers the local bad count by one and shows a short toast.
         */
        private void requestMessageBadCancel() {

            SetMemberReportCancelApi api = new SetMemberReportCancelApi(mContext);
            api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
            api.addParam("userId", SessionManager.getInstance().getUserId());
            api.addParam("passwd", SessionManager.getInstance().getUserPw());
            api.addParam("targetId", mProfileModel.getTargetId() + "");
            api.request(new Request.RequestHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Object result, Exception e) {

                    if (e == null) {

                        if (result != null) {
                            mProfileModel.setIsBad(0);
                        }
                    } else {
                        final DefaultDialog dialog = new DefaultDialog(mContext);
                        dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                        dialog.show();
                    }
                }

                @Override
                public void onFinish() {

                    if (mProfileModel.getIsBad() == 0) {

                        mBtnReportLabel.setText(getResources().getString(R.string.profile_str_0003));
                        mProfileModel.setBadCnt(mProfileModel.getBadCnt() - 1);
                        mReportImageview.setSelected(false);

                        Toast.makeText(mContext, getResources().getString(R.string.alert_message_0025), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Bookmarks a friend. The toggle's selection was already flipped by the click listener, so
         * only the activity result depends on this call.
         */
        private void requestFriendBookMark(final int targetId){

            SetFriendBookmarkApi api = new SetFriendBookmarkApi(mContext);
            api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
            api.addParam("userId", SessionManager.getInstance().getUserId());
            api.addParam("passwd", SessionManager.getInstance().getUserPw());
            api.addParam("targetId", targetId+"");
            api.request(new Request.RequestHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Object result, Exception e) {
                    // Only the first successful bookmark change across all pages calls
                    // setResult(RESULT_OK). After that, mIsBookmarkChange stays true and the call
                    // is skipped.
                    if (e == null) {
                        if (!mIsBookmarkChange) {
                            mIsBookmarkChange = true;

                            mActivity.setResult(Activity.RESULT_OK);
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }

        /**
         * Removes a friend's bookmark. It sets the activity result the same way as
         * requestFriendBookMark.
         */
        private void requestFriendBookMarkCancel(final int targetId){

            SetFriendBookmarkCancelApi api = new SetFriendBookmarkCancelApi(mContext);
            api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
            api.addParam("userId", SessionManager.getInstance().getUserId());
            api.addParam("passwd", SessionManager.getInstance().getUserPw());
            api.addParam("targetId", targetId+"");
            api.request(new Request.RequestHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Object result, Exception e) {
                    if (e == null) {
                        if (!mIsBookmarkChange) {
                            mIsBookmarkChange = true;

                            mActivity.setResult(Activity.RESULT_OK);
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Appends to the shared list and calls notifyDataSetChanged so the ViewPager learns the new
     * page count from getCount.
     */
    public void addItem(MessageProfileModel model) {
        mItems.add(model);
        notifyDataSetChanged();
    }

    public void onClose() {
    }

    /**
     * A null list is treated as empty, so the ViewPager shows no pages.
     */
    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Builds a new page for every call; a page view is never reused. The page is bound and added
     * at child index 0. Only the first page created across the adapter's life plays the open
     * animation.
     */
    @Override
    public Object instantiateItem(View container, int position) {

        mProfilePageRow = new ProfilePageRow(mContext);
        mProfilePageRow.setLayout(mItems.get(position));
        ((ViewPager) container).addView(mProfilePageRow, 0);
        if(!mIsAnim) {
            mIsAnim = true;
            mProfilePageRow.onAnimationOpen();
        }

        return mProfilePageRow;
    }

    /**
     * Removes only the page view. mProfilePageRow may still refer to it if it was the last one
     * created.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView((View) object);
    }

    /**
     * instantiateItem returns the page view itself, so identity is the correct test here.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private NativeAd nativeAd;
}
