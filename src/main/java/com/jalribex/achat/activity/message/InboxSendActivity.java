/*
 * Shows a paged list of messages for a target id from GetInboxSendMessageListApi, using the same
 * ten-per-page scheme. onCreate loads page 1, pull-to-refresh reloads page 1, and idle scrolling
 * at the bottom loads the next page. isNextDataLoading allows one request at a time, and isMaxPage
 * ends paging after a short page. The viewType extra chooses both the title and the MessageAdapter
 * mode. A pop-up ad flow sits beside the list: initPopupAdview builds a full-screen AdViewDialog,
 * the dialog and interstitial hand off to each other when an ad is changed or fails, and
 * onChatRoomCheck uses the load and failure flags to either show the dialog or finish the
 * activity.
 */
package com.jalribex.achat.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;
import com.jalribex.achat.ad.AdmobAdInterstitial;
import com.jalribex.achat.ad.AudienceNetworkInitializeHelper;
import com.jalribex.achat.adapter.MessageAdapter;
import com.jalribex.achat.api.GetInboxSendMessageListApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.dialog.AdViewDialog;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.util.Util;
import com.jalribex.achat.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

// 받은 메세지, 보낸 메세지
public class InboxSendActivity extends ActionBarActivity {


    private ActionBarActivity.BackPressCloseHandler backPressCloseHandler;

    private List<MessageModel> mMessageModels;
    private SwipeListView mSwipeListView;
    private View mFooterView;
    private MessageAdapter mListAdapter;

    // infinte Scroll 구현
    private boolean isMaxPage = false;
    private boolean isNextDataLoading = false;
    private int mListPageCount = 1;

    // 최하단 스크롤 확인
    private boolean lastItemVisibleFlag = false;
    private boolean isScrollBottom = false;
    private String mName;


    private int mTopicId;
    /**
     * Sent as the targetId request parameter and defaults to 0 when the extra is absent.
     */
    private int mTargetId;
    private int mViewType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_basic);


        this.actionBarButtonViewSetting(ACTION_BAR_TYPE.ACTION_BAR_DETAIL, "");


        // 단말형 광고
        AudienceNetworkInitializeHelper.initialize(this);

        Log.i("광고 안보임 횟수 체크",String.valueOf(SessionManager.getInstance().getAdGoneCount()));
        Log.i("광고 클릭 체크",String.valueOf(SessionManager.getInstance().getFrontADClickCheck()));


        backPressCloseHandler = new ActionBarActivity.BackPressCloseHandler();


        mName = getIntent().getStringExtra("name");
        mTopicId = getIntent().getIntExtra("topicId", 0);
        mTargetId = getIntent().getIntExtra("targetId", 0);
        // viewType defaults to 2. A value of 4 uses the passed name as the title, and any other
        // value uses a fixed string resource. The same value is handed to MessageAdapter.
        mViewType = getIntent().getIntExtra("viewType", 2);


        if (mViewType == 4) {
            setTextFiled(mName);
        } else {
            setTextFiled(getResources().getString(R.string.setting_str_0009));
        }


        mSwipeListView = (SwipeListView) this.findViewById(R.id.mainMassageListView);
        mSwipeListView.setPullLoadEnable(true);
        mSwipeListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                mListPageCount = 1;
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        requestSendMessageList(mListPageCount, true);
                    }
                }, 0);
            }

            @Override
            public void onLoadMore() {
            }
        });
        mFooterView = View.inflate(this, R.layout.view_list_footer, null);
        mSwipeListView.addFooterView(mFooterView);
        mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && lastItemVisibleFlag) {
                    // 최하단 확인 여부 설정
                    if (isScrollBottom || isMaxPage || isNextDataLoading) {
                        return;
                    }
                    // Raised only after the guards above pass, so a blocked scroll never skips a
                    // page number.
                    mListPageCount++;
                    requestSendMessageList(mListPageCount, true);

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Bottom detection works as in the topic list: the sum of first and visible counts
                // must equal a non-zero total.
                lastItemVisibleFlag = (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0);
            }
        });


        mMessageModels = new ArrayList<MessageModel>();
        mListAdapter = new MessageAdapter(this, mMessageModels, mViewType);


        mSwipeListView.setAdapter(mListAdapter);
        requestSendMessageList(mListPageCount, false);
    }


    /**
     * Page 1 replaces the list contents and higher pages append to them. No loading dialog is
     * shown for any load here, so isRefresh only affects whether onFinish stops the
     * pull-to-refresh indicator.
     */
    private void requestSendMessageList(final int listPageCount, final boolean isRefresh) {

        if (isNextDataLoading) {
            return;
        }

        GetInboxSendMessageListApi getInboxSendMessageListApi = new GetInboxSendMessageListApi(this);
        getInboxSendMessageListApi.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        getInboxSendMessageListApi.addParam("userId", SessionManager.getInstance().getUserId());
        getInboxSendMessageListApi.addParam("passwd", SessionManager.getInstance().getUserPw());


        getInboxSendMessageListApi.addParam("targetId", mTargetId + "");


        getInboxSendMessageListApi.addParam("page", listPageCount + "");

        getInboxSendMessageListApi.request(new Request.RequestHandler() {
            public void onStart() {

                if (!isRefresh && listPageCount == 1) {

                }

                isNextDataLoading = true;
            }

            @Override
            public void onResult(Object result, Exception e) {


                if (e == null) {

                    // Any exception in this block is caught and ignored, so onFinish still
                    // notifies the adapter with whatever the list holds at that point.
                    try {

                        if (listPageCount == 1) {
                            mMessageModels.clear();
                        }
                        List<MessageModel> messageModelArrayList = (ArrayList<MessageModel>) result;
                        mMessageModels.addAll(messageModelArrayList);

                        // Exactly ten items keeps paging open and the footer spinner visible. Any
                        // other count, including zero, marks the last page and hides the footer.
                        if (messageModelArrayList.size() == 10) {
                            isMaxPage = false;
                            mFooterView.setVisibility(View.VISIBLE);
                            mFooterView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                        } else {
                            isMaxPage = true;
                            mFooterView.setVisibility(View.GONE);
                            mFooterView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        }



                    } catch (Exception ex) {

                    }

                } else {

                    // On failure, a non-null result is unboxed as an Integer error code. Only the
                    // four listed codes show a message dialog; any other code shows nothing.
                    if (result != null) {

                        int error = (int) result;

                        if (error == 100 ||
                                error == 102 ||
                                error == 112 ||
                                error == 113) {

                            DefaultDialog defaultDialog = new DefaultDialog(InboxSendActivity.this);
                            defaultDialog.setMessage(getResources().getString(R.string.alert_message_0009));
                            defaultDialog.show();
                        }

                    } else {

                        // With no error code, only a timeout offers a retry dialog, and the
                        // timeout is recognised by the exception message text. Other failures show
                        // nothing.
                        if (e.getMessage().equals("java.net.SocketTimeoutException")) {

                            // Android cannot attach a dialog window to an activity that is
                            // finishing, so the dialog is skipped in that state.
                            if (!isFinishing()) {
                                // 시간 초과 시 재시도
                                DefaultDialog dialog = new DefaultDialog(InboxSendActivity.this);
                                dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                                dialog.setOnClickListener(new DefaultDialog.ClickListener() {
                                    @Override
                                    public void onClick() {
                                        // The retry uses the current mListPageCount with isRefresh
                                        // false, so a page-1 retry replaces the list. It gets past
                                        // the loading guard because onFinish has already cleared
                                        // isNextDataLoading by the time the user clicks.
                                        requestSendMessageList(mListPageCount, false);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }

                }

            }

            @Override
            public void onFinish() {
                // Only refreshes and later-page loads stop the pull-to-refresh indicator; the
                // initial page-1 load never started it.
                if (isRefresh || listPageCount != 1) {

                    if (mSwipeListView != null)
                        mSwipeListView.stopRefresh();
                }
                isNextDataLoading = false;


                mListAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Created on demand by onAdLoaderAdmobInterstitail. Closing or clicking the interstitial
     * finishes the activity.
     */
    private AdmobAdInterstitial mAdmobAdInterstitial;

    /**
     * Builds and loads an interstitial. If the load fails, isInterstitialErr is set and the pop-up
     * dialog is rebuilt through initPopupAdview. A click records the ad click in SessionManager
     * before finishing.
     */
    private void onAdLoaderAdmobInterstitail() {
        mAdmobAdInterstitial = new AdmobAdInterstitial(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        mAdmobAdInterstitial.setAdmobAdListener(new AdmobAdInterstitial.AdmobAdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("전면 광고 >>>", "애러");
                isInterstitialErr = true;
                initPopupAdview();
            }

            @Override
            public void onAdLoaded() {
                Log.i("전면 광고 로드 체크 >>>", "로드");
                isInterstitialErr = false;
            }

            @Override
            public void onAdClicked() {
                Log.i("전면 광고 클릭 체크 >>>", "클릭");
                SessionManager.getInstance().setFrontADClickCheck(true);
                finish();
            }

            @Override
            public void onAdOpened() {
                Log.i("전면 광고 오픈 체크 >>>", "클릭");
            }

            @Override
            public void onAdClosed() {
                Log.i("전면 광고 닫기 체크 >>>", "클릭");
                finish();
            }
        });
        mAdmobAdInterstitial.adLoad();


    }


    private boolean isInterstitialErr = false;
    private  boolean mInterstitialAdLoaded = false;
    private AdViewDialog adViewDialog;

    /**
     * mAdLoadedCheck is set once the dialog reports that its ad has loaded. mAdDelayLoaded marks
     * that the dialog was shown before the ad arrived, so loadADs must start the close-button
     * delay itself.
     */
    private boolean mAdLoadedCheck = false;
    private boolean mAdDelayLoaded = false;

    /**
     * Set when the dialog's ad fails to load, so onChatRoomCheck finishes the activity instead of
     * showing an empty dialog.
     */
    private boolean mFailedCheck = false;
    /**
     * Creates the dialog but does not show it; onChatRoomCheck decides when to show it. The window
     * attributes are copied from the dialog and then widened to MATCH_PARENT in both directions so
     * the dialog covers the whole screen.
     */
    private void initPopupAdview() {
        adViewDialog = new AdViewDialog(this, "YOUR_AUDIENCE_NETWORK_PLACEMENT_ID");
        adViewDialog.AdViewDialogListener(new AdViewDialog.AdViewDialogListener() {
            @Override
            public void loadADs() {
                mAdLoadedCheck = true;

                // If the dialog is already on screen and waiting for its ad, the two-second
                // close-button countdown starts now that the ad has arrived.
                if (mAdDelayLoaded) {
                    onButtonLoadDelay();

                }

            }

            @Override
            public void onCloseButtonClick(View view) {
                Util.DialogDismisser.dismiss(adViewDialog);
                finish();
            }

            @Override
            public void onAdClick() {
                SessionManager.getInstance().setFrontADClickCheck(true);
                Util.DialogDismisser.dismiss(adViewDialog);
                finish();
            }

            @Override
            public void onFailedLoad() {


                mFailedCheck = true;

                Util.DialogDismisser.dismiss(adViewDialog);

            }

            @Override
            public void onChangeAd() {
                // Replacing the ad hands over to an interstitial, which can in turn rebuild this
                // dialog if it fails to load.
                onAdLoaderAdmobInterstitail();
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(adViewDialog.getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        adViewDialog.getWindow().setAttributes(params);

    }


    /**
     * The delayed task looks up btn_adView_close in adViewDialog when it runs. bringToFront keeps
     * the button above the ad content.
     */
    private void onButtonLoadDelay() {
        // 2초 후 닫기 버튼 표시
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                ImageView imageButton = (ImageView) adViewDialog.findViewById(R.id.btn_adView_close);
                imageButton.setVisibility(View.VISIBLE);
                imageButton.bringToFront();

            }
        }, 2000);
    }


    /**
     * If the ad_load_check extra is false, the activity finishes at once; the extra defaults to
     * true. If the ad has loaded, the dialog is shown with its close button after two seconds. If
     * the ad has not loaded, an earlier failure finishes the activity; otherwise the dialog is
     * shown and the close button waits for loadADs. Every path that shows the dialog also
     * schedules a nine-second auto-close.
     */
    private void onChatRoomCheck() {


            boolean nochatroomcheck = getIntent().getBooleanExtra("ad_load_check", true);

            Log.i("nochatroomcheck ======", String.valueOf(nochatroomcheck));
            Log.i("=======", String.valueOf(mAdLoadedCheck));

            if (nochatroomcheck) {
                if (mAdLoadedCheck) {


                    if (adViewDialog != null) {

                        adViewDialog.show();
                        onButtonLoadDelay();

                    } else {
                        finish();
                    }

                    // After 9000 ms, the task dismisses the dialog and finishes the activity, but
                    // only if the dialog is still showing. If the user has already closed it, the
                    // check does nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adViewDialog != null && adViewDialog.isShowing()) {
                                Util.DialogDismisser.dismiss(adViewDialog);
                                finish();
                            }
                        }
                    }, 9000);



                } else {

                    if(mFailedCheck){
                        finish();
                    }else {

                        if (adViewDialog != null) {
                            mAdDelayLoaded = true;
                            adViewDialog.show();

                        } else {
                            finish();
                        }

                        new Handler().postDelayed(new Runnable() {
                            // This is the same nine-second auto-close used for a dialog that was
                            // shown before its ad loaded.
                            @Override
                            public void run() {
                                if (adViewDialog != null && adViewDialog.isShowing()) {
                                    Util.DialogDismisser.dismiss(adViewDialog);
                                    finish();
                                }
                            }
                        }, 9000);
                    }
                }

            } else {
                finish();

        }

    }

    @Override
    public void onBackPressed() {


        finish();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


}
