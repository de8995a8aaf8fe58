/*
 * Wraps every screen layout in a shared top bar and drives that bar. setContentView inflates the
 * caller's layout into the bar's content frame and caches the bar's views.
 * actionBarButtonViewSetting then picks which bar buttons show for the screen mode. setTopLayout
 * reads the global Constants.FRAGMENT_POSITION to highlight the current tab of a FragMainActivity,
 * then calls requestNewAchat, which polls the server and toggles the new-item badges. Tab click
 * handlers move the pager, a five-step tap-target guide walks through the tab buttons, and
 * BackPressCloseHandler handles the back key; all of these need setContentView to have run first.
 */
package com.jalribex.achat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.jalribex.achat.R;
import com.jalribex.achat.api.GetAchatNewApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.fragment.BaseFragment;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.NewInfoModel;
import com.jalribex.achat.service.AppStateService;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.DateUtil;
import com.jalribex.achat.util.ViewUtil;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Behaviour specific to FragMainActivity is chosen by instanceof checks and casts throughout, so
 * the same bar code serves both the main pager screen and ordinary screens.
 */
public class ActionBarActivity extends BaseActivity{
    /**
     * Each mode sets the visibility of the setting button, right send button and left exit button
     * and layout, except ACTION_BAR_PIC, which hides the whole bar and leaves those buttons as
     * they were.
     */
    public  enum ACTION_BAR_TYPE{
        ACTION_BAR_STANDARD,
        ACTION_BAR_WRITE,
        ACTION_BAR_WRITE_OPTION,
        ACTION_BAR_MAIN,
        ACTION_BAR_DETAIL,
        ACTION_BAR_PIC,
        ACTION_BAR_ACHAT,
        ACTION_BAR_SET
    }

    /**
     * onBackPressed dereferences this handler and it is not created in this class, so it must be
     * assigned before the first back press.
     */
    protected      BackPressCloseHandler handler;

    private LinearLayout mTopButtonLayout,mInboxButton, mLiveButton, mSettingButton, mHoleButton, mChannelButton;
    private FrameLayout mFriendButton,mAchatButton,mActionbarLayout;
    private ImageView mInboxButtonImage, mLiveButtonImage, mFriendButtonImage,mChannelButtonImage, mAchatButtonImage, mSettingButtonImage, mSendButton, mLeftExitButton, mNewAchatImageView,mNewRequestImageView;
    private TextView mlogoButton;
    private LinearLayout mLeftExitLayout;

    /**
     * These remember whether each badge was already on at the previous poll, so the matching
     * fragment is refreshed only when a badge turns on, not on every poll while it stays on.
     */
    private boolean                IsNewAchat     = false;
    private boolean                IsNewRequest   = false;

    /**
     * Current guide step, 1 to 5; it only grows in the prompt callback and is never reset here, so
     * a later startActionbarGuide call resumes at the step last reached.
     */
    private int guideCount = 1;
    /**
     * A non-null value means a prompt is on screen and blocks onAchatGuide from opening a second
     * one; it is cleared only when the prompt reports STATE_FINISHED.
     */
    private MaterialTapTargetPrompt mFabPrompt = null;
    // 액션바 셋팅
    @Override
    public void setContentView(int layoutResID) {
        // The given id is not set as the content view; the shared bar layout is set instead and
        // the id is inflated into its mainLayout frame below.
        super.setContentView(R.layout.activity_base_actionbar_test);
        ViewUtil.setRate(ActionBarActivity.this);

        FrameLayout contentsView = (FrameLayout)findViewById(R.id.mainLayout);

        LayoutInflater inflater = getLayoutInflater();
        // Inflating with contentsView as root attaches the screen's views inside the bar layout's
        // frame.
        inflater.inflate(layoutResID, contentsView);

        // Every screen starts in standard mode; a subclass switches modes after this returns.
        actionBarButtonViewSetting(ACTION_BAR_TYPE.ACTION_BAR_STANDARD); // 액션바를 화면 상태에 맞 게 변경 한다.

        ViewUtil.resizeView(this, R.id.rightSendButton);
        // resizeView returns the view it scaled, so one call both resizes it and yields the
        // reference kept in the field.
        mActionbarLayout = (FrameLayout)ViewUtil.resizeView(this, R.id.actionbarLayout);
        mSendButton = (ImageView)findViewById(R.id.rightSendButton);
        mTopButtonLayout = (LinearLayout)findViewById(R.id.topButtonLayout);

        ViewUtil.resizeView(this, R.id.inboxButtonImage);
        ViewUtil.resizeView(this, R.id.liveButtonImage);
        ViewUtil.resizeView(this, R.id.sendboxButtonImage);
        ViewUtil.resizeView(this, R.id.achatButtonImage);
        ViewUtil.resizeView(this, R.id.settingButtonImage);
        mLeftExitLayout = (LinearLayout)findViewById(R.id.leftExitLayout);
        mLeftExitButton = (ImageView)ViewUtil.resizeView(this, R.id.leftExitButton);
        mLeftExitButton.setImageResource(R.drawable.btn_exit);
        ViewUtil.resizeView(this, R.id.logoButton);

        mInboxButton = (LinearLayout)findViewById(R.id.inboxButton);
        mLiveButton = (LinearLayout)findViewById(R.id.liveButton);
        mFriendButton = (FrameLayout)findViewById(R.id.sendboxButton);
        mAchatButton = (FrameLayout)findViewById(R.id.achatButton);
        mSettingButton = (LinearLayout)findViewById(R.id.settingButton);

        mNewAchatImageView = (ImageView)ViewUtil.resizeView(this, R.id.newAchatImageView);
        mNewRequestImageView = (ImageView)ViewUtil.resizeView(this, R.id.newRequestImageView);
    }

    /**
     * Starts from the stored guideCount, so it does not always start at step 1.
     */
    public void startActionbarGuide(){
            onAchatGuide(this.guideCount);
    }

    /**
     * Steps 1 to 5 map onto the tab buttons in bar order: inbox, live, sendbox, achat, setting.
     * Any other step leaves both texts empty and targetView null.
     */
    private void onAchatGuide(int guideCount){
        String primaryText = "";
        String secondaryText = "";
        View targetView = null;

        switch(guideCount){
            case 1:
                primaryText = getResources().getText(R.string.guide_str_0001).toString();
                secondaryText = getResources().getText(R.string.guide_str_0002).toString();
                targetView = findViewById(R.id.inboxButton);
                break;
            case 2:
                primaryText = getResources().getText(R.string.guide_str_0003).toString();
                secondaryText = getResources().getText(R.string.guide_str_0004).toString();
                targetView = findViewById(R.id.liveButton);
                break;
            case 3:
                primaryText = getResources().getText(R.string.guide_str_0005).toString();
                secondaryText = getResources().getText(R.string.guide_str_0006).toString();
                targetView = findViewById(R.id.sendboxButton);
                break;
            case 4:
                primaryText = getResources().getText(R.string.guide_str_0007).toString();
                secondaryText = getResources().getText(R.string.guide_str_0008).toString();
                targetView = findViewById(R.id.achatButton);
                break;
            case 5:
                primaryText = getResources().getText(R.string.guide_str_0009).toString();
                secondaryText = getResources().getText(R.string.guide_str_0010).toString();
                targetView = findViewById(R.id.settingButton);
                break;
        }

        // The guard sits after the switch, so a call while a prompt is showing does nothing; the
        // next step is opened only from the STATE_FINISHED callback.
        if (mFabPrompt != null) {
            return;
        }

        // Auto dismiss and auto finish are off, and touches outside are captured, so the prompt
        // ends only when its highlighted target is pressed.
        mFabPrompt = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(targetView)
                .setPrimaryText(primaryText)
                .setSecondaryText(secondaryText)
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setAutoDismiss(false)
                .setAutoFinish(false)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        // Pressing the highlighted button finishes the prompt, which later reports
                        // STATE_FINISHED to the branch below.
                        if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                            prompt.finish();
                        } else if (state == MaterialTapTargetPrompt.STATE_FINISHED) {
                            // mFabPrompt is cleared before the recursive call so the guard above
                            // lets the next step through. For example, when step 3 finishes,
                            // guideCount becomes 4 and the achat button prompt opens; after step 5
                            // the chain stops.
                            mFabPrompt = null;
                            if (ActionBarActivity.this.guideCount < 5) {
                                ActionBarActivity.this.guideCount++;
                                onAchatGuide(ActionBarActivity.this.guideCount);
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Has the public View-argument signature that an XML onClick attribute needs, and it closes
     * only this activity.
     */
    public void onExitButton(View view){
        finish();
    }

    /**
     * Delegates in standard mode; the title is applied only by the WRITE and DETAIL cases.
     */
    protected void actionBarButtonViewSetting(String titleMessage){
        actionBarButtonViewSetting(ACTION_BAR_TYPE.ACTION_BAR_STANDARD, titleMessage);
    }

    /**
     * Passes an empty title, so in WRITE or DETAIL mode this overload leaves logoButton with empty
     * text.
     */
    protected void actionBarButtonViewSetting( ACTION_BAR_TYPE actionBarMode){
        actionBarButtonViewSetting(actionBarMode, "");
    }

    /**
     * Each case sets visibilities outright rather than toggling them, so only the views a case
     * touches change. For example, ACTION_BAR_PIC hides actionbarLayout and no case here makes it
     * visible again.
     */
    protected void actionBarButtonViewSetting( ACTION_BAR_TYPE actionBarMode, String titleMessage){
        switch(actionBarMode){
            case ACTION_BAR_WRITE:
                ((ImageView)findViewById(R.id.rightSendButton)).setImageResource(R.drawable.selector_btn_send);

                findViewById(R.id.settingButton).setVisibility(View.GONE);
                findViewById(R.id.rightSendButton).setVisibility(View.VISIBLE);
                findViewById(R.id.leftExitButton).setVisibility(View.VISIBLE);
                findViewById(R.id.leftExitLayout).setVisibility(View.VISIBLE);

                ActionBarActivity.this.setTextFiled(titleMessage);
                break;
            case ACTION_BAR_WRITE_OPTION:
                findViewById(R.id.settingButton).setVisibility(View.GONE);
                findViewById(R.id.rightSendButton).setVisibility(View.GONE);
                findViewById(R.id.leftExitButton).setVisibility(View.VISIBLE);
                findViewById(R.id.leftExitLayout).setVisibility(View.VISIBLE);

                break;
            case ACTION_BAR_MAIN:
                findViewById(R.id.settingButton).setVisibility(View.GONE);
                findViewById(R.id.rightSendButton).setVisibility(View.GONE);
                findViewById(R.id.leftExitButton).setVisibility(View.GONE);
                findViewById(R.id.leftExitLayout).setVisibility(View.GONE);

                break;
            case ACTION_BAR_PIC:
                findViewById(R.id.actionbarLayout).setVisibility(View.GONE);
                break;
            case ACTION_BAR_ACHAT:
                ((ImageView)findViewById(R.id.rightSendButton)).setImageResource(R.drawable.top_ico_more);

                findViewById(R.id.settingButton).setVisibility(View.GONE);
                findViewById(R.id.rightSendButton).setVisibility(View.VISIBLE);
                findViewById(R.id.leftExitButton).setVisibility(View.VISIBLE);
                findViewById(R.id.leftExitLayout).setVisibility(View.VISIBLE);

                // Skin values 1 to 3 pick a fixed bar color and any other value falls back to the
                // color resource. Only this mode reads the skin; other modes keep whatever
                // background was set before.
                int SKIN_TYPE = SessionManager.getInstance().getAChatSkin();
                switch(SKIN_TYPE){
                    case 1:
                        mActionbarLayout.setBackgroundColor(Color.parseColor("#9fbed5")); // 액션바 color 설정
                        break;
                    case 2:
                        mActionbarLayout.setBackgroundColor(Color.parseColor("#0084ff")); // 액션바 color 설정
                        break;
                    case 3:
                        mActionbarLayout.setBackgroundColor(Color.parseColor("#464e66")); // 액션바 color 설정
                        break;
                        default:
                            mActionbarLayout.setBackgroundColor(getResources().getColor(R.color.ACTIONBAR_BACKGROUND_COLOR)); // 액션바 color 설정
                            break;
                }
                break;
            case ACTION_BAR_DETAIL:
                findViewById(R.id.settingButton).setVisibility(View.GONE);
                findViewById(R.id.rightSendButton).setVisibility(View.GONE);
                findViewById(R.id.leftExitButton).setVisibility(View.VISIBLE);
                findViewById(R.id.leftExitLayout).setVisibility(View.VISIBLE);

                ActionBarActivity.this.setTextFiled(titleMessage);
                break;
            case ACTION_BAR_STANDARD:
                findViewById(R.id.settingButton).setVisibility(View.VISIBLE);
                findViewById(R.id.rightSendButton).setVisibility(View.GONE);
                findViewById(R.id.leftExitButton).setVisibility(View.GONE);
                findViewById(R.id.leftExitLayout).setVisibility(View.GONE);

                break;
            case ACTION_BAR_SET:
                findViewById(R.id.settingButton).setVisibility(View.GONE);
                findViewById(R.id.rightSendButton).setVisibility(View.GONE);
                findViewById(R.id.leftExitButton).setVisibility(View.VISIBLE);
                findViewById(R.id.leftExitLayout).setVisibility(View.VISIBLE);

                break;

        }
    }

    /**
     * An empty string restores the resource color; any other string goes to Color.parseColor,
     * which throws IllegalArgumentException if it cannot parse it. Call this only after
     * setContentView has set mActionbarLayout.
     */
    protected void actionBarColor(String strColor){
        if(strColor.equals("")){
            mActionbarLayout.setBackgroundColor(getResources().getColor(R.color.ACTIONBAR_BACKGROUND_COLOR)); // 액션바 color 설정
        }else{
            mActionbarLayout.setBackgroundColor(Color.parseColor(strColor)); // 액션바 color 설정
        }
    }

    private void commitFragment(BaseFragment commit) {
        new BaseFragment.getActivityListener(){
            @Override
            public void setLoadingIndicatorView(boolean isShow) {
                showLoadingDialog(isShow);
            }

            @Override
            public void showTwoButtonDialogView(String message, Runnable onYesClick, Runnable onNoClick) {
                showTwoButtonDialog(message, onYesClick, onNoClick);
            }

            @Override
            public void showDialogView(String message, Runnable onClose) {
                showDialog(message, onClose);
            }

            @Override
            public void showDialogView(String message) {
                showDialog(message);
            }

            @Override
            public void onListDelete() {

            }
        };
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the tab highlight and badges are redone and a new
        // badge request is sent each time.
        super.onResume();
        setTopLayout();
    }

    /**
     * Declared as an inner class so it can use the activity's finish, stopService and resources;
     * each instance keeps its own last-press time.
     */
    public class BackPressCloseHandler {
        private long backKeyPressedTime = 0;
        private Toast toast;

        public void onBackPressed() {
            // 첫 번째 탭이 아닌 화면에서 백키를 누르면 첫 번째 탭으로 돌아간다.
            if (Constants.FRAGMENT_POSITION != 0) {
                // Off the first tab, a press only moves a FragMainActivity back to page 0 and
                // never exits; in other activities the press is used up and does nothing.
                if (ActionBarActivity.this instanceof FragMainActivity) {
                    FragMainActivity act = (FragMainActivity) ActionBarActivity.this;
                    act.setCurrentItem(0);
                }
                return;
            }
            else{
                // Uses a 2000 ms window. A first press, or a press more than 2 s after the
                // recorded one, stores the time and shows the toast. For example, presses at 0 and
                // 1500 ms exit, while presses at 0 and 2500 ms only show the toast twice.
                if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                    backKeyPressedTime = System.currentTimeMillis();
                    showGuide();
                    return;
                }

                if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                    // The end flag is set and AppStateService is stopped before finish and
                    // killProcess end the whole app process, not just this activity.
                    Constants.IS_APPLICATION_END = true;
                    Intent intent = new Intent(ActionBarActivity.this, AppStateService.class);
                    stopService(intent);

                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    toast.cancel();
                }
            }
        }

        /**
         * The toast is kept in a field so the exit branch can reach it; it is created only here,
         * on the first press of a pair.
         */
        public void showGuide() {
            toast = Toast.makeText(ActionBarActivity.this, getString(R.string.exitapp_msg), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * logoButton is looked up on each call and cast to Button; the int overload takes a string
     * resource id.
     */
    protected void setTextFiled(String titleMessage) {
        ((Button) this.findViewById(R.id.logoButton)).setText(titleMessage);
    }

    protected void setTextFiled(int TextID) {
        ((Button) this.findViewById(R.id.logoButton)).setText(TextID);
    }

    public void setTopLayout() {
        // Positions 0 to 4 are the five tab pages. Only FragMainActivity shows the tab row, and
        // exactly one tab is selected after the clear below; other screens hide the row and show
        // logoButton.
        if(this instanceof FragMainActivity && (Constants.FRAGMENT_POSITION == 0 || Constants.FRAGMENT_POSITION == 1 || Constants.FRAGMENT_POSITION == 2 || Constants.FRAGMENT_POSITION == 3 || Constants.FRAGMENT_POSITION == 4)){
            mTopButtonLayout.setVisibility(View.VISIBLE);

            // All tabs are cleared first so the tab that was selected before loses its state.
            mInboxButton.setSelected(false);
            mLiveButton.setSelected(false);
            mFriendButton.setSelected(false);
            mAchatButton.setSelected(false);
            mSettingButton.setSelected(false);


            if(Constants.FRAGMENT_POSITION == 0){
                mInboxButton.setSelected(true);
            }else if(Constants.FRAGMENT_POSITION == 1){
                mLiveButton.setSelected(true);
            }else if(Constants.FRAGMENT_POSITION == 2){
                mFriendButton.setSelected(true);
            }else if(Constants.FRAGMENT_POSITION == 3){
                mAchatButton.setSelected(true);
            }else if(Constants.FRAGMENT_POSITION == 4){
                mSettingButton.setSelected(true);
            }
        }else {
            findViewById(R.id.logoButton).setVisibility(View.VISIBLE);
            mTopButtonLayout.setVisibility(View.GONE);
        }

        // Runs for every activity type, so each call, including those made from tab handlers,
        // sends a badge request.
        requestNewAchat();
    }

    /**
     * Tab handlers ignore a press on the tab already shown; otherwise they switch page, and the
     * first three also ask the adapter's fragment to refresh. The cast means these handlers work
     * only when the host is FragMainActivity.
     */
    public void onInBoxButton(View view){
        if(Constants.FRAGMENT_POSITION == 0){
            return;
        }
        onMoveFragment(0);
        ((FragMainActivity) ActionBarActivity.this).mMainFragAdapter.onInboxFromFragment().onReflash();
    }

    public void onLiveButton(View view){
        if(Constants.FRAGMENT_POSITION == 1){
            return;
        }
        onMoveFragment(1);
        ((FragMainActivity) ActionBarActivity.this).mMainFragAdapter.onLiveFragment().onReflash();
    }

    public void onFriendButton(View view){
        if(Constants.FRAGMENT_POSITION == 2){
            return;
        }
        onMoveFragment(2);
        ((FragMainActivity) ActionBarActivity.this).mMainFragAdapter.onFriendFragment().onReflash();
    }

    /**
     * The achat and setting tabs switch page without an explicit refresh call.
     */
    public void onAChatListButton(View view){
        if(Constants.FRAGMENT_POSITION == 3){
            return;
        }
        onMoveFragment(3);
    }

    public void onSettingMenuButton(View view){
        if(Constants.FRAGMENT_POSITION == 4){
            return;
        }
        onMoveFragment(4);
    }

    /**
     * Hosts other than FragMainActivity are ignored; setTopLayout runs after setCurrentItem so the
     * highlight and badges are redone for the page just set.
     */
    private void onMoveFragment(int position){
        if(this instanceof FragMainActivity){
            FragMainActivity act = (FragMainActivity)ActionBarActivity.this;
            act.setCurrentItem(position);
            setTopLayout();
        }
    }

    /**
     * Every back press goes to handler and the default back behaviour is never called, so the
     * activity closes only from inside the handler.
     */
    @Override
    public void onBackPressed() {
        handler.onBackPressed();
    }

    public void requestNewAchat(){
        // The token and credentials are read from SessionManager at call time, and the result
        // arrives later in the RequestHandler callback.
        GetAchatNewApi requester = new GetAchatNewApi(this);

        // Request Header 설정
        requester.addHeader("accessToken", SessionManager.getInstance().getMemberToken());

        // Request Parameter Data 설정
        requester.addParam("userId", SessionManager.getInstance().getUserId());
        requester.addParam("passwd", SessionManager.getInstance().getUserPw());

        // 네트워크 통신 실행.
        requester.request(new Request.RequestHandler() {
            @Override
            public void onResult(Object result, Exception exception) {
                // On success both global flags come from the model. On failure both are cleared,
                // so the badges hide rather than keep their old state.
                if(exception == null){
                    NewInfoModel model = (NewInfoModel)result;
                    Constants.IS_NEW_ACHAT = model.isNew();
                    Constants.IS_NEW_REQUEST = model.isRequest();

                }else{

                    Constants.IS_NEW_ACHAT = false;
                    Constants.IS_NEW_REQUEST = false;
                }

                // The badge follows the flag on every poll, but the fragment refresh fires only
                // when the badge turns on. For example, polls giving true, true, false, true
                // refresh the achat fragment on the first and fourth poll only.
                if(Constants.IS_NEW_ACHAT){
                    mNewAchatImageView.setVisibility(View.VISIBLE);
                    if(!IsNewAchat){
                        if(ActionBarActivity.this instanceof FragMainActivity) {
                            IsNewAchat = true;
                            FragMainActivity act = (FragMainActivity) ActionBarActivity.this;
                            act.mMainFragAdapter.onAChatFragment().onReflash();
                        }
                    }
                }else{
                    IsNewAchat = false;
                    mNewAchatImageView.setVisibility(View.INVISIBLE);
                }

                // Same pattern for friend requests, refreshing the friend fragment through
                // onReflesh.
                if(Constants.IS_NEW_REQUEST){
                    mNewRequestImageView.setVisibility(View.VISIBLE);
                    if(!IsNewRequest){
                        if(ActionBarActivity.this instanceof FragMainActivity) {
                            IsNewRequest = true;
                            FragMainActivity act = (FragMainActivity) ActionBarActivity.this;
                            act.mMainFragAdapter.onFriendFragment().onReflesh();
                        }
                    }
                }else{
                    IsNewRequest = false;
                    mNewRequestImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Returns true only for 1; any other value shows a penalty dialog and returns false, so
     * callers should go on only on true.
     */
    public boolean onUserCheck(int nTash){
        // 1 이외의 값은 제재 안내 팝업을 띄운다.
        if(nTash != 1){
            int nTime = 0;
            String strCase = "";
            // Each listed code gives a dialog title and a day count, which DateUtil.penaltyDate
            // combines with the stored level update date; for example, code 3 gives 7 days. Codes
            // not listed leave the title empty and the day count 0.
            switch (nTash) {
                case 2:
                    strCase = getString(R.string.etc_str_0004);
                    nTime = 1;
                    break;

                case 3:
                    strCase = getString(R.string.etc_str_0005);
                    nTime = 7;
                    break;

                case 4:
                    strCase = getString(R.string.etc_str_0007);
                    nTime = 365;
                    break;

                case 8:
                    strCase = getString(R.string.etc_str_0006);
                    nTime = 30;
                    break;
            }
            String strMessage = getResources().getString(R.string.alert_message_0043) + "\n\n" ;
            strMessage +=getResources().getString(R.string.alert_message_0082) + " ~" ;
            strMessage += DateUtil.penaltyDate(this, SessionManager.getInstance().getUserLeveUpdateDate(), nTime);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            // setCancelable(false) stops the back key or an outside touch from closing the dialog,
            // so only the empty positive button closes it.
            alert.setCancelable(false)
                    .setTitle(strCase)
                    .setMessage(strMessage)
                    .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
            return false;
        }else {
            return true;
        }
    }

    /**
     * Does nothing here; a subclass has to override it for the right button to act in WRITE or
     * ACHAT mode.
     */
    public void onSendButton(View view) {  }
}
