/*
 * Records a voice clip from the microphone into an MP4 file with AAC audio, lets the user play it
 * back, and returns its file name to the calling activity. One state field, mPlayerState, drives
 * the screen: onRecordClick starts or stops recording or playback depending on it, and retry and
 * send act only when it holds STATE_PLAY_STOP. Two Handlers tick every 100 ms while recording or
 * playing, advance millisecond counters and write minutes and seconds into the time label. The
 * file is kept in a Records folder under the session's file path; retry deletes it, send finishes
 * with RESULT_OK and the name, and back or exit finish with RESULT_CANCELED.
 */
package com.jalribex.achat.activity.achat;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.util.Util;
import com.jalribex.achat.view.CustomTextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordActivity extends ActionBarActivity {

    private final int MAX_REC_TIME      =300000; // 5분

    /**
     * These are the values of mPlayerState. The flow runs from REC_STOP to RECORDING to PLAY_STOP,
     * then between PLAY_STOP and PLAYING, and retry returns it to REC_STOP.
     */
    private final int STATE_RECORDING   =1;
    private final int STATE_REC_STOP    =2;
    private final int STATE_PLAYING     =3;
    private final int STATE_PLAY_STOP   =4;

    private ImageButton mRecordBtn;
    private ImageButton mRetryBtn;
    private ImageButton mSendBtn;

    private CustomTextView mRecordTimeLabel;
    private CustomTextView mRetryLabel;
    private CustomTextView mSendLabel;

    private MediaRecorder  mRecorder;
    private MediaPlayer mPlayer;

    private int iMessageId;

    private int mPlayerState;
    /**
     * Recording length in ms, counted by mRecordHandler; playback later uses it as the point where
     * mPlayHandler's count ends.
     */
    private int mRecordMs;
    private int mPlayMs;

    /**
     * This is empty until a recording starts and is emptied again by retry; onRetryClick and
     * onSendClick do nothing while it is empty.
     */
    private String mRecordFileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_record);

        super.actionBarButtonViewSetting(ACTION_BAR_TYPE.ACTION_BAR_ACHAT, "");
        setTextFiled(getString(R.string.achat_str_0019));

        // This defaults to 0 when the caller passes no messageId; it is used only as the file-name
        // prefix.
        iMessageId=getIntent().getIntExtra("messageId", 0);

        // Starting in STATE_REC_STOP makes the first press of the record button start recording.
        mPlayerState=STATE_REC_STOP;

        mRecordBtn=(ImageButton)findViewById(R.id.record_btn);
        mRetryBtn=(ImageButton)findViewById(R.id.retry_btn);
        mSendBtn=(ImageButton)findViewById(R.id.send_btn);

        mRecordTimeLabel=(CustomTextView)findViewById(R.id.record_time_label);
        mRetryLabel=(CustomTextView)findViewById(R.id.retry_label);
        mSendLabel=(CustomTextView)findViewById(R.id.send_label);
    }

    private void startRecord() {
        mPlayerState=STATE_RECORDING;
        mRecordBtn.setBackgroundResource(R.drawable.selector_btn_record_stop);

        mRecordMs=0;
        // The first tick fires 100 ms later. The handler reschedules itself only while the state
        // stays STATE_RECORDING, so the state must be set before this.
        mRecordHandler.sendEmptyMessageDelayed(0, 100);

        Date date = new Date();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");

        // For messageId 7 this gives 7_ followed by the 14-digit yyyyMMddHHmmss stamp and .mp4, so
        // recordings started in different seconds get different files.
        mRecordFileName=iMessageId+"_"+simpleDate.format(date)+".mp4";

        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            mRecorder.reset();
        } else {
            mRecorder.reset();
        }

        String externalPath = SessionManager.getInstance().getFilePath()+"/Records/";

        // MediaRecorder needs these calls in this order: source, then format, then encoder, then
        // output file, all before prepare().
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(externalPath + mRecordFileName);

        Util.makeFile(Util.makeDirectory(externalPath), externalPath + mRecordFileName);

        try {
            // If prepare fails, the recorder is released and the state and button go back to idle.
            // The tick already scheduled then sees the state is not RECORDING and stops after one
            // run.
            mRecorder.prepare();
        } catch (IOException e) {
            mRecorder.release();
            mRecorder = null;
            mPlayerState=STATE_REC_STOP;
            mRecordBtn.setBackgroundResource(R.drawable.selector_btn_record);
            return;
        }

        mRecorder.start();
    }

    private void stopRecord() {
        // Moving to STATE_PLAY_STOP makes the next record-button press play the clip and lets
        // retry and send act.
        mPlayerState=STATE_PLAY_STOP;
        mRecordBtn.setBackgroundResource(R.drawable.selector_btn_record_play);

        if (mRecorder != null) {
            // Exceptions from stop() are ignored, and finally releases the recorder in every case,
            // so the next startRecord builds a new one.
            try {
                mRecorder.stop();
            } catch(Exception ex) {} finally {
                mRecorder.release();
                mRecorder = null;
            }
        }

        // Retry and send look active only once a clip exists; onDisableBtn reverses this after a
        // retry.
        onEnableBtn();
    }

    private void startPlay() {
        mRecordBtn.setBackgroundResource(R.drawable.selector_btn_record_stop);
        mPlayerState=STATE_PLAYING;

        mPlayMs=0;
        // Playback time restarts at 0 and is counted in 100 ms ticks, like recording.
        mPlayHandler.sendEmptyMessageDelayed(0, 100);

        if (mPlayer==null) {
            mPlayer = new MediaPlayer();
        } else {
            mPlayer.reset();
        }

        // When the file plays to its end, stopPlay runs. mPlayHandler may also call it when its
        // count reaches mRecordMs; the null check in stopPlay means the second call only resets
        // the button and state.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
            }
        });

        try {
            String externalPath = SessionManager.getInstance().getFilePath()+"/Records/";

            mPlayer.setDataSource(externalPath+mRecordFileName);
            mPlayer.prepare();
            mPlayer.start();
        }catch (Exception e){
            // Any failure while setting up or starting playback falls back to STATE_PLAY_STOP, so
            // the user can press play again.
            stopPlay();
        }
    }

    private void stopPlay() {
        mRecordBtn.setBackgroundResource(R.drawable.selector_btn_record_play);
        mPlayerState=STATE_PLAY_STOP;

        if (mPlayer!=null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }

            mPlayer.release();
            mPlayer = null;
        }
    }

    private void onEnableBtn() {
        mRetryBtn.setBackgroundResource(R.drawable.selector_btn_record_retry);
        mSendBtn.setBackgroundResource(R.drawable.selector_btn_record_send);

        mRetryLabel.setTextColor(getResources().getColor(R.color.ACTIONBAR_BACKGROUND_COLOR));
        mSendLabel.setTextColor(getResources().getColor(R.color.ACTIONBAR_BACKGROUND_COLOR));
    }

    private void onDisableBtn() {
        mRetryBtn.setBackgroundResource(R.drawable.btn_retry_off);
        mSendBtn.setBackgroundResource(R.drawable.btn_send3_off);

        mRetryLabel.setTextColor(Color.parseColor("#e4e4e4"));
        mSendLabel.setTextColor(Color.parseColor("#e4e4e4"));
    }

    /**
     * Runs on the main thread every 100 ms. For example, at mRecordMs 125300 the label gets
     * minutes 2 and seconds 5, each passed through Util.textConvert. After 3000 ticks mRecordMs
     * reaches MAX_REC_TIME and the handler calls stopRecord itself.
     */
    Handler mRecordHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mRecordMs+=100;

            if (mRecordMs<MAX_REC_TIME) {
                if (mPlayerState==STATE_RECORDING) {
                    mRecordHandler.sendEmptyMessageDelayed(0, 100);
                }
            }else{
                stopRecord();
            }

            int iRecordSec=mRecordMs/1000;

            int iRecordMin=iRecordSec/60;
            iRecordSec=iRecordSec%60;

            mRecordTimeLabel.setText(Util.textConvert(iRecordMin)+":"+Util.textConvert(iRecordSec));
        }
    };

    /**
     * Works like the recording tick, but ends playback once mPlayMs reaches mRecordMs, so the
     * label stops at the recorded length.
     */
    Handler mPlayHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mPlayMs+=100;

            if (mPlayMs<mRecordMs) {
                if (mPlayerState==STATE_PLAYING) {
                    mPlayHandler.sendEmptyMessageDelayed(0, 100);
                }
            }else{
                stopPlay();
            }

            int iRecordSec=mPlayMs/1000;

            int iRecordMin=iRecordSec/60;
            iRecordSec=iRecordSec%60;

            mRecordTimeLabel.setText(Util.textConvert(iRecordMin)+":"+Util.textConvert(iRecordSec));
        }
    };

    /**
     * Each state maps to the action that leaves it.
     */
    public void onRecordClick(View v) {
        switch (mPlayerState) {
            case STATE_RECORDING:
                stopRecord();
                break;

            case STATE_REC_STOP:
                startRecord();
                break;

            case STATE_PLAYING:
                stopPlay();
                break;

            case STATE_PLAY_STOP:
                startPlay();
                break;
        }
    }

    public void onRetryClick(View v) {
        if (mRecordFileName.equals("")) return;
        // Only a stopped, finished clip can be discarded; a press during recording or playback is
        // ignored.
        if (mPlayerState!=STATE_PLAY_STOP) return;

        if (!mRecordFileName.equals("")) {
            String externalPath = SessionManager.getInstance().getFilePath() + "/Records/";

            File mFile = new File(externalPath + mRecordFileName);
            if (mFile.exists()){
                mFile.delete();
            }

            // Clearing the name and returning to STATE_REC_STOP makes the next record press start
            // a new file and blocks send until then.
            mRecordFileName="";

            mPlayerState=STATE_REC_STOP;
            mRecordBtn.setBackgroundResource(R.drawable.selector_btn_record);
            mRecordTimeLabel.setText(Util.textConvert(0)+":"+Util.textConvert(0));

            onDisableBtn();
        }
    }

    public void onSendClick(View v) {
        if (mRecordFileName.equals("")) return;
        if (mPlayerState!=STATE_PLAY_STOP) return;

        Intent intent=new Intent();
        // Only the bare file name is returned, without the Records path.
        intent.putExtra("fileName", mRecordFileName);
        setResult(RESULT_OK, intent);
        finish();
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
    public void onBackPressed() {
        // RESULT_CANCELED carries no file name, so the caller gets no clip.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onExitButton(View v) {
        super.onExitButton(v);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and the recorder if they still exist, which covers leaving in the
        // middle of recording or playback.
        super.onDestroy();

        if (mPlayer!=null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }

            mPlayer.release();
            mPlayer = null;
        }

        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }
}
