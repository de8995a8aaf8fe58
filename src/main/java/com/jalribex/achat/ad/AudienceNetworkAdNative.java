/*
 * Loads one Audience Network native ad and, when it arrives, fills the caller's container with one
 * of three layouts. Each layout is filled with the ad's text and media, and its views are
 * registered so the SDK tracks clicks. The flag passed to the constructor picks the layout: 1 is
 * ad_facebook_native_simple, 2 is ad_facebook_native_message and 3 is ad_facebook_native_view. Any
 * other value inflates nothing and does not notify the caller. show creates the NativeAd and its
 * listener and starts the load. All later work runs in callbacks that forward load, error and
 * click events to the AudienceNetworkAdListener.
 */
package com.jalribex.achat.ad;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.util.ViewUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class AudienceNetworkAdNative {

    private Context mContext;
    private LinearLayout mAdContainerView;
    private String mAdId;
    /**
     * Read only in onAdLoaded to choose the layout; the switch handles only 1, 2 and 3.
     */
    private int mFlagSimple;
    /**
     * Holds the most recent ad. onAdLoaded ignores any other ad object, so calling show again
     * makes loads started by earlier calls do nothing.
     */
    private NativeAd nativeAd;
    /**
     * Used by the click, error and load callbacks without a null check, so it must be set before
     * show.
     */
    private AudienceNetworkAdListener mAudienceNetworkAdListener;

    public AudienceNetworkAdNative(Context context, LinearLayout adContainerView, String _mAdId, int flag) {
        this.mContext = context;
        this.mAdId = _mAdId;
        this.mAdContainerView = adContainerView;
        this.mFlagSimple = flag;
    }

    public interface AudienceNetworkAdListener {
        void onAdLoaded(Ad ad);
        void onError(Ad ad, AdError adError);
        void onAdClicked(Ad ad);
    }

    public void setAudienceNetworkAdListener(AudienceNetworkAdListener audienceNetworkAdListener) {
        this.mAudienceNetworkAdListener = audienceNetworkAdListener;
    }

    public void show() {

        // Any exception raised while creating the ad, setting its listener or starting the load is
        // caught and discarded; show then returns with no callback.
        try {
            // Each call replaces the field with a new NativeAd for the stored placement id. The
            // loadAd call at the end of the block asks the SDK to cache all media.
            nativeAd = new NativeAd(mContext, mAdId);

            // Set a listener to get notified on changes or when the user interact with the ad.
            nativeAd.setAdListener(new NativeAdListener() {
                /*
                 * Called when media gets downloaded.
                 * */

                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.d("onMediaDownloaded", ">>>");
                }

                /*
                 * Called when the ad is clicked.
                 * */
                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("onAdClicked", ">>>");
                    // The caller is notified of every click the SDK reports on the registered
                    // views.
                    mAudienceNetworkAdListener.onAdClicked(ad);
                }

                /*
                 * Called when an impression is logged.
                 * */
                @Override
                public void onLoggingImpression(Ad ad) {

                }

                /*
                 * Called when the ad fails to load.
                 * */
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Load failures pass the SDK's AdError to the caller, and the container is
                    // left as it was.
                    mAudienceNetworkAdListener.onError(ad, adError);
                    Log.d("onError", ">>>");
                }

                /*
                 * Inflate the ad view for the selected layout once the ad is loaded.
                 * */
                @Override
                public void onAdLoaded(Ad ad) {

                    // Drops callbacks from an ad that show has since replaced, so a stale load
                    // cannot overwrite the current layout.
                    if (ad != nativeAd) {
                        return;
                    }

                    // Clears any earlier view registration on this ad before a layout is
                    // registered below.
                    nativeAd.unregisterView();

                    // A static, process-wide SDK setting, applied again on every successful load.
                    AdSettings.setMultiprocessSupportMode(AdSettings.MultiprocessSupportMode.MULTIPROCESS_SUPPORT_MODE_OFF);

                    switch (mFlagSimple) {

                        // The view is inflated with attachToRoot false. The container is then
                        // emptied and the view added explicitly, so the new ad replaces any
                        // earlier one.
                        case 1:
                            Log.d("case1", ">>>");
                            LinearLayout mAdViewSimple = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ad_facebook_native_simple, mAdContainerView, false);
                            mAdContainerView.removeAllViews();
                            mAdContainerView.addView(mAdViewSimple);
                            mAdContainerView.setClickable(true);

                            // ViewUtil.resizeView is applied to each child by id, including the
                            // layout itself through R.id.ad_unit, before any content is set.
                            ViewUtil.resizeView(mAdViewSimple, R.id.ad_unit);
                            ViewUtil.resizeView(mAdViewSimple, R.id.native_ad_icon_layout);
                            ViewUtil.resizeView(mAdViewSimple, R.id.native_ad_icon);
                            ViewUtil.resizeView(mAdViewSimple, R.id.ad_mark_image);
                            ViewUtil.resizeView(mAdViewSimple, R.id.native_ad_title);
                            ViewUtil.resizeView(mAdViewSimple, R.id.native_ad_body);
                            ViewUtil.resizeView(mAdViewSimple, R.id.native_ad_button_layout);
                            ViewUtil.resizeView(mAdViewSimple, R.id.native_ad_call_to_action);

                            AdIconView nativeAdIconLayout = (AdIconView) mAdViewSimple.findViewById(R.id.native_ad_icon);
                            TextView nativeAdTitle = (TextView) mAdViewSimple.findViewById(R.id.native_ad_title);
                            TextView nativeAdBody = (TextView) mAdViewSimple.findViewById(R.id.native_ad_body);
                            TextView nativeAdCallToAction = (TextView) mAdViewSimple.findViewById(R.id.native_ad_call_to_action);

                            // The title field shows the advertiser name.
                            nativeAdTitle.setText(nativeAd.getAdvertiserName());
                            nativeAdBody.setText(nativeAd.getAdBodyText());
                            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                            // Only the title and call to action react to clicks here. The icon is
                            // passed separately as the icon view, and no media view is given.
                            List<View> clickableViews_1 = new ArrayList<>();
                            clickableViews_1.add(nativeAdTitle);
                            clickableViews_1.add(nativeAdCallToAction);

                            Log.d("case1", ">>>");
                            nativeAd.registerViewForInteraction(mAdViewSimple, null, nativeAdIconLayout, clickableViews_1);
                            // The caller is told of the load only after registration, so the ad is
                            // interactive by then.
                            mAudienceNetworkAdListener.onAdLoaded(ad);
                            break;
                        // In this layout the native_ad_icon id is cast to MediaView, so
                        // ad_facebook_native_message must declare that view type for the cast to
                        // succeed.
                        case 2:
                            Log.d("case2", ">>>");
                            LinearLayout mAdViewMessage = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ad_facebook_native_message, mAdContainerView, false);
                            mAdContainerView.removeAllViews();
                            mAdContainerView.addView(mAdViewMessage);
                            ViewUtil.resizeView(mAdViewMessage, R.id.ad_unit);
                            ViewUtil.resizeView(mAdViewMessage, R.id.ad_unit_top_layout);
                            ViewUtil.resizeView(mAdViewMessage, R.id.native_ad_icon_layout);
                            ViewUtil.resizeView(mAdViewMessage, R.id.native_ad_icon);
                            ViewUtil.resizeView(mAdViewMessage, R.id.native_ad_sponsored_label);
                            ViewUtil.resizeView(mAdViewMessage, R.id.native_ad_title);
                            ViewUtil.resizeView(mAdViewMessage, R.id.native_ad_body);
                            ViewUtil.resizeView(mAdViewMessage, R.id.native_ad_button_layout);
                            ViewUtil.resizeView(mAdViewMessage, R.id.native_ad_call_to_action);
                            ViewUtil.resizeView(mAdViewMessage, R.id.native_ad_media);

                            MediaView nativeAdIconView = (MediaView) mAdViewMessage.findViewById(R.id.native_ad_icon);
                            TextView nativeAdTitleText = (TextView) mAdViewMessage.findViewById(R.id.native_ad_title);
                            TextView nativeAdBodyText = (TextView) mAdViewMessage.findViewById(R.id.native_ad_body);
                            MediaView nativeAdMediaText = (MediaView) mAdViewMessage.findViewById(R.id.native_ad_media);
                            TextView nativeAdCallToActionBtn = (TextView) mAdViewMessage.findViewById(R.id.native_ad_call_to_action);
                            TextView nativeAdSponsoredLabelFacebook = (TextView) mAdViewMessage.findViewById(R.id.native_ad_sponsored_label);
                            // The sponsored label text comes from the SDK's translated string
                            // rather than a local resource.
                            nativeAdSponsoredLabelFacebook.setText(nativeAd.getSponsoredTranslation());

                            nativeAdTitleText.setText(nativeAd.getAdvertiserName());
                            nativeAdBodyText.setText(nativeAd.getAdBodyText());

                            // INVISIBLE hides the button but keeps its space, so the layout does
                            // not shift when the ad has no call to action.
                            nativeAdCallToActionBtn.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            nativeAdCallToActionBtn.setText(nativeAd.getAdCallToAction());

                            // This layout registers four clickable views: icon, title, body and
                            // call to action. The media view and icon are also passed to the SDK
                            // separately.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdIconView);
                            clickableViews.add(nativeAdTitleText);
                            clickableViews.add(nativeAdBodyText);
                            clickableViews.add(nativeAdCallToActionBtn);
                            nativeAd.registerViewForInteraction(mAdViewMessage, nativeAdMediaText, nativeAdIconView, clickableViews);

                            // Tags mark which ad component each view shows; here they are applied
                            // after registration and after the views are filled.
                            NativeAdBase.NativeComponentTag.tagView(nativeAdIconView, NativeAdBase.NativeComponentTag.AD_ICON);
                            NativeAdBase.NativeComponentTag.tagView(nativeAdTitleText, NativeAdBase.NativeComponentTag.AD_TITLE);
                            NativeAdBase.NativeComponentTag.tagView(nativeAdBodyText, NativeAdBase.NativeComponentTag.AD_BODY);
                            NativeAdBase.NativeComponentTag.tagView(nativeAdCallToActionBtn, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

                            mAudienceNetworkAdListener.onAdLoaded(ad);

                            /*Log touches on ad components*/
                            nativeAd.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        int id = v.getId();
                                        if (id == R.id.native_ad_call_to_action) {
                                            Log.d("FBAudienceNetwork", "Call to action button clicked >>");
                                        } else if (id == R.id.native_ad_media) {
                                            Log.d("FBAudienceNetwork", "Main image clicked");
                                        } else {
                                            Log.d("FBAudienceNetwork", "Other ad component clicked >>");
                                        }
                                    }
                                    return false;
                                }
                            });

                            // Returning here ends the callback just as break would, since nothing
                            // follows the switch.
                            return;
                        // Largest layout: the call to action text is set before the title and
                        // body, and an AdChoices control is placed over the media.
                        case 3:
                            Log.d("case3", ">>>");
                            LinearLayout mAdViewLarge = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ad_facebook_native_view, mAdContainerView, false);
                            mAdContainerView.removeAllViews();
                            mAdContainerView.addView(mAdViewLarge);
                            ViewUtil.resizeView(mAdViewLarge, R.id.ad_unit);
                            ViewUtil.resizeView(mAdViewLarge, R.id.native_ad_top_layout);
                            ViewUtil.resizeView(mAdViewLarge, R.id.native_ad_icon_layout);
                            ViewUtil.resizeView(mAdViewLarge, R.id.native_ad_icon);
                            ViewUtil.resizeView(mAdViewLarge, R.id.native_ad_title);
                            ViewUtil.resizeView(mAdViewLarge, R.id.native_ad_body);
                            ViewUtil.resizeView(mAdViewLarge, R.id.native_ad_media);
                            ViewUtil.resizeView(mAdViewLarge, R.id.native_ad_button_layout);
                            ViewUtil.resizeView(mAdViewLarge, R.id.native_ad_call_to_action);

                            AdIconView nativeAdIcon = (AdIconView) mAdViewLarge.findViewById(R.id.native_ad_icon);
                            TextView nativeAdTitle1 = (TextView) mAdViewLarge.findViewById(R.id.native_ad_title);
                            TextView nativeAdBody1 = (TextView) mAdViewLarge.findViewById(R.id.native_ad_body);
                            MediaView nativeAdMedia = (MediaView) mAdViewLarge.findViewById(R.id.native_ad_media);
                            TextView nativeAdCallToAction1 = (TextView) mAdViewLarge.findViewById(R.id.native_ad_call_to_action);

                            nativeAdCallToAction1.setText(nativeAd.getAdCallToAction());
                            nativeAdTitle1.setText(nativeAd.getAdvertiserName());
                            nativeAdBody1.setText(nativeAd.getAdBodyText());

                            // The AdChoices view is attached inside the media view, so it sits
                            // within the media area of the layout.
                            AdChoicesView adChoicesView = new AdChoicesView(mContext, nativeAd, true);
                            nativeAdMedia.addView(adChoicesView);

                            // Unregister last ad
                            nativeAd.unregisterView();

                            // Here only the media and call to action are clickable; the icon is
                            // registered through its own parameter.
                            List<View> clickableViews1 = new ArrayList<>();
                            clickableViews1.add(nativeAdMedia);
                            clickableViews1.add(nativeAdCallToAction1);

                            nativeAd.registerViewForInteraction(mAdViewLarge, nativeAdMedia, nativeAdIcon, clickableViews1);
                            // Reached only after registration, as in the other two layouts.
                            mAudienceNetworkAdListener.onAdLoaded(ad);

                            return;
                    }

                }
            });

            // Initiate a request to load an ad.
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        } catch (  Exception e ) {

        }
    }
}
