/*
 * Shows a preview of the sender of a chat message and gates the step into that chat behind either
 * a native ad or a countdown. onCreate reads the message extras and checks the ad constants
 * against the session counters to decide whether an ad must be clicked first. When no ad is
 * required it starts the countdown; either way it loads the ad and requests the sender profile,
 * whose result fills the screen in onDisplay. mIsAds, the countdown flag isThreadState and mTimer
 * are shared between the click handler, the ad callbacks and the timer ticks. The stance button
 * only opens the chat once both the ad gate and the countdown are cleared.
 */
package com.jalribex.achat.activity.achat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;
import com.jalribex.achat.activity.ImageDetailViewActivity;
import com.jalribex.achat.ad.AudienceNetworkAdNative;
import com.jalribex.achat.api.GetMessageProfileApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.MessageProfileModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.Util;
import com.jalribex.achat.util.ViewUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.Locale;

public class AChatStanceActivity extends ActionBarActivity implements View.OnClickListener {

    private CircleImageView mProfileImageview;

    private TextView mUserInfoLabel;
    private TextView mStanceLabel;

    private ImageView mStanceBtn;
    private TextView mStanceBtnText;
    private ImageView mTimerHelpBtn;

    private LinearLayout mAdContainerLayout;

    private MessageProfileModel mProfileModel;

    /**
     * True while the stance button demands an ad click. The delayed ad-click callback clears it,
     * and while it is set the button only shows a prompt dialog.
     */
    private boolean mIsAds = false;
    /**
     * Set together with mIsAds and never cleared here, so it records that this visit was gated by
     * an ad. It decides the "isAds" extra and whether the stance count advances on an ad click.
     */
    private boolean mIsEachAds = false;
    private int mMessageId = 0;
    private int mMessageType = 0;
    private String mGroupId = "0";
    /**
     * Seconds left on the countdown. onTimerDisplay shows the value and then decrements it, so it
     * reaches -1 before the countdown stops.
     */
    private int mTimer = 0;

    /**
     * Number of retries already made after ad load errors. It is never reset, so the cap holds for
     * the whole life of the screen.
     */
    private int adLoadCount = 0;

    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_achat_stance);

        super.actionBarButtonViewSetting(ACTION_BAR_TYPE.ACTION_BAR_DETAIL, "");
        
        ViewUtil.setRate(this);
        mMessageId = getIntent().getIntExtra("messageId", 0);
        mMessageType = getIntent().getIntExtra("messageType", 0);
        // Passed on unchanged to the detail screen. It becomes null when the extra is absent,
        // replacing the "0" default.
        mGroupId = getIntent().getStringExtra("groupId");

        mProfileImageview = (CircleImageView) ViewUtil.resizeView(this, R.id.profile_imageview);
        mUserInfoLabel = (TextView) ViewUtil.resizeView(this, R.id.user_info_label);
        mStanceLabel = (TextView) ViewUtil.resizeView(this, R.id.stance_label);
        mStanceBtn = (ImageView) ViewUtil.resizeView(this, R.id.stance_btn);
        mStanceBtnText = (TextView) ViewUtil.resizeView(this, R.id.stance_btn_text);

        mTimerHelpBtn = (ImageView) ViewUtil.resizeView(this, R.id.timer_help_btn);
        mAdContainerLayout = (LinearLayout) findViewById(R.id.ad_container_layout);

        mStanceBtn.setOnClickListener(this);
        mTimerHelpBtn.setOnClickListener(this);

        // 팝업 광고 버튼 이미지 처리.
        ViewUtil.resizeView(this, R.id.stance_btn_layout);

        // Ad gating: mIsAds starts false and only the branches below set it. With
        // ADS_FORCE_CHAT_CNT above zero nothing is required until the stance count reaches it.
        // After that, with ADS_CHAT_EACH_CNT above zero, an ad is required on every EACH_CNT-th
        // visit, as long as the ad click count stays under ADS_CHAT_CNT.
        if (Util.isBoolean(Constants.ADS_IS_CHAT)) {
            if (Util.isBoolean(Constants.ADS_IS_CHAT_ICON)) {
                if (Constants.ADS_FORCE_CHAT_CNT > 0) {
                    if (SessionManager.getInstance().getAchatStanceCount() >= Constants.ADS_FORCE_CHAT_CNT) {
                        // 강제 광고.
                        if (Constants.ADS_CHAT_EACH_CNT > 0) {
                            // Visits are counted from the threshold. For example, with a threshold
                            // of 3 and an interval of 2, stance counts 3, 5 and 7 give 0, 2 and 4
                            // and need an ad, while 4 and 6 give 1 and 3 and leave mIsAds false.
                            int count = SessionManager.getInstance().getAchatStanceCount() - Constants.ADS_FORCE_CHAT_CNT;

                            if (count % Constants.ADS_CHAT_EACH_CNT == 0) {
                                if (SessionManager.getInstance().getAchatAdClickCount() < Constants.ADS_CHAT_CNT) {
                                    mIsAds = true;
                                    mIsEachAds = true;
                                } else {
                                    mIsAds = false;
                                }
                            }

                        } else {
                            if (SessionManager.getInstance().getAchatAdClickCount() < Constants.ADS_CHAT_CNT) {
                                mIsAds = true;
                                mIsEachAds = true;
                            } else {
                                mIsAds = false;
                            }
                        }
                    } else {
                        mIsAds = false;
                    }
                } else {
                    // Without a positive threshold the interval counts from the stance count minus
                    // that threshold. With a threshold of 0 and an interval of 3, ads are required
                    // at counts 0, 3 and 6.
                    if (Constants.ADS_CHAT_EACH_CNT > 0) {
                        int count = SessionManager.getInstance().getAchatStanceCount() - Constants.ADS_FORCE_CHAT_CNT;

                        if (count % Constants.ADS_CHAT_EACH_CNT == 0) {
                            if (SessionManager.getInstance().getAchatAdClickCount() < Constants.ADS_CHAT_CNT) {
                                mIsAds = true;
                                mIsEachAds = true;
                            } else {
                                mIsAds = false;
                            }
                        }

                    } else {
                        if (SessionManager.getInstance().getAchatAdClickCount() < Constants.ADS_CHAT_CNT) {
                            mIsAds = true;
                            mIsEachAds = true;
                        } else {
                            mIsAds = false;
                        }
                    }
                }
            } else {
                mIsAds = false;
            }

            if (mIsAds) {
                mStanceBtn.setImageResource(R.drawable.pressed_achat_ads_question);
            } else {
                mStanceBtn.setImageResource(R.drawable.pressed_achat_stance_next);
            }

            // The countdown only runs when no ad is required. The circle image with the seconds
            // text replaces the button art until onTimerDisplay restores it.
            if (Constants.ADS_CHAT_SECOND > 0) {
                if (!mIsAds) {
                    mTimer = Constants.ADS_CHAT_SECOND;
                    mStanceBtnText.setText(mTimer + "");
                    mStanceBtn.setImageResource(R.drawable.circle_b);
                    onStartThread();
                }
            }
            // The ad is loaded whenever chat ads are on, even when no click is required; in that
            // case clicking it only shortens the countdown.
            loadAds();
        }

        // Requested regardless of the ad settings; the labels stay unset until a successful result
        // reaches onDisplay.
        requestProfileInfo();
    }

    private void loadAds() {
        onAdLoaderAudienceNetwork();
    }

    private void onAdLoaderAudienceNetwork() {
        // Renders one native ad into the container. Each call builds a new loader, so every retry
        // and every reload after a click places a fresh ad.
        AudienceNetworkAdNative adNative = new AudienceNetworkAdNative(this, mAdContainerLayout, "YOUR_PLACEMENT_ID", 1);
        adNative.setAudienceNetworkAdListener(new AudienceNetworkAdNative.AudienceNetworkAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // loadAds runs before the increment, so errors retry at counts 0 and 1 and stop at
                // 2, giving at most two retries. Reloads after clicks are not counted.
                if (adLoadCount <= 1) {
                    loadAds();
                    adLoadCount++;
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                // The gate is lifted one second after the click rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When an ad was required, clearing mIsAds lets the next button press open
                        // the chat. The click count moves toward ADS_CHAT_CNT, and the stance
                        // count moves the interval forward.
                        if (mIsAds) {
                            mIsAds = false;
                            mStanceBtn.setImageResource(R.drawable.pressed_achat_stance_next);

                            SessionManager.getInstance().setAchatAdClickCount(SessionManager.getInstance().getAchatAdClickCount() + 1);

                            if (mIsEachAds) {
                                SessionManager.getInstance().setAchatStanceCount(SessionManager.getInstance().getAchatStanceCount() + 1);
                            }
                        } else {
                            // When the countdown was running instead, setting mTimer to 0 makes
                            // the next tick show 0 and the tick after that end the countdown.
                            if (Constants.ADS_CHAT_SECOND > 0) {
                                mTimer = 0;
                            }
                        }
                    }
                }, 1000);

                // A new ad replaces the clicked one so that another click stays possible.
                loadAds();
            }
        });
        adNative.show();
    }
    /**
     * 화면 이미지 처리.
     */
    private void onDisplay() {
        // Fills the screen from mProfileModel, so it must only run after the profile request
        // succeeded. The profile image opens a full-size viewer with a one-item URL list.
        setTextFiled(mProfileModel.getNickname());

        final ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(mProfileModel.getProfileUrl());

        mProfileImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AChatStanceActivity.this, ImageDetailViewActivity.class);
                intent.putStringArrayListExtra("image_url", imageUrls);
                startActivity(intent);
            }
        });

        ImageUtil.displayImageLoad(mProfileModel.getProfileUrl(), mProfileImageview);

        String cityString = "";

        // An empty city falls back to the display name of the country whose code equals the
        // profile's nation exactly; that name is in the device's default language.
        if (!mProfileModel.getCity().equals("")) {
            cityString = mProfileModel.getCity();
        } else {
            Locale currentLocale = getResources().getConfiguration().locale;
            Locale locale[] = Locale.getAvailableLocales();

            String country = "";

            // The loop does not stop at a match, so the last matching locale wins. With no match
            // the label starts with " / ".
            for (int i = 0; i < locale.length; i++) {
                if (mProfileModel.getNation().equals(locale[i].getCountry())) {
                    country = locale[i].getDisplayCountry();

                    // The English override only applies inside a match, so the nation must already
                    // equal a locale's country code for it to take effect.
                    if (mProfileModel.getNation().equalsIgnoreCase("kr") && currentLocale.getLanguage().equalsIgnoreCase("en")) {
                        country = "Korea";
                    }
                }
            }

            cityString = country;
        }

        // The label reads place / gender / birthday, and any gender other than "M" is shown as
        // woman.
        mUserInfoLabel.setText(cityString + " / " +
                (mProfileModel.getGender().equals("M") ? getResources().getString(R.string.setup_gender_man) :
                        getResources().getString(R.string.setup_gender_woman)) + " / " + mProfileModel.getBirthday());

        // Message type 1 selects one wording and every other type the other, both with the
        // nickname filled in.
        if (mMessageType == 1) {
            mStanceLabel.setText(String.format(getResources().getString(R.string.achat_str_0039), mProfileModel.getNickname()));
        } else {
            mStanceLabel.setText(String.format(getResources().getString(R.string.achat_str_0040), mProfileModel.getNickname()));
        }
    }

    /**
     * 초기호출.
     */
    private void requestProfileInfo() {
        // Sends the session credentials and the message id with an empty targetId.
        GetMessageProfileApi api = new GetMessageProfileApi(this);
        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("messageId", mMessageId + "");
        api.addParam("targetId", "");

        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Object object, Exception e) {

                // A null exception means the object is the parsed profile. Otherwise a non-null
                // object is an Integer result code.
                if (e == null) {
                    mProfileModel = (MessageProfileModel) object;
                    onDisplay();
                } else if (object != null) {
                    int nResult = (Integer) object;

                    // Only these result codes show the notice; other codes leave the screen
                    // unfilled without feedback.
                    if (nResult == 100 || nResult == 102 || nResult == 112 || nResult == 113) {

                        // Skips the dialog when the activity is already finishing, since a dialog
                        // needs a live window.
                        if (isFinishing()) {
                            return;
                        }

                        new AlertDialog.Builder(AChatStanceActivity.this)
                                .setMessage(getResources().getString(R.string.alert_message_0009))
                                .show();
                    }
                } else if (e != null && e.getMessage().equals("java.net.SocketTimeoutException")) {

                    if (isFinishing()) {
                        return;
                    }

                    // A timeout shows a non-cancelable dialog whose only button sends the same
                    // request again, so it cannot be dismissed without retrying.
                    new AlertDialog.Builder(AChatStanceActivity.this)
                            .setCancelable(false)
                            .setMessage(getResources().getString(R.string.alert_message_0008))
                            .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    requestProfileInfo();
                                }
                            }).show();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stance_btn:
                // While an ad is required, the button only shows a prompt and never navigates.
                if (mIsAds) {
                    DefaultDialog dialog = new DefaultDialog(this);
                    dialog.setMessage(getResources().getString(R.string.alert_message_0064));
                    dialog.show();
                } else {

                    // Presses during the countdown are ignored; the flag clears when
                    // onTimerDisplay stops the thread.
                    if (isThreadState) {
                        return;
                    }

                    Intent intent = new Intent(this, AChatDetailActivity.class);
                    intent.putExtra("messageId", mMessageId);
                    intent.putExtra("messageType", mMessageType);
                    intent.putExtra("groupId", mGroupId);
                    // "isAds" is 0 when this visit was ad-gated and 1 otherwise.
                    if (mIsEachAds) {
                        intent.putExtra("isAds", 0);
                    } else {
                        intent.putExtra("isAds", 1);
                    }
                    intent.putExtra("isJoin", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // Finishing replaces this screen with the chat, so pressing back in the chat
                    // does not return here.
                    finish();
                }
                break;
            case R.id.timer_help_btn:
                DefaultDialog dialog = new DefaultDialog(this);
                dialog.setMessage(getResources().getString(R.string.alert_message_0068));
                dialog.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onExitButton(View view) {
        super.onExitButton(view);
        finish();
    }

    /**
     * Created while the activity is constructed on the main thread, so the runnables posted by the
     * background thread run onTimerDisplay on the UI thread.
     */
    private Handler handler = new Handler();
    private final int mThreadSleep = 1000;
    private Thread thread;
    /**
     * True from onStartThread until onStopThread. It both keeps the tick loop running and blocks
     * the stance button.
     */
    private boolean isThreadState = false;

    /**
     * Shows the current value and then decrements it. With ADS_CHAT_SECOND at 5 the ticks show 5,
     * 4, 3, 2, 1 and 0, and the seventh tick, about six seconds after start, stops the thread and
     * restores the next-button art.
     */
    private void onTimerDisplay() {
        if (mTimer >= 0) {
            mStanceBtnText.setText(mTimer + "");
            mTimer--;
        } else {
            onStopThread();
            mStanceBtnText.setText("");
            mStanceBtn.setImageResource(R.drawable.pressed_achat_stance_next);
        }
    }

    private void onStartThread() {
        // Interrupts any earlier countdown thread so two loops never tick the same timer.
        if ((thread != null) && (thread.isAlive())) {
            thread.interrupt();
            thread = null;
        }

        isThreadState = true;
        thread = new backThread();
        thread.start();
    }

    private void onStopThread() {
        isThreadState = false;

        // Interrupting wakes the sleep early. The exception is swallowed, and the loop exits
        // because the flag is already false.
        if ((thread != null) && (thread.isAlive())) {
            thread.interrupt();
            thread = null;
        }
    }

    private class backThread extends Thread {
        public void run() {
            // Posts a tick immediately and then sleeps, so the first tick comes right after start
            // and each later one about a second apart.
            while (isThreadState) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTimerDisplay();
                    }
                });

                try {
                    Thread.sleep(mThreadSleep);
                } catch (Exception ex) {
                }
            }
        }
    }
}
