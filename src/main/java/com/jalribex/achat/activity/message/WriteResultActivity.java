/*
 * Confirmation screen shown after writing, which can show an AdMob interstitial before it closes.
 * On create, a stored pass count decides: if it is positive it is decremented and no ad is loaded,
 * otherwise an interstitial starts loading. The confirm, back and exit actions all set RESULT_OK,
 * then either show the ad or finish at once. If the ad has not loaded yet, adshowClick records the
 * request, so onAdLoaded shows it later and onAdFailedToLoad finishes instead. Clicking or closing
 * the ad finishes the activity.
 */
package com.jalribex.achat.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;
import com.jalribex.achat.activity.setting.WebViewActivity;
import com.jalribex.achat.ad.AdmobAdInterstitial;
import com.jalribex.achat.ad.AdmobAdRewarded;
import com.jalribex.achat.dialog.AdViewDialog;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.util.Util;
import com.jalribex.achat.util.ViewUtil;

public class WriteResultActivity extends ActionBarActivity {

    private int mWriteType;
    private boolean mAdLoadedCheck = false;
    private boolean mAdDelayLoaded = false;
    private boolean mFailedCheck = false;
    private boolean isInterstitialErr = false;
    private boolean mInterstitialAdLoaded = false;
    /**
     * Set once the user has asked to leave while an interstitial exists; the load callbacks read
     * it to decide whether to show the ad or finish when loading resolves.
     */
    private boolean adshowClick = false;
    /**
     * Stays true until the first successful load; while it is true, leaving shows a loading dialog
     * because the ad may not be ready.
     */
    private boolean progressShow = true;
    /**
     * Once set, the leave actions finish directly instead of waiting for an ad.
     */
    private boolean mAdLoadedFail = false;

    private TextView mWriteTextLabel2;
    private ImageView mBtnadViewclose;
    private AdViewDialog adViewDialog;

    private AdmobAdInterstitial mAdmobAdInterstitial;
    private AdmobAdRewarded mAdmobAdRewarded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_result);
        super.actionBarButtonViewSetting(ActionBarActivity.ACTION_BAR_TYPE.ACTION_BAR_SET, "");
        setTextFiled(R.string.write_str_0006);

        ViewUtil.setRate(this);
        ViewUtil.resizeView(this, R.id.writeTextLabel);
        ViewUtil.resizeView(this, R.id.writeTextLabel1);
        ViewUtil.resizeView(this, R.id.btn_confirm);
        ViewUtil.resizeView(this, R.id.btn_question);
        mWriteTextLabel2 = (TextView) ViewUtil.resizeView(this, R.id.writeTextLabel2);
        mWriteType = getIntent().getIntExtra("writeType", 0);

        onAdInit();
    }

    private void onAdInit() {

        // Each opening uses one pass: a count of 2 becomes 1 and no ad loads; at 0 an interstitial
        // is requested.
        if(SessionManager.getInstance().getAdPassCount() > 0) {
            SessionManager.getInstance().setAdPassCount(SessionManager.getInstance().getAdPassCount() - 1);
        } else {
            onAdLoaderAdmobInterstitail();
        }
    }

    public void onMoveInbox(View v) {
        setResult(Activity.RESULT_OK);
        // The interstitial is null when a pass was used, so the screen closes at once.
        if(mAdmobAdInterstitial != null && !mAdLoadedFail) {
            adshowClick = true;
            if(progressShow) {
                showAdLoadingDialog(true);
            }
            // adShow is called right away; if the ad is still loading, adshowClick makes
            // onAdLoaded call it again and dismiss the loading dialog.
            mAdmobAdInterstitial.adShow();
        } else {
            finish();
        }
    }

    /**
     * Leaves without any ad by opening WebViewActivity with type 1, sliding it in and finishing
     * this screen.
     */
    public void onMoveProfile(View v) {
        setResult(Activity.RESULT_OK);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        // Back follows the same path as the confirm button.
        if(mAdmobAdInterstitial != null && !mAdLoadedFail) {
            adshowClick = true;
            if(progressShow) {
                showAdLoadingDialog(true);
            }
            mAdmobAdInterstitial.adShow();
        } else {
            finish();
        }
    }

    @Override
    public void onExitButton(View v) {
        setResult(Activity.RESULT_OK);
        // The exit button follows the same path as the confirm button.
        if(mAdmobAdInterstitial != null && !mAdLoadedFail) {
            adshowClick = true;
            if(progressShow) {
                showAdLoadingDialog(true);
            }
            mAdmobAdInterstitial.adShow();
        } else {
            finish();
        }
    }

    private void initPopupAdview() {
        // Builds a full-screen AdViewDialog whose close and ad-click callbacks dismiss it and
        // finish the activity.
        adViewDialog = new AdViewDialog(WriteResultActivity.this, "ca-app-pub-0000000000000000/1111111111");
        adViewDialog.AdViewDialogListener(new AdViewDialog.AdViewDialogListener() {
            @Override
            public void loadADs() {
                WriteResultActivity.this.showAdLoadingDialog(false);
            }

            @Override
            public void onCloseButtonClick(View v) {
                Util.DialogDismisser.dismiss(adViewDialog);
                WriteResultActivity.this.finish();
            }

            @Override
            public void onAdClick() {
                // The ad click is recorded in the session before the dialog is dismissed.
                SessionManager.getInstance().setFrontADClickCheck(true);
                Util.DialogDismisser.dismiss(adViewDialog);
                WriteResultActivity.this.finish();
            }

            @Override
            public void onChangeAd() {
                Log.i("전면광고 >>", "전환");
            }

            @Override
            public void onFailedLoad() {

            }
        });

        //Dialog 에 있는 전면광고 오버뷰 코드
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // copyFrom keeps the dialog's existing window attributes, so only the width and height are
        // changed to fill the screen.
        params.copyFrom(adViewDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        adViewDialog.getWindow().setAttributes(params);
    }

    //Admob Interstitial 전면광고
    private void onAdLoaderAdmobInterstitail() {
        mAdmobAdInterstitial = new AdmobAdInterstitial(this, "ca-app-pub-0000000000000000/2222222222");
        // The listener is attached before adLoad, so no load result can arrive before it is in
        // place.
        mAdmobAdInterstitial.setAdmobAdListener(new AdmobAdInterstitial.AdmobAdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Log.i("전면 광고 >>>", "애러");
                // No ad will come after this, so later leave actions finish directly, and a leave
                // request already waiting finishes now.
                mAdLoadedFail = true;
                showAdLoadingDialog(false);
                if(adshowClick) {
                    finish();
                }

            }

            @Override
            public void onAdLoaded() {
                mAdLoadedFail = false;
                // Later leave actions show the ad without the loading dialog.
                progressShow = false;
                if(adshowClick) {
                    mAdmobAdInterstitial.adShow();
                    showAdLoadingDialog(false);
                }
                Log.i("전면 광고 로드 체크 >>>", "로드");
            }

            @Override
            public void onAdClicked() {
                Log.i("전면 광고 클릭 체크 >>>", "클릭");
                // Clicking the ad closes this screen, just as closing the ad does in onAdClosed.
                finish();
            }

            @Override
            public void onAdOpened() {
                Log.i("전면 광고 오픈 체크 >>>", "클릭");
            }

            @Override
            public void onAdClosed() {
                finish();
            }
        });
        mAdmobAdInterstitial.adLoad();
    }
}
