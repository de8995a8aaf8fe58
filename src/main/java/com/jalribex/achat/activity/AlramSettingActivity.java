/*
 * Shows and edits two groups of push-notification preferences, one for messages and one for A+,
 * each with an on/off switch plus sound and vibrate switches. onCreate sizes the views, reads
 * every flag from the SessionManager singleton into the selected state of its toggle image, and
 * shows a group's sub-settings layout only when that group's main switch is on. Each click handler
 * flips the image's selected state and writes the new value straight back to SessionManager, so
 * the image and the stored flag always match. Only the two main switches also send their new value
 * to the server and mark the activity result as RESULT_OK for the caller.
 */
package com.jalribex.achat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalribex.achat.R;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetMemberPushAchatApi;
import com.jalribex.achat.api.SetMemberPushMessageApi;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.util.ViewUtil;
import com.jalribex.achat.view.CustomTextView;

/*
 * [ 설정 > 알림 설정 ]
 */
public class AlramSettingActivity extends ActionBarActivity {
    private final int ALRAM_MESSAGE_PUSH = 1;
    private final int ALRAM_ACHAT_PUSH = 2;
    private LinearLayout mMsgAlramSetLayout, mAchatAlramSetLayout;
    private CustomTextView mMsgAlramLabel, mAchatAlramLabel;
    private ImageView mMsgAlramImageView, mAchatAlramImageView;
    private ImageView mMsgAlramToggleImageView, mMsgSoundToggleImageView, mMsgVibrateToggleImageView, mAchatAlramToggleImageView, mAchatSoundToggleImageView, mAchatVibrateToggleImageView;
    private int mSettingType;
    /**
     * Becomes true the first time either main switch changes, so returnMsg calls setResult only
     * once. It is never reset while the activity lives.
     */
    private boolean mIsReturnMsg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_alram_setting);
        super.actionBarButtonViewSetting(ACTION_BAR_TYPE.ACTION_BAR_SET);
        super.setTextFiled(getResources().getString(R.string.setting_str_0014));

        // ViewUtil.setRate runs before every resizeView call that follows. The ids are listed row
        // by row: the message switch, then sound, then vibrate, then the A+ switch, sound and
        // vibrate, with a divider after each row.
        ViewUtil.setRate(this);
        ViewUtil.resizeView(this, R.id.msgAlramLayout);
        ViewUtil.resizeView(this, R.id.msgAlramImageView);
        ViewUtil.resizeView(this, R.id.msgAlramLabel);
        ViewUtil.resizeView(this, R.id.msgAlramToggleImageViewLayout);
        ViewUtil.resizeView(this, R.id.msgAlramToggleImageView);

        ViewUtil.resizeView(this, R.id.listviewDivider);

        ViewUtil.resizeView(this, R.id.msgAlramSetLayout1);
        ViewUtil.resizeView(this, R.id.msgSoundImageView);
        ViewUtil.resizeView(this, R.id.msgSoundText);
        ViewUtil.resizeView(this, R.id.msgSoundToggleImageViewLayout);
        ViewUtil.resizeView(this, R.id.msgSoundToggleImageView);

        ViewUtil.resizeView(this, R.id.listviewDivider1);

        ViewUtil.resizeView(this, R.id.msgAlramSetLayout2);
        ViewUtil.resizeView(this, R.id.msgVibrateImageView);
        ViewUtil.resizeView(this, R.id.msgVibrateText);
        ViewUtil.resizeView(this, R.id.msgVibrateToggleImageViewLayout);
        ViewUtil.resizeView(this, R.id.msgVibrateToggleImageView);

        ViewUtil.resizeView(this, R.id.listviewDivider2);

        ViewUtil.resizeView(this, R.id.achatAlramLayout);
        ViewUtil.resizeView(this, R.id.achatAlramImageView);
        ViewUtil.resizeView(this, R.id.achatAlramLabel);
        ViewUtil.resizeView(this, R.id.achatAlramImageViewLayout);
        ViewUtil.resizeView(this, R.id.achatAlramToggleImageView);

        ViewUtil.resizeView(this, R.id.listviewDivider3);

        ViewUtil.resizeView(this, R.id.achatAlramSetLayout1);
        ViewUtil.resizeView(this, R.id.achatSoundImageView);
        ViewUtil.resizeView(this, R.id.achatSoundText);
        ViewUtil.resizeView(this, R.id.achatSoundToggleLayout);
        ViewUtil.resizeView(this, R.id.achatSoundToggleImageView);

        ViewUtil.resizeView(this, R.id.listviewDivider4);

        ViewUtil.resizeView(this, R.id.achatVibrateLayout);
        ViewUtil.resizeView(this, R.id.achatVibrateImageView);
        ViewUtil.resizeView(this, R.id.achatvibrateText);
        ViewUtil.resizeView(this, R.id.achatVibrateToggleImageViewLayout);
        ViewUtil.resizeView(this, R.id.achatVibrateToggleImageView);

        ViewUtil.resizeView(this, R.id.listviewDivider5);


        // These layouts hold each group's sound and vibrate rows and are shown only while that
        // group's main switch is on.
        mMsgAlramSetLayout = (LinearLayout) findViewById(R.id.msgAlramSetLayout);
        mAchatAlramSetLayout = (LinearLayout) findViewById(R.id.achatAlramSetLayout);

        mMsgAlramLabel = (CustomTextView) findViewById(R.id.msgAlramLabel);
        mMsgAlramImageView = (ImageView) findViewById(R.id.msgAlramImageView);
        mAchatAlramLabel = (CustomTextView) findViewById(R.id.achatAlramLabel);
        mAchatAlramImageView = (ImageView) findViewById(R.id.achatAlramImageView);

        mMsgAlramToggleImageView = (ImageView) findViewById(R.id.msgAlramToggleImageView);
        mMsgSoundToggleImageView = (ImageView) findViewById(R.id.msgSoundToggleImageView);
        mMsgVibrateToggleImageView = (ImageView) findViewById(R.id.msgVibrateToggleImageView);
        mAchatAlramToggleImageView = (ImageView) findViewById(R.id.achatAlramToggleImageView);
        mAchatSoundToggleImageView = (ImageView) findViewById(R.id.achatSoundToggleImageView);
        mAchatVibrateToggleImageView = (ImageView) findViewById(R.id.achatVibrateToggleImageView);


        // The selected state of each toggle image is the on/off value on screen. The click
        // handlers read it back with isSelected, so it must be seeded from SessionManager before
        // any click arrives.
        mMsgAlramToggleImageView.setSelected(SessionManager.getInstance().getPushStatus());
        mMsgSoundToggleImageView.setSelected(SessionManager.getInstance().getPushSound());
        mMsgVibrateToggleImageView.setSelected(SessionManager.getInstance().getPushVibrate());

        mMsgAlramLabel.setText(getResources().getString(R.string.setting_str_0001));
        mMsgAlramImageView.setImageResource(R.drawable.ico_push);

        mAchatAlramToggleImageView.setSelected(SessionManager.getInstance().getAchatPushStatus());
        mAchatSoundToggleImageView.setSelected(SessionManager.getInstance().getAchatPushSound());
        mAchatVibrateToggleImageView.setSelected(SessionManager.getInstance().getAchatPushVibrate());

        mAchatAlramLabel.setText(getResources().getString(R.string.setting_str_0002));
        mAchatAlramImageView.setImageResource(R.drawable.ico_achatpush);

        // Only the VISIBLE case is set here, so a group whose switch is off keeps whatever
        // visibility the layout file gives it.
        if (SessionManager.getInstance().getPushStatus()) {
            mMsgAlramSetLayout.setVisibility(View.VISIBLE);
        }

        if (SessionManager.getInstance().getAchatPushStatus()) {
            mAchatAlramSetLayout.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 메세지 알림 설정 버튼 클릭 시
     */
    public void onMsgAlramClick(View view) {
        // Visibility is decided from the state before the flip. A switch that was selected is
        // turning off, so its sub-settings are hidden, and an unselected one is turning on, so
        // they are shown.
        if (mMsgAlramToggleImageView.isSelected()) {
            mMsgAlramSetLayout.setVisibility(View.GONE);
        } else {
            mMsgAlramSetLayout.setVisibility(View.VISIBLE);
        }

        // The flip comes first and the store second, so SessionManager already holds the new value
        // when requestPushMessage reads getPushStatus to build isPush.
        mMsgAlramToggleImageView.setSelected(!mMsgAlramToggleImageView.isSelected());
        SessionManager.getInstance().setPushStatus(mMsgAlramToggleImageView.isSelected());
        // returnMsg runs after every change of the main switch, but only the first call sets the
        // result.
        requestPushMessage();
        returnMsg();
    }

    /*
     * 메세지 소리 설정 버튼 클릭 시
     */
    public void onMsgSoundClick(View view) {
        // Sound and vibrate are stored locally only, with no server request, unlike the main
        // switch.
        mMsgSoundToggleImageView.setSelected(!mMsgSoundToggleImageView.isSelected());
        SessionManager.getInstance().setPushSound(mMsgSoundToggleImageView.isSelected());
    }

    /*
     * 메세지 진동 설정 버튼 클릭 시
     */
    public void onMsgVibrateClick(View view) {
        mMsgVibrateToggleImageView.setSelected(!mMsgVibrateToggleImageView.isSelected());
        SessionManager.getInstance().setPushVibrate(mMsgVibrateToggleImageView.isSelected());
    }

    /*
     * A+ 알림 설정 버튼 클릭 시
     */
    public void onAchatAlramClick(View view) {
        // Follows the same order as onMsgAlramClick: hide or show based on the old state, flip,
        // store, send, then set the result.
        if (mAchatAlramToggleImageView.isSelected()) {
            mAchatAlramSetLayout.setVisibility(View.GONE);
        } else {
            mAchatAlramSetLayout.setVisibility(View.VISIBLE);
        }

        mAchatAlramToggleImageView.setSelected(!mAchatAlramToggleImageView.isSelected());
        SessionManager.getInstance().setAchatPushStatus(mAchatAlramToggleImageView.isSelected());
        // Sends the A+ flag just stored by setAchatPushStatus.
        requestPushAchat();
        returnMsg();
    }

    /*
     * A+ 소리 설정 버튼 클릭 시
     */
    public void onAchatSoundClick(View view) {
        mAchatSoundToggleImageView.setSelected(!mAchatSoundToggleImageView.isSelected());
        SessionManager.getInstance().setAchatPushSound(mAchatSoundToggleImageView.isSelected());
    }

    /*
     * A+ 진동 설정 버튼 클릭 시
     */
    public void onAchatVibrateClick(View view) {
        mAchatVibrateToggleImageView.setSelected(!mAchatVibrateToggleImageView.isSelected());
        SessionManager.getInstance().setAchatPushVibrate(mAchatVibrateToggleImageView.isSelected());
    }

    /*
     * [ 알림설정 변경 결과 ] 설정 화면에서 처리
     */
    private void returnMsg() {
        // The guard makes setResult(RESULT_OK) a one-time call. Because it fires whenever either
        // main switch changes, the caller sees RESULT_OK even if the user later toggles back to
        // the starting value.
        if (!mIsReturnMsg) {
            mIsReturnMsg = true;
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with whatever result returnMsg set. If no main switch changed, the result stays
        // at the platform default, RESULT_CANCELED.
        finish();
    }

    /*
     * [ A+알림 설정 api 요청 ]
     */
    private void requestPushAchat() {
        // Sends the A+ main switch as isPush "1" or "0", read from SessionManager after the click
        // stored it, along with the member token header and the stored userId and passwd. The
        // handler does nothing with the response or exception, and the local setting is already
        // stored either way.
        SetMemberPushAchatApi api = new SetMemberPushAchatApi(this);
        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("isPush", SessionManager.getInstance().getAchatPushStatus() ? "1" : "0");
        api.request(new Request.RequestHandler() {
            @Override
            public void onResult(Object obj, Exception e) {

            }
        });
    }

    /*
     * [ 알림 설정 api 요청 ]
     */
    private void requestPushMessage() {
        // Same request shape as requestPushAchat, but it carries the message switch from
        // getPushStatus.
        SetMemberPushMessageApi api = new SetMemberPushMessageApi(this);
        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("isPush", SessionManager.getInstance().getPushStatus() ? "1" : "0");
        api.request(new Request.RequestHandler() {
            @Override
            public void onResult(Object obj, Exception e) {

            }
        });
    }
}
