/*
 * Shows a native AdMob ad in a dialog that can only be left through its close button. The
 * constructor starts loading the ad into ad_container and, at the same time, starts a three-second
 * fade-in of the close button; taps on the button are ignored until that time has passed. Load,
 * failure and click events from AdmobAdNative, along with the close tap, are passed on to the
 * listener given to the AdViewDialogListener setter.
 */
package com.jalribex.achat.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalribex.achat.R;
import com.jalribex.achat.ad.AdmobAdNative;
import com.jalribex.achat.util.ViewUtil;

public class AdViewDialog extends BaseDialog implements View.OnClickListener
{
    private AdViewDialogListener mAdViewDialogListener;
    private ImageView mBtnAdViewClose;
    private LinearLayout mAdContainer;
    private FrameLayout mFrameLayout;
    private LinearLayout mAdContainerView;
    boolean mBtnClickable = false;
    boolean ismBtnVisible = false; 
    private boolean mAdLoadedCheck = false;
    private boolean mAdDelayLoaded = true;
    private boolean mFailedCheck = false;
    private boolean adshowClick = false;
    private boolean progressShow = true;
    private boolean mAdLoadedFail = false;
    private String AUDIENCE_NETWORK_NATIVE_ID = "";
    private String mAdId;
    
    public AdViewDialog(Context context, final String adId)
    {
        super(context);
        
        mAdId = adId;
        
        View root = View.inflate(context, R.layout.customview,null);
        ViewUtil.resizeView(root,R.id.btn_adView_close);
        
        mFrameLayout = (FrameLayout) root.findViewById(R.id.adView_layout);
        mBtnAdViewClose = (ImageView) root.findViewById(R.id.btn_adView_close);
        mAdContainer = (LinearLayout) root.findViewById(R.id.ad_container);
        
        mBtnAdViewClose.setOnClickListener(this);
        
        onAdLoaderAdmob();
        onButtonAnimation();
        
        setContentView(root);
    }
    
    /**
     * Must be called before the ad reports a result or the close button becomes usable, because
     * every callback uses this listener without a null check.
     */
    public void AdViewDialogListener(AdViewDialogListener adViewDialogListener) 
    {
        mAdViewDialogListener = adViewDialogListener;
    }

    public interface AdViewDialogListener 
    {
        public void onCloseButtonClick(View v);
        public void onFailedLoad();
        public void onAdClick();
        public void onChangeAd();
        public void loadADs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    private void onAdLoaderAdmob() {
    	AdmobAdNative admobAdNative = new AdmobAdNative(getContext(), mAdContainer, "ca-app-pub-0000000000000000/0000000000", false);
        // onAdOpened is only logged; each of the other three events maps to one listener method:
        // loaded to loadADs, failed to onFailedLoad, and clicked to onAdClick.
        admobAdNative.setAdmobAdListener(new AdmobAdNative.AdmobAdListener() {

            @Override
            public void onAdLoaded() {
                mAdViewDialogListener.loadADs();
                Log.d("dialog ad>>", "로드");
            }

            @Override
            public void onAdFailedToLoad(int errCode) {
                mAdViewDialogListener.onFailedLoad();
                Log.d("dialog ad==>>", "에러");
            }

            @Override
            public void onAdClicked() {
                Log.d("dialog ad>>", "클릭");
                mAdViewDialogListener.onAdClick();
            }

            @Override
            public void onAdOpened() {
                Log.d("dialog ad>>", "오픈");
            }
        });
        admobAdNative.adLoad();
    }
    
    private void onButtonLoadDelay()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() 
        {
            @Override
            public void run() 
            {
            	mBtnAdViewClose.setVisibility(View.VISIBLE);
            }
        }, 2000);
    }
    
    private void onButtonAnimation() 
    {
		Log.d("onButtonAnimation==>>", "check");
        mBtnAdViewClose.setVisibility(View.VISIBLE);
    	final Animation anim_button_fade_in = AnimationUtils.loadAnimation(getContext(),R.anim.fade_in);
    	// setFillAfter keeps the button at the animation's end state once the fade finishes, and
    	// the duration set here replaces whatever the fade_in resource defines.
    	anim_button_fade_in.setFillAfter(true);
    	anim_button_fade_in.setDuration(3000); 
    	mBtnAdViewClose.startAnimation(anim_button_fade_in);
    	
    	// The 3000 ms delay matches the fade duration, so mBtnClickable turns true just as the
    	// button becomes fully shown; changing one without the other lets taps land on a
    	// half-faded button or leaves a shown button inactive.
    	mBtnAdViewClose.postDelayed(new Runnable() 
        {
			@Override
			public void run() 
			{
				mBtnClickable = true;
			}
    	}, 3000);
    }
    
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.btn_adView_close:
			{
				// Taps made before the delay ends do nothing at all, not even notify the listener.
				if(mBtnClickable)
				{
					dismiss();
					mAdViewDialogListener.onCloseButtonClick(v);
				}
				break;
			}
		}
	}

    /**
     * Left empty, so the back key neither dismisses the dialog nor notifies the listener, which
     * leaves the close button as the way out.
     */
    @Override
    public void onBackPressed() {
    }
}
