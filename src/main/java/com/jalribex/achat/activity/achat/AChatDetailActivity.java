/*
 * Shows one chat room and keeps it live. onCreate wires the views and calls requestIsBlock. If the
 * user is not blocked, requestAChatMessageDetail loads the room header, and its finish step starts
 * the first page of history and of the participant drawer. Between onResume and onStop a
 * background loop posts to the main handler every 1500 ms and calls requestAChatSync while the
 * list sits at its bottom and no request is in flight. isNextDataLoading is the one in-flight
 * guard shared by these requests. Sending adds a local row at once and then posts text, an
 * uploaded image or recording, a YouTube id or a location. Leaving goes through an interstitial ad
 * whose callbacks finish the activity and, on the exit path, delete the room membership.
 */
package com.jalribex.achat.activity.achat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;
import com.jalribex.achat.activity.ImageDetailViewActivity;
import com.jalribex.achat.ad.AdmobAdInterstitial;
import com.jalribex.achat.ad.AdmobAdRewarded;
import com.jalribex.achat.adapter.AChatDetailAdapter;
import com.jalribex.achat.adapter.AChatMenuListAdapter;
import com.jalribex.achat.api.GetAChatDetailApi;
import com.jalribex.achat.api.GetAChatMessageDetailApi;
import com.jalribex.achat.api.GetAchatIsBlockApi;
import com.jalribex.achat.api.GetAchatSyncApi;
import com.jalribex.achat.api.GetAchatUserListApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetAChatDeleteApi;
import com.jalribex.achat.api.SetAchatAlramPushApi;
import com.jalribex.achat.api.SetAchatLikeApi;
import com.jalribex.achat.api.SetAchatReleaseLikeApi;
import com.jalribex.achat.api.SetAchatWriteApi;
import com.jalribex.achat.api.SetImageUploadApi;
import com.jalribex.achat.api.SetMessageHiddenApi;
import com.jalribex.achat.dialog.AdViewDialog;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.image.ImageRealPath;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.AChatMenuModel;
import com.jalribex.achat.model.AChatModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.DateUtil;
import com.jalribex.achat.util.GPSTracker;
import com.jalribex.achat.util.Util;
import com.jalribex.achat.util.ViewUtil;
import com.jalribex.achat.view.CustomEditText;
import com.jalribex.achat.view.CustomTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AChatDetailActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult by the attachment and call buttons and
     * matched again in onActivityResult; each must stay distinct for the switch there to route
     * results correctly.
     */
    private final int ACTIVITY_RESULT_GALLERY = 1;
    private final int ACTIVITY_RESULT_CAMERA = 2;
    private final int ACTIVITY_RESULT_CROP = 3;
    private final int ACTIVITY_RESULT_RECORD = 4;
    private final int ACTIVITY_RESULT_YOUTUBE = 5;
    private final int ACTIVITY_RESULT_CALL = 6;

    /**
     * Upload kinds for requestImageUrl: the kind decides whether the returned URL lands in
     * mImageUrl or mSoundUrl, and UPLOAD_SOUND also makes the finish step delete the local
     * recording.
     */
    private final int UPLOAD_IMAGE = 1;
    private final int UPLOAD_SOUND = 2;

    private InputMethodManager mImmKeyboard;

    /**
     * Shared by reference with mListAdapter, so every mutation here must be followed by
     * notifyDataSetChanged on the main thread. Older pages are inserted at the front; synced and
     * sent rows are appended at the end, so the list runs oldest to newest.
     */
    private List<AChatModel> mAChatModels;
    private AChatDetailAdapter mListAdapter;
    private AChatMenuListAdapter mMenuListAdapter;
    private LinearLayout mAddFileLayout;

    private View mFooterView, mUserFooterView;
    private ListView mAChatListView, mAchatMenuListView;
    private CustomEditText mInputEditText;
    /**
     * Room header loaded by requestAChatMessageDetail. The history and user-list requests are
     * started only after it is non-null, and the like, push, hide and placeholder code all read
     * it.
     */
    private AChatModel mAChatMessageModel;
    private AdmobAdInterstitial mAdmobAdInterstitial;
    private AdmobAdRewarded mAdmobAdRewarded;

    /**
     * iMessageId is sent to the server as topId and iGroupId as groupId; iMessageType picks
     * placeholders, dialog texts and the send type (types 1 and 3 send "9", others "12").
     */
    private int iMessageId = 0, iMessageType = 0;
    private String iGroupId = "0";

    /**
     * Set from the size of the last page received: the history pages by 10 rows, the user list by
     * 50. While true, scrolling to the end no longer requests another page.
     */
    protected boolean isMaxPage = false;
    protected boolean isUserMaxPage = false;
    /**
     * iListPageCount starts at 1 and is bumped by the scroll handler before each older page is
     * requested. iListItemCount holds the row count of the last page and becomes the list
     * selection, so the rows that were already showing stay in view after a prepend.
     */
    private int iListPageCount = 1;
    private int iListItemCount = 0;

    private int mUserListPageCount = 1;

    /**
     * Single in-flight flag used by the history, header, sync, block and send requests; the
     * polling runnable and the scroll handlers check it, so at most one of the guarded loads runs
     * at a time.
     */
    protected boolean isNextDataLoading = false;

    /**
     * Result of requestIsBlock. A value of 1 makes its finish step stop polling and close the
     * screen through a dialog.
     */
    private int mIsBlock = 0;   // 강제퇴장

    /**
     * Intent flags read with Util.isBoolean after the first send finishes. Each is then cleared,
     * so its SessionManager counter goes up at most once per screen.
     */
    private int mIsAds = 0;     // 광고
    private int mIsJoin = 0;    // 참여

    /**
     * Written by the onScroll of whichever list scrolled last and read by both idle handlers. In
     * the chat list it means the first row is visible; in the drawer list it means the last row is
     * visible.
     */
    private boolean lastItemVisibleFlag = false;
    /**
     * Set after any send the server accepts. On leaving it makes the result RESULT_OK instead of
     * RESULT_CANCELED, so the caller can tell that the room changed.
     */
    private boolean isAChatListReset = false;
    private boolean isScrollBottom = false;
    private boolean isMsgView = false;
    /**
     * Mirrors whether the attachment panel is showing. onAddFileButton flips it, and a tap on the
     * input clears it, so it must change together with mAddFileLayout's visibility.
     */
    private boolean isAddFileView = false;
    private boolean isTranslate = false;
    /**
     * Kept in step by myDrawerListener; onSendButton reads it to choose between opening and
     * closing the drawer.
     */
    private boolean isDrawerShow = false;
    /**
     * The empty view is attached only after the first history load finishes, so the empty message
     * does not flash before any data has arrived.
     */
    private boolean isEmptyViewAdd = false;

    /**
     * Attachment values waiting to be sent. requestMessageSend puts each non-empty one into the
     * JSON body and resets it to "", so each attachment goes out exactly once.
     */
    private String mImageUrl = "", mSoundUrl = "",mYoutubeUrl = "", mLocation = "";
    /**
     * mCameraFilePath is set by createImageFile before the camera starts and read when the camera
     * result comes back. mEditMessage is cleared on every text send.
     */
    private String mCameraFilePath = "", mEditMessage = "";
    private String mRecFileName = "";

    public DrawerLayout mDrawerLayout;
    public View mDrawerView;

    private LinearLayout mHideLayout;
    private TextView mHideLabel;
    private ImageView mHideImageView;

    /**
     * Rebuilt on every send; it holds at most the one pending image URL for the local row shown at
     * once.
     */
    private List<String> mImageUrlList;
    private GPSTracker mGPSTracker;

    private ImageView mBtnExit, mBtnBookmark, mBtnAlram;

    private List<AChatMenuModel> mAChatMenuModels;

    /**
     * Polling interval in milliseconds. isPoolState is set by the chat list scroll listener and
     * lets a poll run only when the list is at its bottom. isThreadState keeps backThread's loop
     * going.
     */
    private final int mThreadSleep = 1500;
    private boolean isPoolState,isThreadState;
    private Thread thread;
    /**
     * Created during field setup on the main thread, so runnables posted by backThread run on the
     * UI thread, where the request objects, flags and adapter are touched.
     */
    private Handler handler = new Handler();

    // 팝업 광고 관련
    private AdViewDialog adViewDialog;
    /**
     * Interstitial exit state. mAdLoadedFail makes leaving skip the ad after a failed load.
     * isBtnExit marks the exit-room path, so the ad callbacks also send the delete request.
     * adshowClick records that the user has already asked to leave, so a late onAdLoaded shows the
     * ad at once.
     */
    private boolean mAdLoadedCheck = false, mAdDelayLoaded = false, mFailedCheck = true, mAdLoadedFail = false, isBtnExit = false, adshowClick = false;// 애드몹 광고
    /**
     * Stays true until the interstitial has loaded. While it is true, a request to leave shows a
     * loading dialog as it waits for the ad.
     */
    private boolean progressShow = true;

    /**
     * Keeps isDrawerShow in sync with the drawer. It also hides the keyboard when the drawer
     * opens, because the drawer covers the input field.
     */
    DrawerLayout.DrawerListener myDrawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (mImmKeyboard.isAcceptingText()) {
                mImmKeyboard.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
            }
            isDrawerShow = true;
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            isDrawerShow = false;
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };


    /**
     * Reads the room ids and flags from the Intent, builds both lists and the input handlers,
     * applies the skin and starts the network chain with requestIsBlock; polling starts later, in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_achat_detail);
        super.actionBarButtonViewSetting(ActionBarActivity.ACTION_BAR_TYPE.ACTION_BAR_ACHAT, "Achat");

        ViewUtil.setRate(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerView = ViewUtil.resizeView(this, R.id.drawer_view);

        ViewUtil.resizeView(this, R.id.listItemLine);
        ViewUtil.resizeView(this, R.id.drawer_bottom_layout);
        ViewUtil.resizeView(this, R.id.messageAddFileButton);
        ViewUtil.resizeView(this, R.id.messageSendButton);

        mDrawerLayout.setDrawerListener(myDrawerListener);

        iMessageId = getIntent().getIntExtra("messageId", 0);
        iMessageType = getIntent().getIntExtra("messageType", 0);
        iGroupId = getIntent().getStringExtra("groupId");
        // A missing extra becomes "0", so the groupId parameter sent with every request never
        // holds the text "null".
        if (iGroupId == null) iGroupId = "0";

        mIsAds = getIntent().getIntExtra("isAds", 0);
        mIsJoin = getIntent().getIntExtra("isJoin", 0);

        mAChatModels = new ArrayList<>();
        mAChatMenuModels = new ArrayList<>();

        // The adapter gets the same list object that the request callbacks fill, plus the room id
        // and type, which it can use to lay out rows.
        mListAdapter = new AChatDetailAdapter(this, this, mAChatModels, iMessageId, iMessageType);

        mAddFileLayout = (LinearLayout) findViewById(R.id.addFileLayout);
        ViewUtil.resizeView(this, R.id.listItemLine1);
        mBtnExit = (ImageView) ViewUtil.resizeView(this, R.id.btn_exit);
        mBtnBookmark = (ImageView) ViewUtil.resizeView(this, R.id.btn_bookmark);
        mBtnBookmark.setImageResource(R.drawable.selector_achat_bookmark_off);
        mBtnAlram = (ImageView) ViewUtil.resizeView(this, R.id.btn_alram);
        mBtnAlram.setImageResource(R.drawable.selector_achat_alram_off);

        mBtnExit.setOnClickListener(this);
        mBtnBookmark.setOnClickListener(this);
        mBtnAlram.setOnClickListener(this);

        Log.i("광고 안보임 횟수 체크", String.valueOf(SessionManager.getInstance().getAdGoneCount()));
        Log.i("광고 클릭 체크", String.valueOf(SessionManager.getInstance().getFrontADClickCheck()));
        // Decides once per screen whether an interstitial is loaded at all; see onAdInit.
        onAdInit();

        findViewById(R.id.albumButton).setOnClickListener(this);
        findViewById(R.id.cameraButton).setOnClickListener(this);
        findViewById(R.id.recordButton).setOnClickListener(this);
        findViewById(R.id.youtubeButton).setOnClickListener(this);
        findViewById(R.id.locationButton).setOnClickListener(this);
        findViewById(R.id.voicePhoneButton).setOnClickListener(this);
        findViewById(R.id.videoPhoneButton).setOnClickListener(this);
        findViewById(R.id.btn_empty).setOnClickListener(this);

        ViewUtil.resizeView(this, R.id.albumButton);
        ViewUtil.resizeView(this, R.id.cameraButton);
        ViewUtil.resizeView(this, R.id.recordButton);
        ViewUtil.resizeView(this, R.id.youtubeButton);
        ViewUtil.resizeView(this, R.id.locationButton);
        ViewUtil.resizeView(this, R.id.voicePhoneButton);
        ViewUtil.resizeView(this, R.id.videoPhoneButton);

        mHideLayout = (LinearLayout) findViewById(R.id.hide_layout);
        mHideLayout.setOnClickListener(this);

        mHideImageView = (ImageView) ViewUtil.resizeView(this, R.id.hide_imageview);
        mHideLabel = (CustomTextView) ViewUtil.resizeView(this, R.id.hide_label);

        mAChatListView = (ListView) findViewById(R.id.aChatListView);
        mFooterView = View.inflate(this, R.layout.view_list_footer, null);
        // The footer layout is added as a header because older pages load above the current rows.
        // Its progress bar is shown or hidden after each page result.
        mAChatListView.addHeaderView(mFooterView);
        mAChatListView.setAdapter(mListAdapter);
        mAChatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when a scroll comes to rest with the first row visible. For
                // example, at the top after a full 10-row page 1, page 2 is requested; isMaxPage
                // or a running load blocks it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemVisibleFlag && !isScrollBottom) {
                    if (!isMaxPage && !isNextDataLoading) {
                        iListPageCount++;
                        requestAChatDetail(iListPageCount, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The flag tests for the top of the list, where older history loads, even though
                // its name speaks of the last item.
                lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem == 0);
                // Polling is switched on when the last row is visible, for example 0 + 8 == 8 when
                // all eight rows fit on screen. It is left unchanged while the list rests exactly
                // at the top and switched off in every other position, so new messages are fetched
                // only while the user can see the newest rows.
                if ((visibleItemCount + firstVisibleItem == totalItemCount) && totalItemCount != 0) {
                    isPoolState = true;
                } else if ((firstVisibleItem == 0) && (view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0)) {
                    // 맨 위에 닿아 있으면 동기화 상태 유지
                } else {
                    isPoolState = false;
                }
            }
        });

        mAchatMenuListView = (ListView) findViewById(R.id.drawer_listview);
        mUserFooterView = View.inflate(this, R.layout.view_list_footer, null);
        // Participants page downward, so this spinner sits at the real bottom of the drawer list,
        // unlike the chat list's header spinner.
        mAchatMenuListView.addFooterView(mUserFooterView);
        mAchatMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemVisibleFlag && !isScrollBottom) {
                    if (!isUserMaxPage && !isNextDataLoading) {
                        mUserListPageCount++;
                        requestAChatUserList(mUserListPageCount, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // In the drawer the flag means the last row is visible, which the idle handler
                // above uses to ask for the next 50 participants.
                lastItemVisibleFlag = (firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0;
            }
        });

        mInputEditText = (CustomEditText) ViewUtil.resizeView(this, R.id.messageInputEditText);

        mImmKeyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mInputEditText.requestFocus();
        mInputEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the input while the keyboard is up closes the attachment panel, so the
                // two do not cover each other.
                if (mImmKeyboard.isAcceptingText() && isAddFileView) {
                    isAddFileView = false;
                    mAddFileLayout.setVisibility(View.GONE);
                }
                if (!mImmKeyboard.isAcceptingText()) {
                    mImmKeyboard.showSoftInputFromInputMethod(mInputEditText.getWindowToken(), 0);
                }
            }
        });

        // Applies the stored skin after mAChatListView exists, because the skin sets that list's
        // background.
        onAchatSkin();

        // First network call; every other load waits for its result.
        requestIsBlock();
    }

    /**
     * Chooses a row avatar. Type 32 shows the notice image with no tap action, and type 64 hides
     * the view. Other types load a round thumbnail from profileUrl plus ".thumb" and can open the
     * full image in ImageDetailViewActivity; with no URL they fall back to a gender drawable ("M",
     * "F") or the notice image. It clears the background and image first because list views reuse
     * row views.
     */
    private void setProgileImageView(ImageView imageView, int iMessageType, String profileUrl, String gender, final boolean useImagePopup) {
        // 메시지 상태별 이미지 뷰 다르게 처리
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundDrawable(null);
        imageView.setImageDrawable(null);
        switch (iMessageType) {
            case 32:
                imageView.setBackgroundResource(R.drawable.notice);
                imageView.setImageBitmap(null);
                imageView.setOnClickListener(null);
                break;
            case 64:
                imageView.setVisibility(View.GONE);
                break;
            default:
                if (profileUrl != null && !profileUrl.isEmpty()) {
                    // The thumbnail is loaded from the URL with ".thumb" appended, while the popup
                    // gets the untouched URL, so the full-size image opens on tap.
                    ImageUtil.displayImageLoadRoundProfile(profileUrl + ".thumb", imageView);
                    final ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(profileUrl);
                    if (useImagePopup) imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(AChatDetailActivity.this, ImageDetailViewActivity.class);
                            intent.putStringArrayListExtra("image_url", imageUrls);
                            intent.putExtra("position", 0);
                            startActivity(intent);
                        }
                    });
                } else {
                    imageView.setOnClickListener(null);
                    if (gender.equals("M")) {
                        imageView.setBackgroundResource(R.drawable.gender_male);
                    } else if (gender.equals("F")) {
                        imageView.setBackgroundResource(R.drawable.gender_female);
                    } else {
                        imageView.setBackgroundResource(R.drawable.notice);
                    }
                }
                break;
        }
    }

    // 아찔방 대화 리스트 가져오기
    private void requestAChatDetail(final int listPageCount, final boolean isRefresh) {
        // Returns at once while another guarded load runs; a scroll that lands here does nothing,
        // and the next idle scroll tries again.
        if (isNextDataLoading) return;
        GetAChatDetailApi api = new GetAChatDetailApi(this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("topId", iMessageId + "");
        api.addParam("groupId", iGroupId + "");
        api.addParam("page", listPageCount + "");

        api.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
                // The blocking dialog is shown only for the first, non-refresh load of page 1;
                // scroll paging relies on the header spinner instead.
                if (!isRefresh && listPageCount == 1) showLoadingDialog(true);
                isNextDataLoading = true;
            }

            @Override
            public void onFinish() {
                if (!isRefresh && listPageCount == 1) showLoadingDialog(false);
                isNextDataLoading = false;
                // Reads what onResult stored: it redraws the list and then moves the selection to
                // iListItemCount.
                mListAdapter.notifyDataSetChanged();

                // 목록이 짧으면 잠시 기다린 뒤 위치 지정
                if (mListAdapter.getCount() <= 10) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Position 0 is the spinner header, so after a 10-row page is put in
                            // front, setSelection(10) puts the newest row of that page at the top,
                            // just above the row that was first before.
                            mAChatListView.setSelection(iListItemCount);
                        }
                    }, 1000);
                } else {
                    mAChatListView.setSelection(iListItemCount);
                }

                if (!isEmptyViewAdd) {
                    isEmptyViewAdd = true;
                    // Attached once, after the first load has finished; see isEmptyViewAdd.
                    mAChatListView.setEmptyView(findViewById(R.id.emptyElement));
                }

                if (mListAdapter.getCount() > 0 && !isMsgView) isMsgView = true;
            }

            @Override
            public void onResult(Object response, Exception ex) {
                Log.i("아챗방 대화목록 가져오기 >>", String.valueOf(response));
                if (ex == null) {
                    // 페이지가 1페이지일 경우 기존에 있던 리스트 삭제
                    if (listPageCount == 1) mAChatModels.clear();
                    // 새로 받은 목록을 기존 목록 앞에 붙임
                    List<AChatModel> originalList = new ArrayList<>();
                    // The new page goes in front of the rows already loaded. For example, existing
                    // rows A..J plus a new page P1..P10 become P1..P10, A..J, and the order inside
                    // each part is kept.
                    List<AChatModel> updateList = (ArrayList<AChatModel>) response;
                    originalList.addAll(updateList);
                    if (mAChatModels.size() > 0) {
                        originalList.addAll(mAChatModels);
                        mAChatModels.clear();
                    }
                    mAChatModels.addAll(originalList);
                    // An empty room of any type except 3 gets two local rows that are never sent:
                    // a type 99 notice with a greeting (string 0006 for type 1, 0007 otherwise)
                    // and a type 4 row showing the room header's content. The header was loaded
                    // before this request started, so mAChatMessageModel is set here.
                    if(mAChatModels.size() == 0 && iMessageType != 3) {
                        AChatModel aChatModel = new AChatModel();
                        // The notice avatar's base address comes from the "achat.files.url" system
                        // property, or from the built-in default when that property is unset.
                        aChatModel.setSenderProfileUrl(System.getProperty("achat.files.url", "http://image.chatservice.example") + "/files/notice_profile.png");
                        if (iMessageType == 1) {
                            aChatModel.setContent(getResources().getString(R.string.achat_str_0006));
                        } else {
                            aChatModel.setContent(getResources().getString(R.string.achat_str_0007));
                        }
                        aChatModel.setSendDate(DateUtil.getNowTime());
                        aChatModel.setType(99);
                        aChatModel.setRecordUrl("");
                        aChatModel.setYoutubeUrl("");
                        mAChatModels.add(aChatModel);
                        AChatModel aChatModel1 = new AChatModel();
                        aChatModel1.setMessageId(mAChatMessageModel.getMessageId());
                        aChatModel1.setMessageKey(mAChatMessageModel.getMessageKey());
                        aChatModel1.setSenderProfileUrl(mAChatMessageModel.getSenderProfileUrl());
                        aChatModel1.setIsOwner(true);
                        aChatModel1.setIsSender(mAChatMessageModel.getIsSender());
                        aChatModel1.setContent(mAChatMessageModel.getContent());
                        aChatModel1.setSendDate(DateUtil.getNowTime());
                        aChatModel1.setRecordUrl("");
                        aChatModel1.setType(4);
                        mAChatModels.add(aChatModel1);
                    }
                    List<AChatModel> lstAChatModels = (ArrayList<AChatModel>) response;
                    // The page size is 10: a full page means there may be more, so the spinner
                    // stays up. For example, 7 rows set isMaxPage and hide the spinner. The raw
                    // response is counted, so the local placeholder rows never change this test.
                    if (lstAChatModels.size() == 10) {
                        isMaxPage = false;
                        mFooterView.setVisibility(View.VISIBLE);
                        mFooterView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    } else {
                        isMaxPage = true;
                        mFooterView.setVisibility(View.GONE);
                        mFooterView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                    // Records the raw page size for the selection step in onFinish; a 3-row last
                    // page gives selection 3.
                    iListItemCount = lstAChatModels.size();

                } else {
                    if (response != null) {
                        // Only the server codes 100, 102, 112 and 113 produce the dialog; other
                        // error codes, and errors without a response, pass silently here. The cast
                        // expects the response to be an Integer when ex is set.
                        if ((int) response == 100 ||
                                (int) response == 102 ||
                                (int) response == 112 ||
                                (int) response == 113) {
                            DefaultDialog dlg = new DefaultDialog(AChatDetailActivity.this);
                            dlg.setMessage(getResources().getString(R.string.alert_message_0009));

                            dlg.show();
                        }
                    }
                }
            }
        });
    }

    /**
     * 메시지 상세 가져오기
     */
    private void requestAChatMessageDetail() {
        if (isNextDataLoading) return;
        GetAChatMessageDetailApi api = new GetAChatMessageDetailApi(this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("uuid", JalriBexApp.getUUID(this));
        api.addParam("messageId", iMessageId + "");
        api.addParam("groupId", iGroupId + "");

        api.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
                isNextDataLoading = true;
            }

            @Override
            public void onFinish() {
                isNextDataLoading = false;
                // If the header did not load, the chain stops here, and neither the history nor
                // the participant list is requested.
                if (mAChatMessageModel == null) return;
                // Both counters are still 1 on the first pass, so this loads the first history
                // page and the first participant page.
                requestAChatDetail(iListPageCount, false);
                requestAChatUserList(mUserListPageCount, false);
            }

            @Override
            public void onResult(Object response, Exception ex) {
                if (ex == null) {
                    mAChatMessageModel = (AChatModel) response;
                    // The title shows the room nickname followed by the reply count, for example
                    // "Lounge(5)".
                    setTextFiled(mAChatMessageModel.getNickname() + "(" + mAChatMessageModel.getReplyUserCnt() + ")");
                    if (mAChatMessageModel.getIsLike() == 1) mBtnBookmark.setImageResource(R.drawable.selector_achat_bookmark);
                    else mBtnBookmark.setImageResource(R.drawable.selector_achat_bookmark_off);
                    if (mAChatMessageModel.getIsPush() == 1) mBtnAlram.setImageResource(R.drawable.selector_achat_alram);
                    else mBtnAlram.setImageResource(R.drawable.selector_achat_alram_off);

                    // The drawer adapter is built here, after the header is known, because it
                    // needs the owner and type values. requestAChatUserList calls
                    // notifyDataSetChanged on it, so that request must come after this one.
                    mMenuListAdapter = new AChatMenuListAdapter(AChatDetailActivity.this, mAChatMenuModels, iMessageId, mAChatMessageModel.getIsSender(), mAChatMessageModel.getType());
                    mAchatMenuListView.setAdapter(mMenuListAdapter);

                    onMessageIsHidden(mAChatMessageModel.getIsHidden());
                } else {
                    if (response != null) {
                        if ((int) response == 100 ||
                                (int) response == 102 ||
                                (int) response == 112 ||
                                (int) response == 113) {
                            DefaultDialog dlg = new DefaultDialog(AChatDetailActivity.this);
                            dlg.setMessage(getResources().getString(R.string.alert_message_0009));
                            dlg.show();
                        }
                    } else {
                        // handlerException in the base activity gets first chance at the error;
                        // the generic toast appears only when it reports that it did not handle
                        // it.
                        if (!handlerException(ex)) {
                            Toast.makeText(AChatDetailActivity.this, getResources().getString(R.string.etc_error_alert), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    // 아찔방 참여자 리스트 가져오기
    private void requestAChatUserList(final int listPageCount, boolean isRefresh) {
        // Unlike the other loads, this request neither checks nor sets isNextDataLoading, so it
        // can run alongside the history load it is started with.
        GetAchatUserListApi api = new GetAchatUserListApi(this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("topId", iMessageId + "");
        api.addParam("groupId", iGroupId + "");
        api.addParam("page", listPageCount + "");

        api.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(Object response, Exception ex) {
                if (ex == null) {
                    // Tests the field rather than the page argument. On the first page it adds
                    // three fixed drawer rows ahead of the participants: type 1 with the room
                    // nickname, type 2 with the header content and type 4 with a section label.
                    if (mUserListPageCount == 1) {
                        AChatMenuModel achatMenuModel = new AChatMenuModel();
                        achatMenuModel.setMenuType(1);
                        achatMenuModel.setNickname(mAChatMessageModel.getNickname());
                        mAChatMenuModels.add(achatMenuModel);
                        AChatMenuModel achatMenuModel1 = new AChatMenuModel();
                        achatMenuModel1.setMenuType(2);
                        achatMenuModel1.setNickname(mAChatMessageModel.getContent());
                        mAChatMenuModels.add(achatMenuModel1);
                        AChatMenuModel achatMenuModel2 = new AChatMenuModel();
                        achatMenuModel2.setMenuType(4);
                        achatMenuModel2.setNickname(getResources().getString(R.string.achat_str_0036));
                        mAChatMenuModels.add(achatMenuModel2);
                    }
                    List<AChatMenuModel> userList = (ArrayList<AChatMenuModel>) response;
                    mAChatMenuModels.addAll(userList);
                    // Only the room owner (isSender 1) gets the hide toggle, and its label is set
                    // again from the current hidden state.
                    if (mAChatMessageModel.getIsSender() == 1) {
                        mHideLayout.setVisibility(View.VISIBLE);
                        onMessageIsHidden(mAChatMessageModel.getIsHidden());
                    }
                    // The exit, bookmark and alarm buttons are shown only to users who have joined
                    // the room.
                    if (mAChatMessageModel.getIsJoin() == 1) {
                        mBtnExit.setVisibility(View.VISIBLE);
                        mBtnBookmark.setVisibility(View.VISIBLE);
                        mBtnAlram.setVisibility(View.VISIBLE);
                    }
                    // Participant pages hold 50 rows; 50 or more keeps paging open, and for
                    // example 12 rows mark the list as complete.
                    if (userList.size() >= 50) {
                        isUserMaxPage = false;
                        mUserFooterView.setVisibility(View.VISIBLE);
                        mUserFooterView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    } else {
                        isUserMaxPage = true;
                        mUserFooterView.setVisibility(View.GONE);
                        mUserFooterView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                    mMenuListAdapter.notifyDataSetChanged();
                } else {
                    if (response != null) {
                        if ((int) response == 100 ||
                                (int) response == 102 ||
                                (int) response == 112 ||
                                (int) response == 113) {
                            // The dialog is skipped when the activity is already finishing,
                            // because a dialog cannot be shown on a closing window.
                            if (!isFinishing()) {
                                new AlertDialog.Builder(AChatDetailActivity.this)
                                        .setMessage(getResources().getString(R.string.alert_message_0009))
                                        .show();
                            }
                        }
                    }
                }
            }
        });
    }

    // 아찔방  대화 동기화
    private void requestAChatSync() {
        // Skips this poll if another guarded load is running; the loop tries again 1500 ms later.
        if (isNextDataLoading) return;
        GetAchatSyncApi api = new GetAchatSyncApi(this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("uuid", JalriBexApp.getUUID(this));
        api.addParam("topId", iMessageId + "");
        api.addParam("groupId", iGroupId + "");
        api.addParam("type", iMessageType + "");

        api.request(new Request.RequestHandler() {
            // Set per request in onResult, so onFinish redraws only when rows actually arrived and
            // not on every empty poll.
            boolean isNew = false;

            @Override
            public void onStart() {
                isNextDataLoading = true;
            }

            @Override
            public void onFinish() {
                isNextDataLoading = false;
                if (mAChatModels.size() > 0) {
                    // A newest row with isBlock 1 means the user was removed: polling stops, and
                    // the screen closes through a dialog, or closes at once if it is already
                    // finishing.
                    if (mAChatModels.get(mAChatModels.size() - 1).getIsBlock() == 1) {
                        onStopThread();
                        if (AChatDetailActivity.this != null && !AChatDetailActivity.this.isFinishing()) {
                            DefaultDialog dlg = new DefaultDialog(AChatDetailActivity.this);
                            dlg.setMessage(getResources().getString(R.string.achat_str_0010));
                            dlg.setOnClickListener(new DefaultDialog.ClickListener() {
                                @Override
                                public void onClick() {
                                    AChatDetailActivity.this.finish();
                                }
                            });
                            dlg.show();

                        } else {
                            AChatDetailActivity.this.finish();
                        }
                    } else if (isNew) mListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResult(Object response, Exception ex) {
                if (ex == null) {
                    ArrayList<AChatModel> lstAChatModels = (ArrayList<AChatModel>) response;
                    if (lstAChatModels.size() > 0) {
                        isNew = true;
                        // Rows from the sync are appended at the end, after the newest rows
                        // already shown, including local rows added by requestMessageSend.
                        mAChatModels.addAll(lstAChatModels);
                    }

                }
            }
        });
    }

    // 채팅방 전송 버튼
    public void onSendMessageButton(View view) {
        // onUserCheck in the base activity decides from the member level whether this user may
        // send at all.
        if (super.onUserCheck(SessionManager.getInstance().getMemberLevel())) {
            String aText = mInputEditText.getText().toString().trim();
            if (aText.length() > 0) {
                // Repeat limit: the same text may be sent twice in a row. First "hi": the text
                // differs, so it is stored with count 0, the count rises to 1 and the message is
                // sent. Second "hi": count 1 < 2, so the count rises to 2 and it is sent. Third
                // "hi": count 2 >= 2, so the dialog shows and nothing is sent. Any other text
                // resets the count, and because it lives in SessionManager it is not tied to this
                // screen.
                if (SessionManager.getInstance().getLastChatInput().equals(aText)) {
                    if (SessionManager.getInstance().getLastChatInputCount() >= 2) {
                        DefaultDialog dlg = new DefaultDialog(this);
                        dlg.setMessage(getResources().getString(R.string.alert_message_0066));
                        dlg.show();
                        return;
                    }
                } else {
                    SessionManager.getInstance().setLastChatInput(aText);
                    SessionManager.getInstance().setLastChatInputCount(0);
                }
                SessionManager.getInstance().setLastChatInputCount((SessionManager.getInstance().getLastChatInputCount() + 1));
                requestMessageSend(aText);
                // The input is cleared as soon as the request is queued, not when the server
                // answers.
                mInputEditText.setText("");
                isTranslate = false;
                mEditMessage = "";
            }
        }
    }

    // 채팅방 추가파일 전송 버튼
    public void onAddFileButton(View view) {
        // Opening the panel hides the keyboard, so the two never overlap; closing it leaves the
        // keyboard as it is.
        if (super.onUserCheck(SessionManager.getInstance().getMemberLevel())) {
            if (isAddFileView) {
                mAddFileLayout.setVisibility(View.GONE);
            } else {
                mAddFileLayout.setVisibility(View.VISIBLE);
                if (mImmKeyboard.isAcceptingText()) {
                    mImmKeyboard.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
                }
            }
            // The XOR flips the flag after the visibility change, so the flag and the panel stay
            // in step.
            isAddFileView ^= true;
        }
    }

    /**
     * Asks whether this user is blocked from the room and, if not, starts the header load; this is
     * the first step of the loading chain.
     */
    private void requestIsBlock() {
        GetAchatIsBlockApi api = new GetAchatIsBlockApi(this);
        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("uuid", JalriBexApp.getUUID(this));
        api.addParam("topId", iMessageId + "");

        api.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
                // Set here and cleared only on the not-blocked path, so a blocked user's screen
                // keeps every guarded request and the polling loop idle until it closes.
                isNextDataLoading = true;
            }

            @Override
            public void onFinish() {
                if (mIsBlock == 1) {
                    onStopThread();
                    DefaultDialog dlg = new DefaultDialog(AChatDetailActivity.this);
                    dlg.setMessage(getResources().getString(R.string.achat_str_0010));
                    dlg.setOnClickListener(new DefaultDialog.ClickListener() {
                        @Override
                        public void onClick() {
                            AChatDetailActivity.this.finish();
                        }
                    });
                    dlg.show();
                } else {
                    isNextDataLoading = false;
                    // The flag must be cleared before this call, because requestAChatMessageDetail
                    // returns early while isNextDataLoading is true.
                    requestAChatMessageDetail();
                }
            }

            @Override
            public void onResult(Object response, Exception ex) {
                if (ex == null) {
                    // On a failed request mIsBlock stays 0, so the chain goes on to load the room.
                    mIsBlock = (int) response;
                } else {
                    if (!handlerException(ex)) {
                        Toast.makeText(AChatDetailActivity.this, getResources().getString(R.string.etc_error_alert), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    // 아찔방 메시지 전송
    private void requestMessageSend(String sendMessage) {
        // A local row with messageId 0 and the current time is appended and shown at once, before
        // the server answers; later syncs append what the server sends.
        mImageUrlList = new ArrayList<>();
        if (!mImageUrl.equals("")) mImageUrlList.add(mImageUrl);
        AChatModel aChatModel = new AChatModel();
        aChatModel.setMessageId(0);
        aChatModel.setMessageKey("");
        aChatModel.setSenderProfileUrl(Constants.ACHAT_MY_PROFILE_URL);
        aChatModel.setIsOwner(false);
        aChatModel.setIsSender(1);
        aChatModel.setContent(sendMessage);
        aChatModel.setImageUrl(mImageUrlList);
        aChatModel.setSendDate(DateUtil.getNowTime());
        aChatModel.setRecordUrl(mSoundUrl);
        aChatModel.setYoutubeUrl(mYoutubeUrl);
        aChatModel.setLocation(mLocation);
        mAChatModels.add(aChatModel);
        mListAdapter.notifyDataSetChanged();
        // getCount includes the header view, so count minus one is the last message row.
        mAChatListView.setSelection(mAChatListView.getCount() - 1);

        SetAchatWriteApi api = new SetAchatWriteApi(this);
        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("topId", iMessageId + "");
        api.addParam("groupId", iGroupId + "");
        api.addParam("profileUrl", Constants.ACHAT_MY_PROFILE_URL);
        JSONObject jsonObject = new JSONObject();
        // contentType is 0 for text, 1 for image, 5 for recording and 3 for YouTube. Later checks
        // override earlier ones, so an image and a YouTube id pending together send type 3. A
        // location leaves the type unchanged, so a location-only message goes out as type 0.
        int type = 0;
        try {
            jsonObject.put("Content", sendMessage);

            // A pending image URL is wrapped in a one-element array under "url" and then consumed;
            // with no image the key holds an empty string instead of an array.
            if (mImageUrl != "") {
                JSONArray arr = new JSONArray();
                arr.put(mImageUrl);
                jsonObject.put("url", arr);
                mImageUrl = "";
                type = 1;
            } else {
                jsonObject.put("url", "");
            }

            if (mSoundUrl != "") {
                type = 5;
                jsonObject.put("recordUrl", mSoundUrl);
                mSoundUrl = "";
            } else {
                jsonObject.put("recordUrl", "");
            }

            if (mYoutubeUrl != "") {
                type = 3;
                jsonObject.put("youtubeUrl", mYoutubeUrl);
                mYoutubeUrl = "";
            } else {
                jsonObject.put("youtubeUrl", "");
            }

            if (mLocation != "") {
                jsonObject.put("location", mLocation);
                mLocation = "";
            } else {
                jsonObject.put("location", "");
            }

        } catch (JSONException e) {

        }

        // The whole JSON body travels as Base64 in the "cont" parameter; Base64.DEFAULT wraps long
        // output with line breaks.
        api.addParam("cont", Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT));

        api.addParam("countryCode", SessionManager.getInstance().getCountryCode());

        // Room types 1 and 3 post with type "9", all other rooms with "12".
        api.addParam("type", iMessageType == 1 || iMessageType == 3 ? "9" : "12");

        api.addParam("contentType", type + "");
        Log.i("api >>", String.valueOf(api));

        api.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
                isNextDataLoading = true;
            }

            @Override
            public void onFinish() {
                isNextDataLoading = false;
                // The ad and join counters in SessionManager rise once per screen, after the first
                // send finishes, whether or not the server accepted it.
                if (!isMsgView) isMsgView = true;
                if (Util.isBoolean(mIsAds)) {
                    mIsAds = 0;
                    SessionManager.getInstance().setAchatStanceCount(SessionManager.getInstance().getAchatStanceCount() + 1);
                }
                if (Util.isBoolean(mIsJoin)) {
                    mIsJoin = 0;
                    SessionManager.getInstance().setAchatJoinCount(SessionManager.getInstance().getAchatJoinCount() + 1);
                }
            }

            @Override
            public void onResult(Object response, Exception ex) {
                if (ex == null) {
                    // Only a successful send marks the room as changed for the result handed back
                    // on leaving.
                    isAChatListReset = true;
                }
            }
        });
    }

    /**
     * 서버에 이미지/녹음 파일 업로드
     */
    private void requestImageUrl(final String filePath, final int uploadType) {
        // Files over 5242880 bytes (5 × 1024 × 1024) are refused with a toast; for example, a
        // 6,000,000-byte photo never uploads. A path to a missing file is still handed to the
        // upload.
        if (filePath != null && filePath != "") {
            File file = new File(filePath);
            if (file.exists() && file.length() > 5242880) {
                Toast.makeText(this, getResources().getString(R.string.alert_message_0065), Toast.LENGTH_SHORT).show();
                return;
            }
            SetImageUploadApi api = new SetImageUploadApi(this);
            // The file goes up as multipart field "upload", and the server's reply text is taken
            // as the stored file's URL.
            api.addFile("upload", filePath);

            api.request(new Request.RequestHandler() {
                @Override
                public void onResult(Object response, Exception ex) {
                    if (ex == null) {
                        if (uploadType == UPLOAD_IMAGE) {
                            mImageUrl = response.toString();
                        } else if (uploadType == UPLOAD_SOUND) {
                            mSoundUrl = response.toString();
                        }
                    } else {
                        if (!handlerException(ex))
                            Toast.makeText(AChatDetailActivity.this, getResources().getString(R.string.etc_error_alert), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFinish() {
                    // After a sound upload, successful or not, the local recording is deleted when
                    // it sits in a folder named "Records"; a missing parent folder or a failed
                    // delete is ignored.
                    if (uploadType == UPLOAD_SOUND) {
                        try {
                            File file = new File(filePath);
                            String sDirName = file.getParentFile().getName();
                            if (sDirName.equals("Records")) {
                                file.delete();
                            }
                        } catch (Exception e) {
                        }
                    }

                    // A pending URL is sent at once as its own message with empty text, so each
                    // upload produces exactly one chat row.
                    if (mImageUrl != "" || mSoundUrl != "") {
                        requestMessageSend("");
                    }
                }
            });
        }
    }

    // 아찔방 삭제
    private void requestAChatDelete(int iMessageId, String iGroupId) {
        // Its parameters shadow the fields of the same names. A successful delete finishes the
        // activity, and failures are ignored.
        SetAChatDeleteApi api = new SetAChatDeleteApi(this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("topId", iMessageId + "");
        api.addParam("groupId", iGroupId + "");

        api.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onResult(Object response, Exception ex) {
                if (ex == null) {
                    AChatDetailActivity.this.finish();
                }
            }
        });
    }

    // 아찔방 좋아요
    private void requestAChatLike(String iGroupId) {
        // Success updates the cached header and the bookmark icon together, so the next tap calls
        // the opposite request; failures leave both unchanged.
        SetAchatLikeApi api = new SetAchatLikeApi(this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("groupId", iGroupId + "");

        api.request(new Request.RequestHandler() {
            @Override
            public void onResult(Object response, Exception ex) {
                if (ex == null) {
                    mAChatMessageModel.setIsLike(1);
                    mBtnBookmark.setImageResource(R.drawable.selector_achat_bookmark);
                    Toast.makeText(AChatDetailActivity.this, getResources().getString(R.string.alert_message_0057), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 아찔방 좋아요 취소
    private void requestAChatLeleaseLike(String iGroupId) {
        SetAchatReleaseLikeApi api = new SetAchatReleaseLikeApi(this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("groupId", iGroupId + "");

        api.request(new Request.RequestHandler() {
            @Override
            public void onResult(Object response, Exception ex) {
                if (ex == null) {
                    mAChatMessageModel.setIsLike(0);
                    mBtnBookmark.setImageResource(R.drawable.selector_achat_bookmark_off);
                    Toast.makeText(AChatDetailActivity.this, getResources().getString(R.string.alert_message_0058), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 아찔방  푸시 on/off
    private void requestAChatAlram(String iGroupId) {
        SetAchatAlramPushApi api = new SetAchatAlramPushApi(this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("groupId", iGroupId + "");
        // Sends the opposite of the cached push state and flips the cache only on success; for
        // example isPush 0 sends "1" and then shows the alarm-on icon.
        api.addParam("isPush", mAChatMessageModel.getIsPush() == 0 ? "1" : "0");

        api.request(new Request.RequestHandler() {
            @Override
            public void onResult(Object response, Exception ex) {
                if (ex == null) {
                    if (mAChatMessageModel.getIsPush() == 0) {
                        mAChatMessageModel.setIsPush(1);
                        mBtnAlram.setImageResource(R.drawable.selector_achat_alram);
                        Toast.makeText(AChatDetailActivity.this, getResources().getString(R.string.alert_message_0059), Toast.LENGTH_SHORT).show();
                    } else {
                        mAChatMessageModel.setIsPush(0);
                        mBtnAlram.setImageResource(R.drawable.selector_achat_alram_off);
                        Toast.makeText(AChatDetailActivity.this, getResources().getString(R.string.alert_message_0060), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * isHidden is the current state; the request asks for the opposite, for example 0 sends "1",
     * and the cached header and the toggle's label follow only on success.
     */
    private void requestMessageHidden(final int iMessageId, final int isHidden) {
        SetMessageHiddenApi api = new SetMessageHiddenApi(this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("topId", iMessageId + "");
        api.addParam("isHidden", isHidden == 0 ? "1" : "0");

        api.request(new Request.RequestHandler() {
            @Override
            public void onResult(Object response, Exception ex) {
                if (ex == null) {
                    if (isHidden == 0) {
                        mAChatMessageModel.setIsHidden(1);
                        Toast.makeText(AChatDetailActivity.this, getResources().getString(R.string.alert_message_0061), Toast.LENGTH_SHORT).show();
                    } else {
                        mAChatMessageModel.setIsHidden(0);
                        Toast.makeText(AChatDetailActivity.this, getResources().getString(R.string.alert_message_0062), Toast.LENGTH_SHORT).show();
                    }

                    onMessageIsHidden(mAChatMessageModel.getIsHidden());
                }
            }
        });
    }

    /**
     * Any live loop is interrupted and its reference dropped before a fresh loop starts with
     * isThreadState set to true; onResume calls this on every resume.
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
     * Clearing the flag ends the loop at its next check; the interrupt cuts short the current 1500
     * ms sleep.
     */
    private void onStopThread() {
        isThreadState = false;
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Does no network work itself. Each pass posts a runnable to the main handler and then sleeps,
     * so the flag checks and requestAChatSync run on the UI thread; a poll happens only when
     * nothing is loading and isPoolState is true.
     */
    private class backThread extends Thread {
        @Override
        public void run() {
            while (isThreadState) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isNextDataLoading) {
                            if (isPoolState) requestAChatSync();
                        }
                    }
                });

                try {
                    // Exceptions, including the interrupt sent by onStopThread, are swallowed;
                    // only isThreadState ends the loop.
                    Thread.sleep(mThreadSleep);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Creates an empty .jpg under the session file path's Pictures folder, named from the current
     * time plus the random part createTempFile adds, and keeps its path for the camera result.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        File image = File.createTempFile(System.currentTimeMillis() + "", ".jpg", Util.makeDirectory(SessionManager.getInstance().getFilePath() + "/Pictures/"));// 파일경로

        mCameraFilePath = image.getPath();
        return image;
    }

    /**
     * Routes every view registered with this listener: room actions, attachments, calls and the
     * hide toggle.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_exit:
                // Exiting asks for confirmation, with a different message for type 3 rooms. With a
                // usable ad, the ad callbacks do the delete and the finish, and isBtnExit tells
                // them to delete; without one, the delete is sent and the screen closes at once.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_message_0015)
                        .setMessage(iMessageType == 3 ? R.string.alert_message_0005 : R.string.alert_message_0063)
                        .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                isBtnExit = true;
                                if (mAdmobAdInterstitial != null && !mAdLoadedFail) {
                                    adshowClick = true;
                                    if(progressShow) showAdLoadingDialog(true);
                                    mAdmobAdInterstitial.adShow();
                                } else {
                                    requestAChatDelete(iMessageId, iGroupId);
                                    finish();
                                }
                            }
                        }).setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                break;
            case R.id.btn_bookmark:
                // The cached like state decides which request goes out, so the bookmark button
                // toggles.
                if (mAChatMessageModel.getIsLike() == 1) {
                    requestAChatLeleaseLike(iGroupId);
                } else {
                    requestAChatLike(iGroupId);
                }
                break;
            case R.id.btn_alram:
                requestAChatAlram(iGroupId);
                break;
            case R.id.albumButton:
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent, ACTIVITY_RESULT_GALLERY);
                break;
            case R.id.cameraButton:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Log.d("cameraButton>>", intent.toString());

                // The target file is created before launch, because the camera writes into it and
                // the result handler reads it back through mCameraFilePath; if creation fails the
                // camera is not started.
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ignored) {
                }

                if (photoFile != null) {
                    Log.d("photoFile>>", photoFile.toString());
                    // From API 23 the file is shared through a FileProvider content Uri, whose
                    // authority must match the provider the app declares; older versions pass a
                    // plain file Uri.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT > 22 ? FileProvider.getUriForFile(this, "com.jalribex.achat.provider", photoFile) : Uri.fromFile(photoFile));
                    startActivityForResult(intent, ACTIVITY_RESULT_CAMERA);
                }
                break;
            case R.id.recordButton:
                // RecordActivity returns a "fileName" extra, which onActivityResult looks for
                // under the Records folder.
                intent = new Intent(this, RecordActivity.class);
                intent.putExtra("messageId", iMessageId);
                startActivityForResult(intent, ACTIVITY_RESULT_RECORD);
                break;
            case R.id.youtubeButton:
                intent = new Intent(this, YoutubeSearchActivity.class);
                startActivityForResult(intent, ACTIVITY_RESULT_YOUTUBE);
                break;
            case R.id.locationButton:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_message_0015)
                        .setMessage(R.string.alert_message_0077)
                        .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Any earlier tracker is stopped first, so only one location
                                // request is live at a time.
                                if (mGPSTracker != null) mGPSTracker.stopUsingGPS();
                                showLoadingDialog(true);
                                mGPSTracker = new GPSTracker(AChatDetailActivity.this, new GPSTracker.CallBack() {
                                    @Override
                                    public void getLocation(double lat, double lng) {
                                        showLoadingDialog(false);
                                        // The fix is sent as "lat,lng", for example "37.5,127.0",
                                        // through an empty-text send, and the tracker is stopped
                                        // after one reading.
                                        mLocation = lat + "," + lng;
                                        requestMessageSend("");
                                        mGPSTracker.stopUsingGPS();
                                    }

                                    @Override
                                    public void onTimeouted() {
                                        Toast.makeText(AChatDetailActivity.this, getResources().getString(R.string.alert_message_0027), Toast.LENGTH_SHORT).show();
                                        showLoadingDialog(false);
                                    }

                                    @Override
                                    public void canGetLocation(Boolean canGetLocation) {
                                        showLoadingDialog(false);
                                        // When location cannot be read, the user is offered the
                                        // system location settings; nothing is sent.
                                        if (!canGetLocation) {
                                            new AlertDialog.Builder(AChatDetailActivity.this)
                                                    .setTitle(R.string.alert_message_0016)
                                                    .setMessage(R.string.alert_message_0017)
                                                    .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent2 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                            startActivity(intent2);
                                                        }
                                                    }).setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                break;
            case R.id.voicePhoneButton:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.achat_str_0043)
                        .setMessage(R.string.alert_message_0079)
                        .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Voice and video calls start the same screen with the same room
                                // extras and an empty channelId; only callType differs.
                                Intent intent = new Intent(AChatDetailActivity.this, AchatPhoneActivity.class);
                                intent.putExtra("callType", "voice");
                                intent.putExtra("channelId", "");
                                intent.putExtra("iMessageId", iMessageId);
                                intent.putExtra("iGroupId", iGroupId);
                                intent.putExtra("iMessageType", iMessageType);
                                startActivityForResult(intent, ACTIVITY_RESULT_CALL);
                            }
                        }).setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                break;
            case R.id.videoPhoneButton:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.achat_str_0044)
                        .setMessage(R.string.alert_message_0080)
                        .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(AChatDetailActivity.this, AchatPhoneActivity.class);
                                intent.putExtra("callType", "video");
                                intent.putExtra("channelId", "");
                                intent.putExtra("iMessageId", iMessageId);
                                intent.putExtra("iGroupId", iGroupId);
                                intent.putExtra("iMessageType", iMessageType);
                                startActivityForResult(intent, ACTIVITY_RESULT_CALL);
                            }
                        }).setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                break;
            case R.id.hide_layout:
                // The current hidden state is passed, and requestMessageHidden asks the server for
                // the opposite.
                requestMessageHidden(iMessageId, mAChatMessageModel.getIsHidden());
                break;
        }
    }

    /**
     * Sets the toggle's label and icon from a hidden flag: 0 shows string 0037 with hide2, and any
     * other value shows string 0038 with hide.
     */
    private void onMessageIsHidden(int isHidden) {
        if (isHidden == 0) {
            mHideLabel.setText(getResources().getString(R.string.achat_str_0037));
            mHideImageView.setImageResource(R.drawable.hide2);
        } else {
            mHideLabel.setText(getResources().getString(R.string.achat_str_0038));
            mHideImageView.setImageResource(R.drawable.hide);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_RESULT_GALLERY:
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.alert_message_0015)
                            .setMessage(R.string.alert_message_0044)
                            .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The picked Uri is turned into a file path and resized
                                        // before upload; any failure on the way is swallowed, so
                                        // nothing is sent.
                                        Uri imgUri = data.getData();
                                        String realPath = ImageRealPath.getRealPathFromURI_API11to18(AChatDetailActivity.this, imgUri);
                                        requestImageUrl(ImageUtil.getResizeBitmapPath(realPath), UPLOAD_IMAGE);
                                    } catch (Exception e) {
                                    }
                                }
                            }).setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    break;
                case ACTIVITY_RESULT_CAMERA:
                    // Uses the path recorded by createImageFile when the camera was launched.
                    requestImageUrl(ImageUtil.getResizeBitmapPath(mCameraFilePath), UPLOAD_IMAGE);
                    break;
                case ACTIVITY_RESULT_CROP:
                    break;
                case ACTIVITY_RESULT_RECORD:
                    mRecFileName = data.getStringExtra("fileName");
                    // The recording is uploaded from the Records folder; because of that folder
                    // name, requestImageUrl deletes the file afterwards.
                    requestImageUrl(SessionManager.getInstance().getFilePath() + "/Records/" + mRecFileName, UPLOAD_SOUND);
                    break;
                case ACTIVITY_RESULT_YOUTUBE:
                    // A YouTube result needs no upload: the id goes straight into the next send.
                    mYoutubeUrl = data.getStringExtra("youtubeId");
                    requestMessageSend("");
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before any ad shows, so it stays in place however the activity
        // finishes afterwards.
        if (isAChatListReset) setResult(RESULT_OK);
        else setResult(RESULT_CANCELED);
        // With an interstitial that has not failed, the ad is shown, or the screen waits for it
        // behind a loading dialog, and the ad callbacks finish the activity. With no ad object,
        // because of a pass count, the screen closes at once.
        if (mAdmobAdInterstitial != null && !mAdLoadedFail) {
            adshowClick = true;
            if(progressShow) showAdLoadingDialog(true);
            mAdmobAdInterstitial.adShow();
        } else {
            finish();
        }
    }

    /**
     * Uses up one ad pass if any are left; for example a pass count of 2 drops to 1 and no
     * interstitial is loaded, so leaving this time shows no ad.
     */
    private void onAdInit() {
        if (SessionManager.getInstance().getAdPassCount() > 0) {
            SessionManager.getInstance().setAdPassCount(SessionManager.getInstance().getAdPassCount() - 1);
        } else {
            onAdLoaderAdmobInterstitail();
        }
    }

    /**
     * Same exit path as onBackPressed, for the action bar's exit button.
     */
    @Override
    public void onExitButton(View view) {
        if (isAChatListReset) setResult(RESULT_OK);
        else setResult(RESULT_CANCELED);

        if (mAdmobAdInterstitial != null && !mAdLoadedFail) {
            adshowClick = true;
            if(progressShow) showAdLoadingDialog(true);
            mAdmobAdInterstitial.adShow();
        } else {
            finish();
        }
    }

    /**
     * Repurposes the action bar's send button as the drawer toggle, after the base behaviour has
     * run.
     */
    @Override
    public void onSendButton(View view) {
        super.onSendButton(view);
        if (isDrawerShow) {
            mDrawerLayout.closeDrawer(mDrawerView);

        } else {
            mDrawerLayout.openDrawer(mDrawerView);
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling runs from onResume to onStop, so it keeps going while the screen is merely
        // paused.
        onStartThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops when the screen is no longer visible, and the adapter's media playback
        // stops with it.
        onStopThread();
        mListAdapter.onMideaStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the ad loading dialog before teardown, so a dialog left showing does not
        // outlive the activity's window.
        showAdLoadingDialog(false);
        super.onDestroy();
    }

    /**
     * Reads the stored skin number: 1, 2 and 3 each pick a list background and add/send button
     * images, and any other value falls back to white with the default buttons.
     */
    private void onAchatSkin() {
        int i = SessionManager.getInstance().getAChatSkin();
        ImageView mButton = (ImageView)findViewById(R.id.messageAddFileButton);
        ImageView sButton = (ImageView)findViewById(R.id.messageSendButton);

        switch (i) {
            case 1:
                mAChatListView.setBackgroundColor(Color.parseColor("#b4cde5"));
                mButton.setBackgroundResource(R.drawable.btn_add_file_kakao);
                sButton.setImageResource(R.drawable.send_kakao);
                break;
            case 2:
                mAChatListView.setBackgroundColor(Color.parseColor("#fafafa"));
                mButton.setImageResource(R.drawable.btn_add_file_facebook);
                sButton.setImageResource(R.drawable.send_facebook);
                break;
            case 3:
                mAChatListView.setBackgroundResource(R.drawable.back_line);
                mButton.setImageResource(R.drawable.btn_add_file_line);
                sButton.setImageResource(R.drawable.send_line);
                break;
            default:
                mAChatListView.setBackgroundColor(Color.parseColor("#ffffff"));
                mButton.setImageResource(R.drawable.btn_add_file_achat);
                sButton.setImageResource(R.drawable.selector_btn_send2);
        }
    }

    /**
     * Builds a full-screen banner dialog whose close and ad-click callbacks both dismiss it and
     * finish the activity; an ad click also sets the front-ad click flag in SessionManager.
     */
    private void initPopupAdview() {

        adViewDialog = new AdViewDialog(this, "ca-app-pub-XXXXXXXXXXXXXXXX/POPUP_AD_UNIT_ID");

        adViewDialog.AdViewDialogListener(new AdViewDialog.AdViewDialogListener() {
            @Override
            public void loadADs() {
                Log.d("채팅방 >>>", "loadADs");
                showAdLoadingDialog(false);
            }

            @Override
            public void onCloseButtonClick(View v) {
                Log.d("채팅방  >>>", "onCloseButtonClick");
                Util.DialogDismisser.dismiss(adViewDialog);
                AChatDetailActivity.this.finish();
            }

            @Override
            public void onAdClick() {
                Log.d("채팅방 >>>", "onAdClick");
                SessionManager.getInstance().setFrontADClickCheck(true);
                Util.DialogDismisser.dismiss(adViewDialog);
                AChatDetailActivity.this.finish();
            }

            @Override
            public void onFailedLoad() {
                Log.d("채팅방 >>>", "onFailedLoad");
            }

            @Override
            public void onChangeAd() {
            }

        });

        // The dialog's current window attributes are copied and only width and height are changed
        // to MATCH_PARENT, so other window settings are kept.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(adViewDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        adViewDialog.getWindow().setAttributes(params);
    }

    /**
     * Creates and starts loading the interstitial during onCreate, so loading runs while the user
     * is in the room. Its callbacks finish the leave that onBackPressed, onExitButton or the exit
     * dialog started.
     */
    private void onAdLoaderAdmobInterstitail() {
        mAdmobAdInterstitial = new AdmobAdInterstitial(this, "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");
        mAdmobAdInterstitial.setAdmobAdListener(new AdmobAdInterstitial.AdmobAdListener() {
            @Override
            public void onAdLoaded() {
                // After a load, later leave requests skip the loading dialog. If the user is
                // already waiting to leave, the ad is shown now and the dialog is dismissed.
                mAdLoadedFail = false;
                progressShow = false;
                if (adshowClick) {
                    mAdmobAdInterstitial.adShow();
                    showAdLoadingDialog(false);
                }
                Log.i("광고 딜레이 시간 >>>",String.valueOf(Constants.ADS_CHAT_EACH_CNT * 100));
                Log.i("전면 광고 로드 체크 >>>","로드");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("전면 광고==>>","애러");
                // A failed load makes later leave requests skip the ad. If the user is already
                // waiting, the leave completes here, with a delete first on the exit-room path.
                mAdLoadedFail = true;
                showAdLoadingDialog(false);
                if(isBtnExit) requestAChatDelete(iMessageId, iGroupId);
                if (adshowClick) finish();
            }

            @Override
            public void onAdOpened() {
                Log.i("전면 광고 오픈 체크 >>>","클릭");
            }

            @Override
            public void onAdClicked() {
                Log.i("전면 광고 클릭 체크 >>>","클릭");
                // Clicking the ad also ends the screen, with the room delete first when the ad
                // came from the exit-room path.
                if(isBtnExit) requestAChatDelete(iMessageId, iGroupId);
                finish();
            }

            @Override
            public void onAdClosed() {
                Log.i("전면 광고 닫기 체크 >>>","클릭");
                // Closing the ad completes the leave: the exit path sends the delete, and every
                // path finishes.
                if(isBtnExit) {
                    requestAChatDelete(iMessageId, iGroupId);
                    Log.i("전면 광고 채팅방 나가기>>>","클릭");
                }
                finish();
            }
        });
        // Loading begins right away; the ad is shown only later, once a leave request sets
        // adshowClick.
        mAdmobAdInterstitial.adLoad();
    }

}
