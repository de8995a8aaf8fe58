/*
 * Shows another member's profile as a sliding overlay and lets the user like, report,
 * friend-request, bookmark or leave from it. onCreate reads the ids passed in the Intent, starts
 * the profile request and slides the top and bottom panels in; when the request finishes with a
 * model, onDisplay fills the views and chooses which buttons are visible. Each button handler
 * looks at a 0/1 flag on mProfileModel and calls the matching request method. That method sends
 * the session credentials, flips the flag on success, and then updates the label, icon and count.
 * mProfileModel is the single shared state: every handler and onDisplay read it, and the request
 * callbacks write it.
 */
package com.jalribex.achat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalribex.achat.R;
import com.jalribex.achat.api.GetMessageProfileApi;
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
import com.jalribex.achat.view.CustomTextView;

import java.util.ArrayList;
import java.util.Locale;

public class ProfileActivity extends ActionBarActivity {
    /**
     * Stays null until requestProfileInfo receives a model, so the like, report and friend
     * handlers return early if it is still null. After that it is the only record of the like,
     * report, request and bookmark flags, and the request callbacks change it in place.
     */
    private MessageProfileModel mProfileModel;

    private FrameLayout mTopLayout;
    private FrameLayout mBottomLayout;
    private ImageView mFriendImageview;
    private ImageView mLikeImageview;
    private ImageView mReportImageview;

    private LinearLayout mBtnLikeLayout;
    private LinearLayout mBtnReportLayout;
    private LinearLayout mBtnFriendLayout;
    private LinearLayout mBtnLeaveLayout;

    private ImageButton mBtnBookmark;

    private CustomTextView mInfoLabel;
    private CustomTextView mFriendCntLabel;
    private CustomTextView mLikeCntLabel;
    private CustomTextView mAchatCntLabel;
    private CustomTextView mReportCntLabel;

    private CustomTextView mBtnFriendLabel;
    private CustomTextView mBtnLikeLabel;
    private CustomTextView mBtnReportLabel;
    private CustomTextView mBtnLeaveLabel;

    private CustomTextView mNicknameLabel;

    /**
     * These are copied from Intent extras in onCreate, and a missing int extra becomes 0.
     * mViewType chooses the button layout at the end of onDisplay. mTopId, mMessageId and
     * mMessageType are sent only by requestUserBlock. mTargerId is sent only by
     * requestProfileInfo; the other requests use the target id from the loaded model.
     */
    private int mViewType;
    private int mTopId;
    private int mMessageId;
    private int mTargerId;
    private int mMessageType;
    private int mMessageOwnder;
    /**
     * Filled from the "messageKey" extra and null when that extra is absent.
     */
    private String mMessageKey;

    /**
     * Becomes true after the first successful bookmark or un-bookmark response, so
     * setResult(RESULT_OK) is called at most once no matter how many times the bookmark is
     * toggled.
     */
    private Boolean isBookmarkChange = false;

    /**
     * The views are looked up before requestProfileInfo is called, because its callbacks and
     * onDisplay write into them. The panels slide in right away while the data is still loading;
     * they are filled only when the request finishes with a model.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_profile);
        super.actionBarButtonViewSetting(ActionBarActivity.ACTION_BAR_TYPE.ACTION_BAR_PIC, "");
        super.setTextFiled(getString(R.string.photo));

        // If an extra is missing its default is sent as is, so requestProfileInfo sends "0" as
        // messageId and targetId when neither extra was supplied.
        mViewType = getIntent().getIntExtra("viewType", 0);
        mTopId = getIntent().getIntExtra("topId", 0);
        mMessageId = getIntent().getIntExtra("messageId", 0);
        mTargerId = getIntent().getIntExtra("targetId",0);
        mMessageKey = getIntent().getStringExtra("messageKey");
        mMessageType = getIntent().getIntExtra("type", 0);
        mMessageOwnder = getIntent().getIntExtra("messageOwnder", 0);

        mTopLayout = (FrameLayout) findViewById(R.id.top_layout);
        mBottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
        mBtnLikeLayout = (LinearLayout) findViewById(R.id.btn_like_layout);
        mBtnReportLayout = (LinearLayout) findViewById(R.id.btn_report_layout);
        mBtnFriendLayout = (LinearLayout) findViewById(R.id.btn_friend_layout);
        mBtnLeaveLayout = (LinearLayout) findViewById(R.id.btn_leave_layout);

        mInfoLabel = (CustomTextView) findViewById(R.id.info_label);
        mBtnLikeLabel = (CustomTextView) findViewById(R.id.btn_like_label);
        mBtnFriendLabel = (CustomTextView) findViewById(R.id.btn_friend_label);
        mBtnReportLabel = (CustomTextView) findViewById(R.id.btn_report_label);
        mBtnLeaveLabel = (CustomTextView) findViewById(R.id.btn_leave_label);
        mFriendCntLabel = (CustomTextView) findViewById(R.id.friend_cnt_label);
        mLikeCntLabel = (CustomTextView) findViewById(R.id.like_cnt_label);
        mAchatCntLabel = (CustomTextView) findViewById(R.id.achat_cnt_label);
        mReportCntLabel = (CustomTextView) findViewById(R.id.report_cnt_label);
        mNicknameLabel = (CustomTextView) findViewById(R.id.nickname_label);

        mReportImageview = (ImageView) findViewById(R.id.report_imageview);
        mLikeImageview = (ImageView) findViewById(R.id.like_imageview);
        mFriendImageview = (ImageView) findViewById(R.id.friend_imageview);
        mBtnBookmark = (ImageButton) findViewById(R.id.btn_bookmark);


        requestProfileInfo();
        onAnimationOpen();

    }
    /**
     * Needs mProfileModel to be non-null. It is called only from requestProfileInfo's onFinish
     * after that check. A retried request calls it again, which sets every label and visibility
     * again and re-attaches the image click listener.
     */
    private void onDisplay(){
        String age = "";
        String city = "";

        ImageUtil.displayImageLoad(mProfileModel.getProfileUrl(), (ImageView) findViewById(R.id.profile_imageview));

        // The tap passes the profile URL to ImageDetailViewActivity as a one-element list with
        // position 0, so the detail screen opens on that single image.
        findViewById(R.id.profile_imageview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(mProfileModel.getProfileUrl());

                Intent intent = new Intent(ProfileActivity.this,ImageDetailViewActivity.class);
                intent.putStringArrayListExtra("image_url", list);
                intent.putExtra("position",0);

                startActivity(intent);
            }
        });

        // Only the age values 10, 20 and 30 add a suffix. For example, an age of 20 gives " / "
        // plus intro_str_0009. Any other value leaves age empty, so the info label then ends with
        // the gender.
        if (mProfileModel.getAge() == 10) {
            age = " / " + getResources().getString(R.string.intro_str_0008);

        } else if (mProfileModel.getAge() == 20) {
            age = " / " + getResources().getString(R.string.intro_str_0009);
        } else if (mProfileModel.getAge() == 30) {
            age = " / " + getResources().getString(R.string.intro_str_0010);
        }

        // getCity() must not return null, because equals is called on it. An empty city sends the
        // code to the locale search below.
        if(!mProfileModel.getCity().equals("")){
            city = mProfileModel.getCity();
        } else {
            // no city given: show the country name of the member's nation code
            Locale resLocale = getResources().getConfiguration().locale;
            Locale[] locales = Locale.getAvailableLocales();

            // The nation is compared case-sensitively with Locale.getCountry(). The loop has no
            // break, so every matching locale overwrites city and the last match in
            // getAvailableLocales order wins. If nothing matches, city stays empty and the label
            // begins with " / ".
            for( int i=0; i < locales.length; i++ ) {
                Locale locale = locales[i];
                String iso3code = locale.getCountry();
                if( mProfileModel.getNation().equals(iso3code) ){
                    // Example: nation "KR" while the app's resources use language "en" gives the
                    // fixed text "Korea" instead of the locale's display name. Every other match
                    // uses getDisplayCountry().
                    if( mProfileModel.getNation().equalsIgnoreCase("kr") && resLocale.getLanguage().equalsIgnoreCase("en") ){
                        city = "Korea";
                    }else{
                        city = locale.getDisplayCountry();
                    }
                }
            }
        }

        // Example: city "Busan", gender "M" and age 30 give "Busan / " plus setup_gender_man plus
        // " / " plus intro_str_0010. Any gender other than exactly "M", including an empty string,
        // shows setup_gender_woman.
        mInfoLabel.setText(city
                + " / "
                + (mProfileModel.getGender().equals("M") ? getResources()
                .getString(R.string.setup_gender_man) : getResources()
                .getString(R.string.setup_gender_woman))
                + age);

        // Appending "" turns each int into text. Passing a bare int to setText would be read as a
        // string resource id.
        mFriendCntLabel.setText(mProfileModel.getFriendCnt() + "");
        mLikeCntLabel.setText(mProfileModel.getLikeCnt() + "");
        mAchatCntLabel.setText(mProfileModel.getMessageCnt() + "");
        mReportCntLabel.setText(mProfileModel.getBadCnt() + "");


        mNicknameLabel.setText(mProfileModel.getNickname());

        // These switches handle only 0 and 1. Any other flag value leaves the label and the
        // selected state as the layout defined them.
        switch (mProfileModel.getIsLike()) {
            case 0:
                mBtnLikeLabel.setText(getResources().getString(R.string.profile_str_0005));
                mLikeImageview.setSelected(false);
                break;

            case 1:
                mBtnLikeLabel.setText(getResources().getString(R.string.profile_str_0006));
                mLikeImageview.setSelected(true);
                break;
        }

        switch (mProfileModel.getIsBad()) {
            case 0:
                mBtnReportLabel.setText(getResources().getString(R.string.profile_str_0003));
                mReportImageview.setSelected(false);
                break;

            case 1:
                mBtnReportLabel.setText(getResources().getString(R.string.profile_str_0004));
                mReportImageview.setSelected(true);
                break;
        }

        switch (mProfileModel.getIsRequest()) {
            case 0:
                mBtnFriendLabel.setText(getResources().getString(R.string.profile_str_0007));
                mFriendImageview.setSelected(false);
                break;

            case 1:
                mBtnFriendLabel.setText(getResources().getString(R.string.profile_str_0008));
                mFriendImageview.setSelected(true);
                break;
        }
        // Friends get the bookmark button, with its selected state taken from the isBookmark flag,
        // in place of the friend-request button. Non-friends get the request button and no
        // bookmark button.
        if(mProfileModel.getIsFriend()==1){
            mBtnFriendLayout.setVisibility(View.GONE);
            mBtnBookmark.setVisibility(View.VISIBLE);
            mBtnBookmark.setSelected(mProfileModel.getIsBookmark() == 1);
        }else{
            mBtnFriendLayout.setVisibility(View.VISIBLE);
            mBtnBookmark.setVisibility(View.GONE);
        }
        // This runs after the friend check, so an empty nickname hides the request button even for
        // a non-friend.
        if(mProfileModel.getNickname().equals("")){
            mBtnFriendLayout.setVisibility(View.GONE);
        }

        // Your own profile never shows report or friend buttons. The steps after this one only
        // hide more, so nothing later shows them again.
        if(mProfileModel.getIsMe()==1){
            mBtnReportLayout.setVisibility(View.GONE);
            mBtnFriendLayout.setVisibility(View.GONE);
        }

        // The view-type step runs last, so its hiding overrides the steps above. Type 1 and any
        // value not listed, including the default 0, keep the leave button as the layout defines
        // it.
        switch(mViewType){
            case 1:
                break;
            case 2:
                // the leave button depends on the message owner flag
                switch(mMessageOwnder){
                    // An owner value other than 0 or 1 leaves the leave button's visibility
                    // unchanged.
                    case 0:
                        mBtnLeaveLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        mBtnLeaveLayout.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case 3:
                mBtnLeaveLayout.setVisibility(View.GONE);
                mBtnReportLayout.setVisibility(View.GONE);
                mBtnFriendLayout.setVisibility(View.GONE);
                break;
        }

    }


    /**
     * The top panel starts one full height of its own above its place and the bottom panel one
     * height below, and both slide to offset 0 over 500 ms. Horizontal movement is 0 in absolute
     * pixels.
     */
    private void onAnimationOpen(){
        TranslateAnimation animation1 = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        // Without fill-after, each view would jump back to its starting transform when the
        // animation ended.
        animation1.setFillAfter(true);
        animation1.setDuration(500);

        TranslateAnimation animation2 = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation2.setFillAfter(true);
        animation2.setDuration(500);

        mTopLayout.startAnimation(animation1);
        mBottomLayout.startAnimation(animation2);
    }

    /**
     * This reverses the opening slide: top goes up by its own height and bottom goes down by its
     * own height. It runs faster, at 300 ms.
     */
    private void onAnimationClose(){
        TranslateAnimation animation1 = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        animation1.setFillAfter(true);
        // This 300 ms matches the delay in onBackPressed and onClose, so finish() runs just as the
        // panels leave the screen.
        animation1.setDuration(300);

        TranslateAnimation animation2 = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        animation2.setFillAfter(true);
        animation2.setDuration(300);

        mTopLayout.startAnimation(animation1);
        mBottomLayout.startAnimation(animation2);
    }

    /**
     * super.onBackPressed() is not called. Closing is done by the delayed finish() below, so the
     * slide-out animation can play first.
     */
    @Override
    public void onBackPressed() {
        onAnimationClose();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                // Passing 0, 0 turns off the window transition, so the slide-out above is the only
                // closing animation the user sees.
                overridePendingTransition(0, 0);
            }
        }, 300);    }

    /**
     * The button's selected state, not the model's isBookmark flag, decides whether to bookmark or
     * cancel. Example: a selected button becomes unselected and calls requestFriendBookMarkCancel.
     */
    public void onBookmark(View v) {
        if(v.isSelected()){
            // The selection flips before the request is sent. The bookmark callbacks never change
            // it, so it stays flipped whatever the server answers.
            v.setSelected(!v.isSelected());
            requestFriendBookMarkCancel(mProfileModel.getTargetId());
        }else{
            v.setSelected(!v.isSelected());
            requestFriendBookMark(mProfileModel.getTargetId());
        }
    }

    /**
     * Closes the same way as onBackPressed: slide out, wait 300 ms, then finish without a window
     * transition.
     */
    public void onClose(View v) {
        onAnimationClose();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        }, 300);
    }

    /**
     * Reporting (flag 0) asks for confirmation first and sends requestMessageBad only on the
     * positive button. Cancelling a report (flag 1) is sent at once, with no dialog.
     */
    public void onBtnReportClick(View v) {
        if (mProfileModel == null) return;
        switch (mProfileModel.getIsBad()) {
            case 0:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_message_0015)
                        .setMessage(R.string.alert_message_0024)
                        .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestMessageBad();

                            }
                        }).setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {

                    // The negative button only lets the dialog dismiss, so nothing is sent.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

                break;

            case 1:
                requestMessageBadCancel();
                break;

        }
    }

    /**
     * A flag of 0 sends a like and 1 sends a cancel. Because the flag changes only after a
     * successful response, a second tap before the response arrives sends the same request again.
     */
    public void onBtnLikeClick(View v) {
        if (mProfileModel == null) return;

        switch (mProfileModel.getIsLike()) {
            case 0:
                requestMessageLike();
                break;
            case 1:
                requestMessageLikeCancel();
                break;
        }

    }

    /**
     * Follows the same 0/1 pattern as likes, using the isRequest flag.
     */
    public void onBtnFriendClick(View v) {
        if (mProfileModel == null) return;
        switch (mProfileModel.getIsRequest()) {
            case 0:
                requestFriendRequest();
                break;

            case 1:
                requestFriendRequestCancel();
                break;
        }

    }

    /**
     * Unlike the other handlers, this one does not check mProfileModel. Block uses only the ids
     * taken from the Intent, so it can be sent before the profile loads.
     */
    public void onBtnLeaveClick(View v) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_message_0015)
                .setMessage(R.string.alert_message_0006)
                .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestUserBlock();

                    }
                }).setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }
    /**
     * Sends the top, message and type ids from the Intent, not the profile's target id. It uses
     * the header name "accessToken", while every other request here uses "Accesstoken".
     */
    private void requestUserBlock() {
        SetAchatBlockApi api = new SetAchatBlockApi(this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("topId", mTopId+"");
        api.addParam("messageId", mMessageId+"");
        api.addParam("type", mMessageType+"");

        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object resultObj, Exception error) {
                if (error != null) {
                    DefaultDialog dialog = new DefaultDialog(ProfileActivity.this);
                    dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                    dialog.show();
                }
            }

            @Override
            public void onFinish() {
                showLoadingDialog(false);
                // This is set in onFinish without checking the result, so the leave label changes
                // to profile_str_0002 even after the error dialog.
                mBtnLeaveLabel.setText(getResources().getString(R.string.profile_str_0002));
            }
        });
    }

    /**
     * onResult sets isLike to 1 only when there is no error and the result is not null. onFinish
     * then updates the UI only if the flag is 1, so a failed request leaves the label, icon and
     * count as they were.
     */
    private void requestMessageLike() {
        SetMessageLikeApi api = new SetMessageLikeApi(this);
        api.addHeader("Accesstoken",SessionManager.getInstance().getMemberToken() );
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("targetId", mProfileModel.getTargetId()+"");
        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object resultObj, Exception error) {
                if (error == null) {
                    if (resultObj != null) {
                        mProfileModel.setIsLike(1);
                    }

                } else {
                    DefaultDialog dialog = new DefaultDialog(ProfileActivity.this);
                    dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                    dialog.show();
                }
            }

            @Override
            public void onFinish() {
                showLoadingDialog(false);

                // Example: with likeCnt 4, a successful like sets it to 5 and shows "5". The count
                // is changed only here on the client, not reloaded from the server.
                if(mProfileModel.getIsLike() == 1) {
                    mBtnLikeLabel.setText(getResources().getString(R.string.profile_str_0006));
                    mProfileModel.setLikeCnt(mProfileModel.getLikeCnt() + 1);
                    mLikeCntLabel.setText(mProfileModel.getLikeCnt() + "");
                    mLikeImageview.setSelected(true);
                }
            }
        });
    }

    /**
     * Mirrors requestMessageLike, but uses the member-like cancel API and sets the flag back to 0.
     */
    private void requestMessageLikeCancel() {
        SetMemberLikeCancelApi api = new SetMemberLikeCancelApi(this);
        api.addHeader("Accesstoken",SessionManager.getInstance().getMemberToken() );
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("targetId", mProfileModel.getTargetId()+"");
        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object resultObj, Exception error) {
                if (error == null) {
                    if (resultObj != null) {
                        mProfileModel.setIsLike(0);
                    }
                } else {
                    DefaultDialog dialog = new DefaultDialog(ProfileActivity.this);
                    dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                    dialog.show();
                }
            }

            @Override
            public void onFinish() {
                showLoadingDialog(false);

                if(mProfileModel.getIsLike() == 0) {
                    mBtnLikeLabel.setText(getResources().getString(R.string.profile_str_0005));
                    // Example: likeCnt 5 becomes 4, and the label shows "4" once isLike has been
                    // set back to 0.
                    mProfileModel.setLikeCnt(mProfileModel.getLikeCnt() -1);
                    mLikeCntLabel.setText(mProfileModel.getLikeCnt() + "");
                    mLikeImageview.setSelected(false);
                }
            }
        });
    }

    /**
     * Same flag pattern as likes. No count changes, because the profile shows no counter for
     * requests.
     */
    private void requestFriendRequest() {
        SetFriendRequestApi api = new SetFriendRequestApi(this);
        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("targetId", mProfileModel.getTargetId()+"");
        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object resultObj, Exception error) {
                if (error == null) {
                    if (resultObj != null) {
                        mProfileModel.setIsRequest(1);
                    }
                } else {
                    DefaultDialog dialog = new DefaultDialog(ProfileActivity.this);
                    dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                    dialog.show();
                }
            }

            @Override
            public void onFinish() {
                showLoadingDialog(false);

                if(mProfileModel.getIsRequest() == 1) {
                    mBtnFriendLabel.setText(getResources().getString(R.string.profile_str_0008));
                    mFriendImageview.setSelected(true);
                }
            }
        });
    }

    /**
     * A successful cancel sets isRequest to 0. onFinish then restores the request label and
     * unselects the icon.
     */
    private void requestFriendRequestCancel() {
        SetFriendRequestCancelApi api = new SetFriendRequestCancelApi(this);
        api.addHeader("Accesstoken",SessionManager.getInstance().getMemberToken() );
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("targetId", mProfileModel.getTargetId()+"");
        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object resultObj, Exception error) {
                if (error == null) {
                    if (resultObj != null) {
                        mProfileModel.setIsRequest(0);
                    }
                } else {
                    DefaultDialog dialog = new DefaultDialog(ProfileActivity.this);
                    dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                    dialog.show();
                }
            }

            @Override
            public void onFinish() {
                showLoadingDialog(false);

                if(mProfileModel.getIsRequest() == 0) {
                    mBtnFriendLabel.setText(getResources().getString(R.string.profile_str_0007));
                    mFriendImageview.setSelected(false);
                }
            }
        });
    }

    /**
     * Called only after the confirmation dialog. On success isBad becomes 1 and badCnt goes up by
     * one, for example 2 to 3, shown in the report count label.
     */
    private void requestMessageBad() {
        SetMessageBadApi api = new SetMessageBadApi(this);
        api.addHeader("Accesstoken",SessionManager.getInstance().getMemberToken() );
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("targetId", mProfileModel.getTargetId()+"");
        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object resultObj, Exception error) {
                if (error == null) {
                    if (resultObj != null) {
                        mProfileModel.setIsBad(1);
                    }
                } else {
                    DefaultDialog dialog = new DefaultDialog(ProfileActivity.this);
                    dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                    dialog.show();
                }
            }

            @Override
            public void onFinish() {
                showLoadingDialog(false);

                if(mProfileModel.getIsBad() == 1) {
                    mBtnReportLabel.setText(getResources().getString(R.string.profile_str_0004));
                    mProfileModel.setBadCnt(mProfileModel.getBadCnt()+1);
                    mReportCntLabel.setText(mProfileModel.getBadCnt() + "");
                    mReportImageview.setSelected(true);
                }
            }
        });
    }

    /**
     * Cancels through the member-report cancel API. On success isBad becomes 0 and badCnt goes
     * down by one.
     */
    private void requestMessageBadCancel() {
        SetMemberReportCancelApi api = new SetMemberReportCancelApi(this);
        api.addHeader("Accesstoken",SessionManager.getInstance().getMemberToken() );
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("targetId", mProfileModel.getTargetId()+"");
        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object resultObj, Exception error) {
                if (error == null) {
                    if (resultObj != null) {
                        mProfileModel.setIsBad(0);
                    }
                } else {
                    DefaultDialog dialog = new DefaultDialog(ProfileActivity.this);
                    dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                    dialog.show();
                }
            }

            @Override
            public void onFinish() {
                showLoadingDialog(false);

                if(mProfileModel.getIsBad() == 0) {
                    mBtnReportLabel.setText(getResources().getString(R.string.profile_str_0003));
                    mProfileModel.setBadCnt(mProfileModel.getBadCnt()-1);
                    mReportCntLabel.setText(mProfileModel.getBadCnt() + "");
                    mReportImageview.setSelected(false);
                    // A toast appears only for a successful report cancel. None of the other
                    // successful actions show a message.
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.alert_message_0025), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * No loading dialog is shown here, while the panels are already sliding in. onFinish calls
     * onDisplay only when onResult stored a model.
     */
    private void requestProfileInfo() {
        GetMessageProfileApi api = new GetMessageProfileApi(this);
        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("messageId", mMessageId + "");
        api.addParam("targetId", mTargerId + "");

        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Object resultObj, Exception error) {
                if (error == null) {
                    // Without an error, resultObj is cast straight to MessageProfileModel. If it
                    // were null, mProfileModel would stay null and nothing would be displayed.
                    mProfileModel = (MessageProfileModel) resultObj;
                }else{
                    if(resultObj != null){
                        // With an error, a non-null resultObj is read as an int result code. Only
                        // codes 100, 102, 112 and 113 show alert_message_0009; any other code
                        // fails with no dialog.
                        int resultCode = (int)resultObj;
                        if (resultCode == 100 || resultCode == 102 || resultCode == 112 || resultCode == 113) {
                            DefaultDialog dialog = new DefaultDialog(ProfileActivity.this);
                            dialog.setMessage(getResources().getString(R.string.alert_message_0009));
                            dialog.show();
                        }
                    }else{
                        // With no result code, only an error whose message is exactly
                        // "java.net.SocketTimeoutException" gets a dialog. Its click starts the
                        // whole request again, and a later success calls onDisplay once more.
                        if ("java.net.SocketTimeoutException".equals(error.getMessage())) {
                            DefaultDialog dialog = new DefaultDialog(ProfileActivity.this);
                            dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                            dialog.setOnClickListener(new DefaultDialog.ClickListener() {

                                @Override
                                public void onClick() {
                                    requestProfileInfo();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // nothing to show when the profile could not be loaded
                if (mProfileModel != null) {
                    onDisplay();
                }
            }
        });
    }

    /**
     * On success it reports RESULT_OK to the calling activity. It does not change the model's
     * isBookmark flag, because the button's selected state already reflects the toggle.
     */
    private void requestFriendBookMark(int t_id) {
        SetFriendBookmarkApi api = new SetFriendBookmarkApi(this);
        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("targetId", t_id + "");

        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Object resultObj, Exception error) {
                if (error == null) {
                    // `== false` unboxes the Boolean field. The check means later toggles don't
                    // call setResult again.
                    if (isBookmarkChange == false) {
                        isBookmarkChange = true;
                        setResult(RESULT_OK);
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Mirrors requestFriendBookMark with the cancel API. It shares isBookmarkChange, so a bookmark
     * followed by a cancel still produces a single RESULT_OK.
     */
    private void requestFriendBookMarkCancel(int t_id) {
        SetFriendBookmarkCancelApi api = new SetFriendBookmarkCancelApi(this);
        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("targetId", t_id + "");

        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Object resultObj, Exception error) {
                if (error == null) {
                    if (isBookmarkChange == false) {
                        isBookmarkChange = true;
                        setResult(RESULT_OK);
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * These lifecycle overrides only forward to the superclass. No request or handler is cancelled
     * here, and the delayed finish() posted by onClose or onBackPressed is not removed.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
