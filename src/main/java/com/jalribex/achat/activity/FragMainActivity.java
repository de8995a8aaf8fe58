/*
 * Hosts the main tab screen: a swipeable pager of fragments supplied by a static MainFragAdapter,
 * a floating write menu, and a sequence of notice popups fetched at start-up. onCreate fires the
 * ad and popup requests, builds the pager, and can forward a push-opened message straight to its
 * detail screen. Page changes, activity results and the static gcmHandler all reach fragments
 * through the shared static adapter. Constants.FRAGMENT_POSITION is global state kept in step with
 * the visible tab. onResume clears push counters and notifications and may show a store-rating
 * prompt.
 */
package com.jalribex.achat.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.R;
import com.jalribex.achat.activity.achat.AChatDetailActivity;
import com.jalribex.achat.activity.join.SplashActivity;
import com.jalribex.achat.activity.message.WriteTopicActivity;
import com.jalribex.achat.adapter.MainFragAdapter;
import com.jalribex.achat.api.GetAdsApi;
import com.jalribex.achat.api.GetPopupListApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.dialog.NoticeImageDialog;
import com.jalribex.achat.gcm.GCMIntentService;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.PopupModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.DateUtil;
import com.jalribex.achat.util.ViewUtil;
import com.jalribex.achat.view.CustomViewPager;

import io.github.altarel.promotedactions.PromotedActionsLibrary;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class FragMainActivity extends ActionBarActivity {

    /**
     * MainFragAdapter member variable
     */
    public static MainFragAdapter mMainFragAdapter;

    private FrameLayout writeButtonLayout;

    /**
     * Popup list from requestPopupList; it stays null if that request fails, and showPopup and
     * nextPopup are only reached once it is set.
     */
    private ArrayList<PopupModel> mPopupModels;
    /**
     * Index into mPopupModels of the popup on screen; nextPopup uses it as the key for the
     * per-popup no-see flag.
     */
    private int mPopupPage = 0;
    /**
     * State of the no-see checkbox for the current popup, not whether a popup is visible;
     * onNoSeeClick toggles it and nextPopup saves it.
     */
    private boolean isPopupShow = false;

    /**
     * CustomViewPager member variable
     */
    private CustomViewPager mMainPager;

    private MaterialTapTargetPrompt mFabPrompt = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flag_main);
        ViewUtil.setRate(this);

        getAds();
        requestPopupList();

        SessionManager.getInstance().loadMemberProfileInfo(getApplicationContext());
        super.handler = new BackPressCloseHandler();
        this.writeButtonLayout = (FrameLayout) findViewById(R.id.writeButtonLayout);

        mMainFragAdapter = new MainFragAdapter(getSupportFragmentManager());

        mMainPager = (CustomViewPager) findViewById(R.id.pager_main);
        mMainPager.setAdapter(mMainFragAdapter);
        // Every page updates the global tab position and the write button's visibility, which is
        // shown only on page 0; pages 2 and 3 refresh their fragment only when the matching
        // new-content flag is set.
        mMainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                switch (i) {
                    case 0:
                        Constants.FRAGMENT_POSITION = i;
                        FragMainActivity.this.writeButtonLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        Constants.FRAGMENT_POSITION = i;
                        FragMainActivity.this.writeButtonLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        Constants.FRAGMENT_POSITION = i;
                        FragMainActivity.this.writeButtonLayout.setVisibility(View.GONE);
                        if(Constants.IS_NEW_REQUEST) FragMainActivity.mMainFragAdapter.onFriendFragment().onReflesh();
                        break;
                    case 3:
                        Constants.FRAGMENT_POSITION = i;
                        FragMainActivity.this.writeButtonLayout.setVisibility(View.GONE);
                        if(Constants.IS_NEW_ACHAT) FragMainActivity.mMainFragAdapter.onAChatFragment().onReflash();
                        break;
                    case 4:
                        Constants.FRAGMENT_POSITION = i;
                        FragMainActivity.this.writeButtonLayout.setVisibility(View.GONE);
                        break;
                }
                setTopLayout();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Goes through setCurrentItem so Constants.FRAGMENT_POSITION is written directly as well
        // as through the page listener.
        this.setCurrentItem(0);

        // A launch carrying messageId opens tab 3 and then the detail screen. messageId and
        // messageType arrive as strings and are parsed with Integer.parseInt, so both must be
        // present and numeric or a NumberFormatException ends onCreate; groupId is passed on
        // unchanged.
        if (this.getIntent().hasExtra("messageId")) {
            this.setCurrentItem(3);

            Intent intent = new Intent(this, AChatDetailActivity.class);
            intent.putExtra("messageId", Integer.parseInt(this.getIntent().getStringExtra("messageId")));
            intent.putExtra("messageType", Integer.parseInt(this.getIntent().getStringExtra("messageType")));
            intent.putExtra("groupId", this.getIntent().getStringExtra("groupId"));
            startActivity(intent);
        }

        // Builds the write menu last, after writeButtonLayout has been looked up.
        onWriteButton();
    }

    /**
     * 액션바 튜토리얼
     */
    private void startActionBarGuide() {
        super.startActionbarGuide();
    }

    /**
     * 광고 데이터 조회
     */
    private void getAds() {
        GetAdsApi api = new GetAdsApi(this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.request(new Request.RequestHandler() {
            @Override
            public void onResult(Object result, Exception e) {

                // Errors and null results are dropped silently; on success only two Constants
                // values are logged and the result object is not read here.
                if (e != null || result == null)
                    return;
                Log.i("광고 딜레이 시간 ====", String.valueOf(Constants.ADS_CHAT_EACH_CNT));
                Log.i("광고 카운트 ===>>", String.valueOf(Constants.ADS_CHAT_CNT));
            }
        });
    }

    private void requestPopupList() {
        GetPopupListApi api = new GetPopupListApi(this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.request(new Request.RequestHandler() {
            @Override
            public void onStart() {

            }

            // Failures leave mPopupModels unchanged, so onFinish shows nothing when the first
            // request fails.
            @Override
            public void onResult(Object result, Exception e) {
                if (e == null) {
                    mPopupModels = (ArrayList<PopupModel>) result;

                }
            }

            // Shows only the first popup whose no-see flag is not set. For example, with three
            // popups where index 0 is flagged, mPopupPage becomes 1, popup 1 is shown and the loop
            // returns; nextPopup continues from there.
            @Override
            public void onFinish() {
                if (mPopupModels != null) {
                    for (int i = 0; i < mPopupModels.size(); i++) {
                        if (!SessionManager.getInstance().getPopupDayNoSee(i)) {
                            mPopupPage = i;
                            showPopup(mPopupModels.get(i));
                            return;
                        }
                    }
                }
            }
        });
    }

    private void showPopup(final PopupModel model) {
        // Skips the dialog if the activity is already closing, which can happen when the request
        // finishes after the user leaves.
        if (isFinishing()) return;
        final NoticeImageDialog dialog = new NoticeImageDialog(this);
        dialog.setOnDialogClickListener(new NoticeImageDialog.DialogClickListener() {
            @Override
            public void onLinkClick() {
                // The link opens only when isLinkUse is 1. A missing handler for the URI is caught
                // and ignored, so the sequence still advances through nextPopup.
                try {
                    if (model.getIsLinkUse() == 1) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLink()));
                        FragMainActivity.this.startActivity(i);
                    }
                } catch (ActivityNotFoundException e) {

                }
                nextPopup();
            }

            @Override
            public void onNoSeeClick() {
                isPopupShow = !isPopupShow;
                dialog.setCheck(isPopupShow);
            }

            @Override
            public void onCloseClick() {
                nextPopup();
            }

        });
        dialog.setImage(model.getImg());
        // Copies the dialog window attributes, widens them to full screen and applies them only
        // after show().
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();

        dialog.getWindow().setAttributes(params);

    }

    private void nextPopup() {
        // Stores the checkbox state for the popup just closed, and records the current time only
        // when it was checked.
        SessionManager.getInstance().setPopupDayNoSee(mPopupPage, isPopupShow);
        if (isPopupShow) {
            SessionManager.getInstance().setPopupLastTime(DateUtil.getNowTime());
        }

        // Resumes the search after the current index. isPopupShow is reset only when another popup
        // is found; if none remains, the loop ends and nothing more is shown. Example: closing
        // popup 1 of three with the box unchecked saves false for 1 and then shows popup 2 if its
        // flag is clear.
        mPopupPage++;
        for (int i = mPopupPage; i < mPopupModels.size(); i++) {
            if (!SessionManager.getInstance().getPopupDayNoSee(i)) {
                isPopupShow = false;
                mPopupPage = i;
                showPopup(mPopupModels.get(i));
                break;
            }
        }
    }

    /**
     * 메시지, 아챗 게시글 쓰기 화면 이동
     *
     * @param menuIndex - 글쓰기 타입
     */
    private void moveWriteActivity(int menuIndex) {

        // Stops silently when onUserCheck rejects the member level.
        if (!super.onUserCheck(SessionManager.getInstance().getMemberLevel()))
            return;

        Intent intent = new Intent(FragMainActivity.this, WriteTopicActivity.class);

        // Both branches pass menuIndex as writeType and use request code 1, so onActivityResult
        // refreshes the inbox on return.
        if (menuIndex == 4) {
            intent.putExtra("writeType", menuIndex);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            intent.putExtra("writeType", menuIndex);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * 탭메뉴 변경
     *
     * @param item - 탭 index
     */
    public void setCurrentItem(int item) {
        Constants.FRAGMENT_POSITION = item;

        mMainPager.setCurrentItem(item, true);
    }

    /**
     * GCMHandler
     */
    public static Handler gcmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        FragMainActivity.mMainFragAdapter.onAChatFragment().onReflash();
                        break;
                    case 2:
                        FragMainActivity.mMainFragAdapter.onInboxFromFragment().onReflash();
                        break;

                }

            } catch (Exception e) {
            }
        }
    };

    /**
     * 글쓰기 버튼 설정
     */
    private PromotedActionsLibrary promotedActionsLibrary;

    /**
     * Sets up the floating write menu inside writeButtonLayout with id_blank_view as the extra
     * view. Item one opens the writer with type 1, item two with type 4, then the main button is
     * added and closeAnimation is called.
     */
    private void onWriteButton() {
        this.promotedActionsLibrary = new PromotedActionsLibrary();
        this.promotedActionsLibrary.setup(this, this.writeButtonLayout, findViewById(R.id.id_blank_view));

        this.promotedActionsLibrary.addItem(getResources().getDrawable(R.drawable.selector_ico_write_01),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moveWriteActivity(1);
                    }
                });

        this.promotedActionsLibrary.addItem(getResources().getDrawable(R.drawable.selector_ico_write_02),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moveWriteActivity(4);
                    }
                });

        this.promotedActionsLibrary.addMainItem(getResources().getDrawable(R.drawable.selector_ico_write));
        this.promotedActionsLibrary.closeAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 comes from moveWriteActivity; codes 3 and 4 refresh the AChat and friend
        // fragments. Any other code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    FragMainActivity.mMainFragAdapter.onInboxFromFragment().onReflash();
                    break;
                case 4:
                    FragMainActivity.mMainFragAdapter.onFriendFragment().onReflesh();
                    break;
                case 3:
                    FragMainActivity.mMainFragAdapter.onAChatFragment().onReflash();
                    break;
                default:
                    break;
            }

        } else if (resultCode == RESULT_CANCELED) {

            // Cancelling the writer (request 1) still refreshes the inbox.
            if (requestCode == 1)
                FragMainActivity.mMainFragAdapter.onInboxFromFragment().onReflash();

        }

    }

    @Override
    protected void onResume() {
        // Both push counters are reset and both push notification ids are cancelled each time the
        // screen comes to the front.
        SessionManager.getInstance().setGCMAchatCount(0);
        SessionManager.getInstance().setGCMMessageCount(0);
        NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifyManager.cancel(GCMIntentService.PUSH_TYPE_MASSEGE);
        notifyManager.cancel(GCMIntentService.PUSH_TYPE_ACHAT);

        //앱이 완전히 종료된 상태면 스플래시부터 재실행 하기
        if (Constants.IS_APPLICATION_END) {
            // When the global end flag is set, starts the splash screen and finishes; the rest of
            // onResume still runs in this call.
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }


        // The rating prompt appears when the prompt flag is on and the join count is a positive
        // multiple of 10, for example 10 or 20. The count is reset to 0 once the dialog is shown,
        // so the next prompt needs another ten joins.
        if (SessionManager.getInstance().getStoreGradePopup() && SessionManager.getInstance().getAchatJoinCount() > 0 && SessionManager.getInstance().getAchatJoinCount() % 10 == 0) {
            if (!isFinishing()) {
                CharSequence[] item = {getResources().getString(R.string.alert_message_0071),
                        getResources().getString(R.string.alert_message_0072),
                        getResources().getString(R.string.alert_message_0073)};

                AlertDialog.Builder builder = new AlertDialog.Builder(FragMainActivity.this);
                builder.setTitle(R.string.alert_message_0070);
                builder.setItems(item, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Option 0 turns the prompt off for good and opens the store listing.
                        // Option 1 drafts a support mail that includes the app UUID and leaves the
                        // prompt on. Option 2 only closes the dialog.
                        switch (which) {
                            case 0:
                                SessionManager.getInstance().setStoreGradePopup(false);

                                String url = "market://details?id=com.jalribex.achat";
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);

                                break;
                            case 1:
                                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                                i.setType("plain/text");
                                i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
                                i.putExtra(Intent.EXTRA_SUBJECT, "Help Achat");
                                i.putExtra(android.content.Intent.EXTRA_TEXT,
                                        "---------------------------------------------------------------\n"
                                                + getResources().getString(R.string.setting_str_0013)
                                                + "\n"
                                                + "ID : "
                                                + JalriBexApp.getUUID(getApplicationContext())
                                                + "\n"
                                                + getResources().getString(R.string.setting_str_0004)
                                                + "\n"
                                                + "----------------------------------------------------------------\n"
                                );
                                startActivity(i);
                                break;
                            case 2:
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
                SessionManager.getInstance().setAchatJoinCount(0);
            }
        }
        // super.onResume runs last, after the notification cleanup and the possible prompt.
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
