/*
 * Walks the user through three stacked panels: a rotating tip image, a grid of eleven topic
 * options, and a receive panel tinted in the chosen option's colour. Picking an option fetches
 * preview text from the server and, when configured, starts a countdown: a background thread posts
 * one tick per second to a main-thread handler. The receive button forwards the write type, the
 * mapped option id and an ad flag to WriteActivity, then finishes. Counters kept in SessionManager
 * decide which tip image shows and whether a native ad must be clicked before moving on. When no
 * position is stored, a location overlay asks for a GPS fix, reverse-geocodes it in Korean and US
 * locales and posts the result to the server.
 */
package com.jalribex.achat.activity.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;
import com.jalribex.achat.ad.AudienceNetworkAdNative;
import com.jalribex.achat.api.GetMessageResultApi;
import com.jalribex.achat.api.GetMessageSendVaildApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetMemberLocationApi;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.GPSTracker;
import com.jalribex.achat.util.Util;
import com.jalribex.achat.util.ViewUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteTopicActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * The three panels. They are stacked in one layout and shown by onDisplay.
     */
    private enum VIEW_TYPE {
        VIEW_GUIDE,
        VIEW_OPTION,
        VIEW_RECEIVE
    }

    /**
     * Set only by onDisplay. onExit reads it: from VIEW_RECEIVE, back returns to the options; from
     * any other panel, back finishes the activity.
     */
    private VIEW_TYPE mViewType;

    private FrameLayout mOptionLayout;

    private LinearLayout mGuideLayout;
    private LinearLayout mReceiveLayout;
    private LinearLayout mLocationGuideLayout;
    private LinearLayout mAdContainerLayout;

    private ImageView mReceiveImageview;
    private ImageView mGuideImageview;

    private ImageView mOptionBtn01;
    private ImageView mOptionBtn02;
    private ImageView mOptionBtn03;
    private ImageView mOptionBtn04;
    private ImageView mOptionBtn05;
    private ImageView mOptionBtn06;
    private ImageView mOptionBtn07;
    private ImageView mOptionBtn08;
    private ImageView mOptionBtn09;
    private ImageView mOptionBtn10;
    private ImageView mOptionBtn11;

    private ImageView mReceiveBtn;
    private TextView mSimpleTextView;
    private TextView mOptionNameTextview;
    private TextView mReceiveTextview;
    private TextView mReceiveBtnText;

    private Button mTimerHelpBtn;

    private Button mLocationButton;
    private TextView mLocationTextView;

    private GPSTracker mGPSTracker;

    /**
     * Shared by both getLocation calls. Each successful call overwrites the same "Location" key,
     * so the string saved right after a call holds that locale's address.
     */
    private JSONObject mLocationJson = new JSONObject();

    private double mLon;
    private double mLat;

    /**
     * Indexed by option tag minus one, so tag 1 gives "#3d88f2" and tag 11 gives "#464646". The
     * eleven entries line up with the eleven option tags.
     */
    private String[] mOptionBtnColorArray = {"#3d88f2", "#3dc1ff", "#ffd739", "#a0c63a", "#249bb3", "#094db2", "#7672cc", "#fd9f3b", "#f06eaa", "#ff6b6b", "#464646"};

    /**
     * Read from the "writeType" extra, defaulting to 0, and passed on unchanged to WriteActivity.
     */
    private int mWriteType;
    /**
     * Tag of the last option button clicked, from 1 to 11. It picks the colour, the resource names
     * and the server option id.
     */
    private int mOptionId;

    private boolean mIsSimpleWirte = true;
    private boolean mIsNext = false;

    /**
     * While true, the receive button opens a dialog instead of moving on. It is cleared when the
     * ad fails or is clicked.
     */
    private boolean mIsAds = false;
    /**
     * Set together with mIsAds by the gating in onCreate and never cleared here. An ad click
     * advances the stance counter only when it is set, and it sends "isAds" as 0 instead of 1.
     */
    private boolean mIsEachAds = false;

    private NativeAd nativeAd;
    private int mLocationCount = 0;
    /**
     * Countdown seconds. An option click loads it from ADS_WRITE_SECOND and onTimerDisplay
     * decrements it. A click on an ad that was not required zeroes it, which ends the wait after
     * two more ticks.
     */
    private int mTimer = 0;

    /**
     * Retries after an ad error happen while this is 0 or 1. Trace: errors at 0 and at 1 each
     * reload and bump it, and a third error stops. That gives at most two retries.
     */
    private int adLoadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_topic);

        super.actionBarButtonViewSetting(ACTION_BAR_TYPE.ACTION_BAR_WRITE_OPTION, "");

        ViewUtil.setRate(this);

        mWriteType = getIntent().getIntExtra("writeType", 0);

        mOptionLayout = (FrameLayout) ViewUtil.resizeView(this, R.id.option_layout);
        mGuideLayout = (LinearLayout) ViewUtil.resizeView(this, R.id.guide_layout);
        mReceiveLayout = (LinearLayout) ViewUtil.resizeView(this, R.id.receive_layout);
        mLocationGuideLayout = (LinearLayout) ViewUtil.resizeView(this, R.id.location_guide_layout);
        mAdContainerLayout = (LinearLayout) ViewUtil.resizeView(this, R.id.ad_container_layout);

        mLocationButton = (Button) ViewUtil.resizeView(this, R.id.location_button);

        ViewUtil.resizeView(this, R.id.location_image);
        ViewUtil.resizeView(this, R.id.location_guide_text);

        mGuideImageview = (ImageView) ViewUtil.resizeView(this, R.id.guide_imageview);
        mReceiveImageview = (ImageView) ViewUtil.resizeView(this, R.id.receive_imageview);

        mOptionNameTextview = (TextView) ViewUtil.resizeView(this, R.id.option_name_textview);
        mReceiveTextview = (TextView) ViewUtil.resizeView(this, R.id.receive_textview);

        ViewUtil.resizeView(this, R.id.receive_btn_layout);

        mOptionBtn01 = (ImageView) ViewUtil.resizeView(this, R.id.option_btn01);
        mOptionBtn02 = (ImageView) ViewUtil.resizeView(this, R.id.option_btn02);
        mOptionBtn03 = (ImageView) ViewUtil.resizeView(this, R.id.option_btn03);
        mOptionBtn04 = (ImageView) ViewUtil.resizeView(this, R.id.option_btn04);
        mOptionBtn05 = (ImageView) ViewUtil.resizeView(this, R.id.option_btn05);
        mOptionBtn06 = (ImageView) ViewUtil.resizeView(this, R.id.option_btn06);
        mOptionBtn07 = (ImageView) ViewUtil.resizeView(this, R.id.option_btn07);
        mOptionBtn08 = (ImageView) ViewUtil.resizeView(this, R.id.option_btn08);
        mOptionBtn09 = (ImageView) ViewUtil.resizeView(this, R.id.option_btn09);
        mOptionBtn10 = (ImageView) ViewUtil.resizeView(this, R.id.option_btn10);
        mOptionBtn11 = (ImageView) ViewUtil.resizeView(this, R.id.option_btn11);

        // These tags are what onClick reads as the option id, so they must stay 1 to 11 to index
        // the colour array.
        mOptionBtn01.setTag(1);
        mOptionBtn02.setTag(2);
        mOptionBtn03.setTag(3);
        mOptionBtn04.setTag(4);
        mOptionBtn05.setTag(5);
        mOptionBtn06.setTag(6);
        mOptionBtn07.setTag(7);
        mOptionBtn08.setTag(8);
        mOptionBtn09.setTag(9);
        mOptionBtn10.setTag(10);
        mOptionBtn11.setTag(11);

        // None of the option buttons match an id tested in onClick, so all of them fall through to
        // its final branch.
        mOptionBtn01.setOnClickListener(this);
        mOptionBtn02.setOnClickListener(this);
        mOptionBtn03.setOnClickListener(this);
        mOptionBtn04.setOnClickListener(this);
        mOptionBtn05.setOnClickListener(this);
        mOptionBtn06.setOnClickListener(this);
        mOptionBtn07.setOnClickListener(this);
        mOptionBtn08.setOnClickListener(this);
        mOptionBtn09.setOnClickListener(this);
        mOptionBtn10.setOnClickListener(this);
        mOptionBtn11.setOnClickListener(this);

        mReceiveBtn = (ImageView) ViewUtil.resizeView(this, R.id.receive_btn);
        mReceiveBtnText = (TextView) ViewUtil.resizeView(this, R.id.receive_btn_text);
        mReceiveBtn.setOnClickListener(this);

        mTimerHelpBtn = (Button) ViewUtil.resizeView(this, R.id.timer_help_btn);
        mTimerHelpBtn.setOnClickListener(this);

        // The location button gets its listener later, in onGuideNext, and only when no position
        // is stored.
        ViewUtil.resizeView(this, R.id.guide_btn).setOnClickListener(this);

        // Runs asynchronously. Its result may hide the eleventh option before the user reaches the
        // grid.
        onMessageSendVaild();

        // Cycles the tip index from 1 to 12. Anything below 12 is incremented, and 12 or more
        // wraps to 1. Example: 5 becomes 6, 12 becomes 1, and a fresh 0 becomes 1.
        if (SessionManager.getInstance().getWriteGuideCount() < 12) {
            SessionManager.getInstance().setWriteGuideCount(SessionManager.getInstance().getWriteGuideCount() + 1);
        } else {
            SessionManager.getInstance().setWriteGuideCount(1);
        }

        // The "ko" language code selects the kr tip images. Every other language selects the en
        // set. An index outside 1 to 12 matches no case and leaves the image unset.
        if (JalriBexApp.getLangCode().equals("ko")) {

            switch (SessionManager.getInstance().getWriteGuideCount()) {
                case 1:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_kr01);
                    break;
                case 2:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_kr02);
                    break;
                case 3:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_kr03);
                    break;
                case 4:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_kr04);
                    break;
                case 5:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_kr05);
                    break;
                case 6:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_kr06);
                    break;
                case 7:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_kr07);
                    break;
                case 8:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_kr08);
                    break;
                case 9:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_kr09);
                    break;
                case 10:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_kr10);
                    break;
                case 11:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_kr11);
                    break;
                case 12:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_kr12);
                    break;
            }

        } else {

            switch (SessionManager.getInstance().getWriteGuideCount()) {
                case 1:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_en01);
                    break;
                case 2:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_en02);
                    break;
                case 3:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_en03);
                    break;
                case 4:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_en04);
                    break;
                case 5:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_en05);
                    break;
                case 6:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_en06);
                    break;
                case 7:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_en07);
                    break;
                case 8:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_en08);
                    break;
                case 9:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_en09);
                    break;
                case 10:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_en10);
                    break;
                case 11:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_en11);
                    break;
                case 12:
                    mGuideImageview.setBackgroundResource(R.drawable.a_tip_en12);
                    break;
            }
        }

        // The tip panel shows first. The guide button then leads to the options.
        onDisplay(VIEW_TYPE.VIEW_GUIDE);

        // Ads are considered only when both write-ad flags are true. Example: force count 3, each
        // count 2, stance count 5 gives 5 >= 3 and (5-3)%2 == 0, so an ad is required while the
        // click count is below ADS_WRITE_CNT. Stance count 4 gives remainder 1, so mIsAds keeps
        // its false default.
        if (Util.isBoolean(Constants.ADS_IS_WRITE)) {
            if (Util.isBoolean(Constants.ADS_IS_WRITE_ICON)) {

                if (Constants.ADS_FORCE_WRITE_CNT > 0) {
                    if (SessionManager.getInstance().getWriteStanceCount() >= Constants.ADS_FORCE_WRITE_CNT) {
                        if (Constants.ADS_WRITE_EACH_CNT > 0) {
                            if ((SessionManager.getInstance().getWriteStanceCount() - Constants.ADS_FORCE_WRITE_CNT) % Constants.ADS_WRITE_EACH_CNT == 0) {
                                if (SessionManager.getInstance().getWriteAdClickCount() < Constants.ADS_WRITE_CNT) {
                                    mIsAds = true;
                                    mIsEachAds = true;
                                } else {
                                    mIsAds = false;
                                }
                            }
                        } else {
                            if (SessionManager.getInstance().getWriteAdClickCount() < Constants.ADS_WRITE_CNT) {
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
                    // With no forced minimum, the modulo test uses the stance count minus zero.
                    // For example, each count 3 requires an ad at counts 0, 3, 6 and so on.
                    if (Constants.ADS_WRITE_EACH_CNT > 0) {
                        if ((SessionManager.getInstance().getWriteStanceCount() - Constants.ADS_FORCE_WRITE_CNT) % Constants.ADS_WRITE_EACH_CNT == 0) {
                            if (SessionManager.getInstance().getWriteAdClickCount() < Constants.ADS_WRITE_CNT) {
                                mIsAds = true;
                                mIsEachAds = true;
                            } else {
                                mIsAds = false;
                            }
                        }
                    } else {
                        if (SessionManager.getInstance().getWriteAdClickCount() < Constants.ADS_WRITE_CNT) {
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
                mReceiveBtn.setImageResource(R.drawable.pressed_write_ads_question_w);
            } else {
                mReceiveBtn.setImageResource(R.drawable.pressed_write_guide_next);
            }
            // Runs whenever write ads are enabled, even when none is required. A shown ad may then
            // be clicked only to cut the countdown short.
            loadAds();
        }
    }

    private void loadAds() {
        onAdLoaderAudienceNetwork();
    }

    private void onAdLoaderAudienceNetwork() {

        // Builds a native ad into the container and registers the listener before show() is
        // called.
        AudienceNetworkAdNative anan = new AudienceNetworkAdNative(WriteTopicActivity.this, mAdContainerLayout, "YOUR_PLACEMENT_ID", 1);
        anan.setAudienceNetworkAdListener(new AudienceNetworkAdNative.AudienceNetworkAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Retries are limited by adLoadCount. Once it passes 1, errors only drop the ad
                // requirement below.
                if (adLoadCount <= 1) {
                    loadAds();
                    adLoadCount++;
                }

                Log.i("\ud398\uc774\uc2a4\ubd81 \uad11\uace0 ", "\uc560\ub7ec");

                // An ad that failed to load cannot be clicked, so the requirement is lifted and
                // the normal next image returns.
                if (mIsAds) {
                    mIsAds = false;
                    mReceiveBtn.setImageResource(R.drawable.pressed_write_guide_next);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A required ad was clicked. The requirement is lifted, the persisted click count
                // goes up and, for per-write ads, the stance counter advances too. Those counters
                // drive the gating in onCreate next time.
                if (mIsAds) {

                    mIsAds = false;
                    mReceiveBtn.setImageResource(R.drawable.pressed_write_guide_next);
                    SessionManager.getInstance().setWriteAdClickCount(SessionManager.getInstance().getWriteAdClickCount() + 1);

                    if (mIsEachAds) {
                        SessionManager.getInstance().setWriteStanceCount(SessionManager.getInstance().getWriteStanceCount() + 1);
                    }

                } else {

                    // When the ad was not required, a click only zeroes any running countdown so
                    // the receive button frees up sooner.
                    if (Constants.ADS_WRITE_SECOND > 0) {
                        mTimer = 0;
                    }

                }
                // Reloads after every click so a new ad replaces the clicked one.
                loadAds();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }
        });
        anan.show();
    }

    /**
     * Only makes the target panel visible and records it. Hiding the previous panel is left to
     * each caller's animation end handler, so the old panel stays visible under the fade.
     */
    private void onDisplay(VIEW_TYPE viewType) {

        switch (viewType) {
            case VIEW_GUIDE:
                mGuideLayout.setVisibility(View.VISIBLE);
                mViewType = VIEW_TYPE.VIEW_GUIDE;
                break;
            case VIEW_OPTION:
                mOptionLayout.setVisibility(View.VISIBLE);
                mViewType = VIEW_TYPE.VIEW_OPTION;
                break;
            case VIEW_RECEIVE:
                mReceiveLayout.setVisibility(View.VISIBLE);
                mViewType = VIEW_TYPE.VIEW_RECEIVE;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // While an ad is required, a dialog explains it. While the countdown runs (isThreadState),
        // clicks are ignored. Otherwise the flow moves on.
        if (v.getId() == R.id.receive_btn) {
            if (mIsAds) {
                DefaultDialog dialog = new DefaultDialog(WriteTopicActivity.this);
                dialog.setMessage(getResources().getString(R.string.alert_message_0064));
                dialog.show();
            } else if (!isThreadState) {
                onReceiveNext();
            }

        } else if (v.getId() == R.id.guide_btn) {

            onGuideNext();

        } else if (v.getId() == R.id.location_button) {
            onLocationSetting();

        } else if (v.getId() == R.id.timer_help_btn) {
            DefaultDialog dialog = new DefaultDialog(WriteTopicActivity.this);
            dialog.setMessage(getResources().getString(R.string.alert_message_0068));
            dialog.show();
        } else {

            // A timed wait starts only when it is configured and no ad is required. The circle
            // image and number replace the next image until onTimerDisplay restores it.
            if (Constants.ADS_WRITE_SECOND > 0) {
                if (!mIsAds) {
                    mTimer = Constants.ADS_WRITE_SECOND;
                    mReceiveBtnText.setText("" + mTimer);
                    mReceiveBtn.setImageResource(R.drawable.circle);
                    onStartThread();
                }
            }

            // Only option buttons reach this branch, and each carries an Integer tag set in
            // onCreate.
            mOptionId = (Integer) v.getTag();

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.write_fade_in);

            animation.setAnimationListener(new Animation.AnimationListener() {

                // Work is done at animation start so the receive panel is tinted and filled as it
                // fades in. The image and title resources are looked up by names built from
                // Util.textConvert of the option id.
                public void onAnimationStart(Animation animation) {
                    mReceiveLayout.setBackgroundColor(Color.parseColor(mOptionBtnColorArray[mOptionId - 1]));
                    actionBarColor(mOptionBtnColorArray[mOptionId - 1]);
                    onDisplay(VIEW_TYPE.VIEW_RECEIVE);
                    mReceiveImageview.setImageResource(getResources().getIdentifier("write_" + Util.textConvert(mOptionId), "drawable", getPackageName()));
                    mOptionNameTextview.setText(getResources().getIdentifier("write_opt_str_00" + Util.textConvert(mOptionId), "string", getPackageName()));
                    // The preview request is asynchronous. If it fails, the text from a previous
                    // option stays in place.
                    onMessagePreview(mOptionId);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                // The options are hidden only after the fade, so the grid stays visible under it.
                public void onAnimationEnd(Animation animation) {
                    mOptionLayout.setVisibility(View.GONE);
                }
            });

            mReceiveLayout.startAnimation(animation);
        }
    }

    /**
     * Fades the options panel in over the tips. When it ends, the tips are hidden and, if no
     * position is stored, the location overlay is shown above the grid.
     */
    public void onGuideNext() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.write_fade_in);

        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                onDisplay(VIEW_TYPE.VIEW_OPTION);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

                if (SessionManager.getInstance().getIsPosition() == 0) {
                    mLocationGuideLayout.setVisibility(View.VISIBLE);
                    // swallow clicks so they don't reach the views underneath
                    mLocationGuideLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    // Attached here rather than in onCreate, so the button responds only once the
                    // overlay is shown.
                    mLocationButton.setOnClickListener(WriteTopicActivity.this);
                }

                mGuideLayout.setVisibility(View.GONE);
            }
        });

        mOptionLayout.startAnimation(animation);

        // Drops the tip background, which is no longer needed once the guide is left.
        mGuideImageview.setBackgroundDrawable(null);
        setTextFiled(getResources().getString(R.string.write_str_0028));
    }

    /**
     * Util.MessageOptionId maps the 1 to 11 tag to the id the server and WriteActivity use.
     * "isAds" is 0 after per-write ad gating and 1 otherwise.
     */
    public void onReceiveNext() {

        Intent intent = new Intent(this, WriteActivity.class);
        intent.putExtra("writeType", mWriteType);
        intent.putExtra("optionId", Util.MessageOptionId(mOptionId));

        if (mIsEachAds) {
            intent.putExtra("isAds", 0);
        } else {
            intent.putExtra("isAds", 1);
        }

        // The main screen's request is handed on, so it is answered once the message is sent.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // Finishing after the start means back from WriteActivity does not return to this screen.
        finish();
    }

    /**
     * Stops any earlier tracker first so only one is listening. The loading dialog stays up until
     * one of the callbacks clears it.
     */
    public void onLocationSetting() {

        if (mGPSTracker != null) {
            mGPSTracker.stopUsingGPS();
        }

        showLoadingDialog(true);

        mGPSTracker = new GPSTracker(WriteTopicActivity.this, new GPSTracker.CallBack() {
            @Override
            public void getLocation(double lat, double lon) {
                showLoadingDialog(false);

                // Stops after the first fix so only one location is reported and posted.
                mGPSTracker.stopUsingGPS();

                Toast.makeText(WriteTopicActivity.this, getResources().getString(R.string.alert_message_0026), Toast.LENGTH_SHORT).show();

                requestLocation(lat, lon);
            }

            @Override
            public void onTimeouted() {
                Toast.makeText(WriteTopicActivity.this, getResources().getString(R.string.alert_message_0027), Toast.LENGTH_SHORT).show();

                showLoadingDialog(false);
            }

            @Override
            public void canGetLocation(Boolean restuls) {
                showLoadingDialog(false);

                // When location is unavailable, the positive button opens the system location
                // settings. onResume then relabels the button on return.
                if (!restuls) {
                    new AlertDialog.Builder(WriteTopicActivity.this)
                            .setTitle(R.string.alert_message_0016)
                            .setMessage(R.string.alert_message_0017)
                            .setPositiveButton(R.string.alert_message_0047,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Each locale's geocode updates its session field only on success. A failed one leaves the
     * earlier stored value, and that is still sent with the coordinates.
     */
    private void requestLocation(double lat, double lon) {
        if (getLocation("Location", Locale.KOREA, lat, lon)) {
            SessionManager.getInstance().setLocationKR(mLocationJson.toString());
        }

        if (getLocation("Location", Locale.US, lat, lon)) {
            SessionManager.getInstance().setLocationEN(mLocationJson.toString());
        }

        SetMemberLocationApi api = new SetMemberLocationApi(WriteTopicActivity.this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("lat", "" + lat);
        api.addParam("lon", "" + lon);
        api.addParam("locationKR", SessionManager.getInstance().getLocationKR());
        api.addParam("locationEN", SessionManager.getInstance().getLocationEN());
        api.request(new Request.RequestHandler() {

            @Override
            public void onResult(Object result, Exception e) {
                if (e != null) {
                    mIsNext = false;
                    handlerException(e);
                }
            }

            // Runs whatever the request outcome, so the overlay is hidden and the position is
            // marked stored even after an error.
            @Override
            public void onFinish() {
                mLocationGuideLayout.setVisibility(View.GONE);
                SessionManager.getInstance().setIsPosition(1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        onExit();
    }

    @Override
    public void onExitButton(View view) {
        onExit();
    }

    /**
     * From the receive panel, back stops the countdown, resets the action bar colour and fades
     * back to the options. From the tips or the options, the activity finishes.
     */
    private void onExit() {

        if (mViewType == VIEW_TYPE.VIEW_RECEIVE) {

            if (isThreadState) {
                onStopThread();
            }

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.write_fade_out);

            animation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                    actionBarColor("");
                    onDisplay(VIEW_TYPE.VIEW_OPTION);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mReceiveLayout.setVisibility(View.GONE);
                }
            });

            mReceiveLayout.startAnimation(animation);

        } else {
            finish();
        }
    }

    /**
     * Sends the mapped option id. On success, the result text plus a fixed suffix string fills the
     * receive panel.
     */
    private void onMessagePreview(int optionId) {

        GetMessageResultApi api = new GetMessageResultApi(this);
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("optionId", "" + Util.MessageOptionId(optionId));
        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Object result, Exception e) {
                if (e == null) {
                    mReceiveTextview.setText(result + getResources().getString(R.string.write_str_0013));
                }
            }
        });
    }

    /**
     * A result of 0 hides the eleventh option. INVISIBLE keeps its space, so the other buttons do
     * not shift.
     */
    private void onMessageSendVaild() {
        GetMessageSendVaildApi api = new GetMessageSendVaildApi(this);
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Object result, Exception e) {
                if (e == null) {
                    if ((Integer) result == 0) {
                        mOptionBtn11.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Returns true when the geocoder gives at least one address, even if building the JSON fails.
     * It returns false on an empty or null list or an IOException. Only the first match is used.
     */
    private boolean getLocation(String key, Locale locale, double lat, double lon) {
        Geocoder geocoder = new Geocoder(this, locale);

        try {
            List<Address> list = geocoder.getFromLocation(lat, lon, 1);
            if (list != null && list.size() > 0) {
                Address addr = list.get(0);

                JSONObject json = new JSONObject();

                try {
                    json.put("countryName", addr.getCountryName());
                    json.put("adminName", addr.getAdminArea());
                    json.put("locality", addr.getLocality());
                    json.put("subLocality", addr.getSubLocality());
                    json.put("thoroughfare", addr.getThoroughfare());
                    json.put("featureName", addr.getFeatureName());

                    mLocationJson.put(key, json);

                } catch (JSONException e) {
                    mIsNext = false;
                    e.printStackTrace();
                }

                return true;
            }
        } catch (IOException e) {
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The tracker is rebuilt on each resume so the button label reflects the current provider
        // state, for example after returning from the settings screen.
        if (SessionManager.getInstance().getIsPosition() == 0) {
            if (mGPSTracker == null) {
                mGPSTracker = new GPSTracker(this);
            } else {
                mGPSTracker.stopUsingGPS();
                mGPSTracker = new GPSTracker(this);
            }

            if (mGPSTracker.canGetLocation()) {
                mLocationButton.setText(getResources().getString(R.string.write_str_0039));
            } else {
                mLocationButton.setText(getResources().getString(R.string.write_str_0041));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Loops while isThreadState is true, posting one onTimerDisplay per pass to the main-thread
     * handler. An interrupt during the sleep is swallowed, and the loop ends once the flag is
     * false.
     */
    private class backThread extends Thread {
        @Override
        public void run() {
            while (isThreadState) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTimerDisplay();
                    }
                });
                try {
                    //반복작업에 딜레이를 준다.
                    Thread.sleep(mThreadSleep);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Runs on the main thread. Trace with ADS_WRITE_SECOND 3: onClick shows "3". The first post
     * also shows "3" because it fires before the first sleep. Then come "2", "1" and "0", and at
     * -1 the thread stops and the next image returns.
     */
    private void onTimerDisplay() {
        if (mTimer >= 0) {
            mReceiveBtnText.setText("" + mTimer--);
        } else {
            onStopThread();
            mReceiveBtnText.setText("");
            mReceiveBtn.setImageResource(R.drawable.pressed_write_guide_next);
        }
    }

    /**
     * Delay between ticks in milliseconds, one second per countdown step.
     */
    private final int mThreadSleep = 1000;
    /**
     * Written on the main thread and read by the background loop. It also blocks the receive
     * button while true.
     */
    private boolean isThreadState = false;
    private Thread thread;
    /**
     * Created as a field, so it binds to the main looper and its posts can touch views.
     */
    private Handler handler = new Handler();

    /**
     * Any earlier live thread is interrupted and dropped before the flag is set and a new thread
     * starts.
     */
    private void onStartThread() {
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            thread = null;
        }

        isThreadState = true;
        thread = new backThread();
        thread.start();
    }

    /**
     * The flag is cleared before the interrupt so the loop sees false when woken from its sleep.
     */
    private void onStopThread() {
        isThreadState = false;
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            thread = null;
        }
    }
}
