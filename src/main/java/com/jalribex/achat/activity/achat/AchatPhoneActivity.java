/*
 * Runs a one-to-one voice or video call over the PlayRTC library for a chat message. onCreate
 * builds the observer and then the PlayRTC instance that receives it, and either creates a new
 * channel or joins the channelId it was given. The calling side then posts the new channel id to
 * the chat through requestPhoneCall so the other side can join. The observer stores the media
 * streams and the first window focus creates the video views; whichever arrives second attaches
 * the stream to its renderer. onDestroy clears the observer before closing PlayRTC so the
 * disconnect callback does not rebuild the instance.
 */
package com.jalribex.achat.activity.achat;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetAchatWriteApi;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.util.Constants;
import com.weldano.playrtc.PlayRTC;
import com.weldano.playrtc.PlayRTCFactory;
import com.weldano.playrtc.config.PlayRTCAudioConfig;
import com.weldano.playrtc.config.PlayRTCConfig;
import com.weldano.playrtc.config.PlayRTCVideoConfig;
import com.weldano.playrtc.exception.RequiredConfigMissingException;
import com.weldano.playrtc.exception.RequiredParameterMissingException;
import com.weldano.playrtc.exception.UnsupportedPlatformVersionException;
import com.weldano.playrtc.observer.PlayRTCObserver;
import com.weldano.playrtc.stream.PlayRTCMedia;
import com.weldano.playrtc.util.ui.PlayRTCVideoView;

import org.json.JSONException;
import org.json.JSONObject;

public class AchatPhoneActivity extends ActionBarActivity {
    /**
     * Project id handed to the PlayRTC config in createPlayRTCConfig.
     */
    private final String T_DEVELOPERS_PROJECT_KEY = "YOUR_PLAYRTC_PROJECT_ID";

    private PlayRTC playrtc;
    private PlayRTCObserver playrtcObserver;
    private PlayRTCVideoView localView;
    private PlayRTCVideoView remoteView;
    private PlayRTCMedia localMedia;
    private PlayRTCMedia remoteMedia;

    private AlertDialog closeAlertDialog;
    private boolean isCloseActivity = false;
    /**
     * Set on channel connect and cleared on disconnect by the observer callbacks.
     */
    private boolean isChannelConnected = false;
    /**
     * Empty when this side starts the call and holds a channel id when it answers one. It also
     * decides whether the call is announced to the chat.
     */
    private String channelId;

    private int iMessageId =0;
    private int iMessageType =0;
    private String iGroupId="0";
    private Toolbar toolbar;
    private String callType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_achat_phone);
        super.actionBarButtonViewSetting(ACTION_BAR_TYPE.ACTION_BAR_DETAIL, "");

        // These extras use the prefixed keys "iMessageId", "iMessageType" and "iGroupId", and the
        // group id falls back to "0" when absent.
        iMessageId = getIntent().getIntExtra("iMessageId", 0);
        iMessageType = getIntent().getIntExtra("iMessageType", 0);
        iGroupId = getIntent().getStringExtra("iGroupId");
        if (iGroupId == null) iGroupId = "0";

        callType = getIntent().getStringExtra("callType");


        channelId = getIntent().getStringExtra("channelId");

        // 통화 모드에 따라 타이틀 설정
        if(callType.equals("video")){

            // Keeps the screen on for video calls only; voice calls just get their own title.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setTextFiled(getString(R.string.achat_str_0044));
        }else{
            setTextFiled(getString(R.string.achat_str_0043));
        }

        // The observer must exist first, because createPlayRTCInstance passes it to the factory.
        createPlayRTCObserverInstance();
        createPlayRTCInstance();
        // The factory exceptions are caught and leave playrtc null, so the screen closes instead
        // of calling a channel method on null.
        if (playrtc == null) {
            finish();
            return;
        }
        setOnClickEventListenerToButton();

        // Without a channelId a new channel is created, otherwise the existing channel is joined.
        if(channelId.equals("")){
            try {
                // An empty JSON object is passed as the channel options. A config exception is
                // only printed, which leaves the screen open without a channel.
                playrtc.createChannel(new JSONObject());
            } catch (RequiredConfigMissingException e) {
                e.printStackTrace();
            }
        }else{
            try {
                playrtc.connectChannel(channelId,new JSONObject());
            } catch (RequiredConfigMissingException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The views are created on the first focus because their size comes from the layout's
        // width and height, which are zero before layout. The localView check makes later focus
        // changes a no-op.
        if (hasFocus) {

            if (localView == null) {
                createVideoView();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // When no close dialog was built, closeAlertDialog stays null and the back key finishes at
        // once.
        if (this.isCloseActivity) {
            // Exit the current `Activity` view
            finish();
        } else {
            // Create close confirm dialog
            createCloseAlertDialog();

            // Show the close confirm dialog, or exit when there is none
            if (this.closeAlertDialog != null) {
                this.closeAlertDialog.show();
            } else {
                finish();
            }
        }

    }

    private void setOnClickEventListenerToButton() {
    }

    private void createCloseAlertDialog() {
    }

    private void createPlayRTCObserverInstance() {
        // Create a new observer for called back from PlayRTC library.
        this.playrtcObserver = new PlayRTCObserver() {

            /**
             * This is called after connected to the channel successfully.
             */
            @Override
            public void onConnectChannel(PlayRTC playrtc, String channelId, String userId) {
                // The callback's channelId is the channel just connected, while the outer field
                // stays empty on the calling side. That connected id is what requestPhoneCall
                // posts.
                isChannelConnected = true;

                // Only the caller announces the call; the one who answers joined from that message.
                if (AchatPhoneActivity.this.channelId.equals("")) requestPhoneCall(channelId);

            }

            /**
             * When a local media stream created during connecting channel,
             * this is called after a local stream has created
             */
            @Override
            public void onAddLocalStream(PlayRTC playrtc, PlayRTCMedia localMedia) {
                // The view may not exist yet; in that case createLocalVideoView attaches the
                // stored stream when it is created later.
                AchatPhoneActivity.this.localMedia = localMedia;
                if (localView != null) AchatPhoneActivity.this.localMedia.setVideoRenderer(localView.getVideoRenderer());
            }

            /**
             * After connecting channel, when local media stream connected to server-side,
             * you can get remote media stream from other user.
             */
            @Override
            public void onAddRemoteStream(PlayRTC playrtc, String remoteClientId, String remoteStreamId,PlayRTCMedia remoteMedia) {
                // As with the local stream, a remote stream that arrives before its view is
                // attached later in createRemoteVideoView.
                AchatPhoneActivity.this.remoteMedia = remoteMedia;
                if (remoteView != null) AchatPhoneActivity.this.remoteMedia.setVideoRenderer(remoteView.getVideoRenderer());

            }

            /**
             * Called after having disconnected from the channel,
             * and you can try to reconnect to channel here.
             */
            @Override
            public void onDisconnectChannel(PlayRTC playrtc, String token) {
                // Clears both views and builds a fresh instance for a later reconnect. Because
                // onDestroy nulls the observer first, a disconnect caused by closing does not
                // rebuild it.
                isChannelConnected = false;

                if (localView != null) localView.bgClearColor();
                if (remoteView != null) remoteView.bgClearColor();

                if (AchatPhoneActivity.this.playrtcObserver != null) createPlayRTCInstance();
            }

            /**
             * When other user disconnects his stream from server,
             * this called.
             */
            @Override
            public void onOtherDisconnectChannel(PlayRTC playrtc, String token, String userId) {
                // Only the remote view is cleared; the local preview keeps running.
                remoteView.bgClearColor();
            }

        };
    }

    private void createPlayRTCInstance() {
        try {
            // On an exception playrtc keeps its previous value, which is null on the first call.
            this.playrtc = PlayRTCFactory.createPlayRTC(createPlayRTCConfig(), this.playrtcObserver);
        } catch (UnsupportedPlatformVersionException e) {
            e.printStackTrace();
        } catch (RequiredParameterMissingException e) {
            e.printStackTrace();
        }
    }

    private PlayRTCConfig createPlayRTCConfig() {
        /*
         * Set up the configuration of the PlayRTC library.
         * projectId : This is the Id of the T developers project.
         */
        PlayRTCConfig playrtcConfig = null;
        // Video is enabled for voice calls too. The front camera, VP8 and a fixed 640x480 frame
        // (the same minimum and maximum) apply to every call, with OPUS audio and the audio
        // manager option on.
        playrtcConfig = PlayRTCFactory.createConfig();

        playrtcConfig.setAndroidContext(this.getApplicationContext());
        playrtcConfig.setProjectId(this.T_DEVELOPERS_PROJECT_KEY);
        playrtcConfig.video.setEnable(true);
        playrtcConfig.video.setCameraType(PlayRTCVideoConfig.CameraType.Front);
        playrtcConfig.video.setPreferCodec(PlayRTCVideoConfig.VideoCodec.VP8);
        playrtcConfig.video.setMaxFrameSize(640, 480);
        playrtcConfig.video.setMinFrameSize(640, 480);
        playrtcConfig.audio.setEnable(true);
        playrtcConfig.audio.setAudioManagerEnable(true);
        playrtcConfig.audio.setPreferCodec(PlayRTCAudioConfig.AudioCodec.OPUS);

        return playrtcConfig;
    }

    private void createVideoView() {
        RelativeLayout rlayout = (RelativeLayout) this.findViewById(R.id.video_view_group);

        if (localView != null) {
            return;
        }

        // Sizes come from the container after layout. The remote view is added before the local
        // one so the smaller local view sits above it.
        int width = rlayout.getWidth();
        int height = rlayout.getHeight();

        /** Set Point to width, height  */
        Point relativeSize = new Point();
        relativeSize.x = width;
        relativeSize.y = height;

        /** Create a view for remote pc, giving relative size of layout   */
        if (remoteView == null) {
            createRemoteVideoView(relativeSize, rlayout);
        }

        /** Create a view for local pc, giving relative size of layout   */
        if (localView == null) {
            createLocalVideoView(relativeSize, rlayout);
        }
    }

    /**
     * Create a small view for local pc.
     */
    private void createLocalVideoView(Point relativeSize, RelativeLayout rlayout) {
        if (localView == null) {
            Point size = new Point();
            // The local preview is 30 percent of the container each way; for example, a 1080x1920
            // container gives 324x576. It sits in the top right corner with a 30-pixel margin.
            size.x = (int) ((double) relativeSize.x * 0.3);
            size.y = (int) ((double) relativeSize.y * 0.3);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    size.x,
                    size.y);

            // Setting PlayRTC's Video View
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.setMargins(30, 30, 30, 30);
            localView = new PlayRTCVideoView(rlayout.getContext());
            // Putting the local surface in the media overlay layer keeps it drawn over the
            // full-size remote surface.
            localView.setZOrderMediaOverlay(true);
            localView.setBgClearColor(225, 225, 225, 255);
            localView.setLayoutParams(layoutParams);
            // Initialised before the stored stream is attached, in the same order as the remote
            // view.
            localView.initRenderer();
            if (localMedia != null) localMedia.setVideoRenderer(localView.getVideoRenderer()); // the stream came first
            rlayout.addView(localView);
        }
    }

    /**
     * Create a full-size view for remote pc
     */
    private void createRemoteVideoView(Point relativeSize, RelativeLayout rlayout) {
        if (remoteView == null) {
            Point size = new Point();
            size.x = relativeSize.x;
            size.y = relativeSize.y;

            // The remote view fills the whole container as the backdrop of the call.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            remoteView = new PlayRTCVideoView(rlayout.getContext());
            remoteView.setBgClearColor(200, 200, 200, 255);
            remoteView.setLayoutParams(layoutParams);

            // **Important that should be executed.
            remoteView.initRenderer();
            if (remoteMedia != null) remoteMedia.setVideoRenderer(remoteView.getVideoRenderer()); // the stream came first

            rlayout.addView(remoteView);
        }
    }

    @Override
    protected void onDestroy() {
        /*
         * If PlayRTC streaming finished then call destroy for PlayRTC instance.
         * You should make as null for PlayRTCObserver object from application first.
         */
        this.playrtcObserver = null;

        // Closes only after the observer is cleared; then both views release their renderers.
        if (playrtc != null) {
            playrtc.close();
            this.playrtc = null;
        }

        if (this.localView != null) {
            this.localView.release();
        }
        if (this.remoteView != null) {
            this.remoteView.release();
        }

        super.onDestroy();
    }

    /**
     * Finishing ends the call, since onDestroy closes the PlayRTC instance and releases both
     * views.
     */
    public void onHangup(View v) {
        finish();
    }

    /**
     * Posts the call into the chat as a message carrying the channel id and call type, so the
     * other side can join the same channel.
     */
    private void requestPhoneCall(String channelId) {
        SetAchatWriteApi api = new SetAchatWriteApi(AchatPhoneActivity.this);
        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("topId", iMessageId + "");
        api.addParam("groupId", iGroupId + "");
        api.addParam("profileUrl", Constants.ACHAT_MY_PROFILE_URL);

        // The content leaves the usual message fields empty and fills only channelId and callType.
        // It is then Base64 encoded with the DEFAULT flag, which wraps long output into lines.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Content", "");
            jsonObject.put("url", "");
            jsonObject.put("recordUrl", "");
            jsonObject.put("youtubeUrl", "");
            jsonObject.put("location", "");
            jsonObject.put("channelId", channelId);
            jsonObject.put("callType", callType);
        } catch (JSONException ignored) {
        }

        api.addParam("cont", Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT));

        api.addParam("countryCode", SessionManager.getInstance().getCountryCode());
        // Message types 1 and 3 post type "9", and all others post "12".
        api.addParam("type", (iMessageType == 1 || iMessageType == 3 ? "9" : "12"));

        // The result is not used; the call continues whatever the server answers.
        api.request(new Request.RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Object object, Exception e) {
            }

            @Override
            public void onFinish() {

            }
        });


    }
}
