/*
 * Runs two SDK instances in one process that call each other through ChannelServer. Each Recorder
 * puts the observer callbacks it receives into a map keyed by event name, and await pumps the main
 * looper until the wanted key appears. The call test follows the order the SDK needs: A creates a
 * channel, B joins with the id A got back, both receive remote media and data channels, B sends
 * text to A, and A's close reaches B. The second test checks that joining an unknown channel is
 * reported as an error.
 */
package com.weldano.playrtc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.weldano.playrtc.PlayRTC.PlayRTCCode;
import com.weldano.playrtc.PlayRTC.PlayRTCStatus;
import com.weldano.playrtc.config.PlayRTCConfig;
import com.weldano.playrtc.observer.PlayRTCObserver;
import com.weldano.playrtc.server.ChannelServer;
import com.weldano.playrtc.stream.PlayRTCData;
import com.weldano.playrtc.stream.PlayRTCMedia;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.VideoRenderer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayRTCCallTest {

    /** Keeps what the SDK reports, by event name. */
    private static final class Recorder extends PlayRTCObserver {
        /**
         * Callbacks write to this map while await reads it from the test thread; a later event
         * under the same key overwrites the earlier one.
         */
        final Map<String, Object> events = new ConcurrentHashMap<String, Object>();

        @Override
        public void onConnectChannel(PlayRTC obj, String channelId, String reason) {
            events.put("connect", channelId);
        }

        @Override
        public void onAddRemoteStream(PlayRTC obj, String peerId, String peerUid, PlayRTCMedia media) {
            events.put("remote", media);
        }

        @Override
        public void onAddDataStream(PlayRTC obj, String peerId, String peerUid, PlayRTCData data) {
            events.put("data", data);
            // The text observer is attached as soon as the data stream appears, so the first
            // message is not missed.
            data.setEventObserver(new PlayRTCData.PlayRTCDataObserver() {
                @Override
                public void onText(PlayRTCData obj, String peerId, long id, String text) {
                    events.put("text", text);
                }
            });
        }

        @Override
        public void onOtherDisconnectChannel(PlayRTC obj, String peerId, String peerUid) {
            events.put("otherLeft", peerId);
        }

        @Override
        public void onError(PlayRTC obj, PlayRTCStatus status, PlayRTCCode code, String desc) {
            // Stored as "status/code", for example "ChannelStart/ConnectionFail".
            events.put("error", status + "/" + code);
        }
    }

    private static PlayRTC create(Recorder observer) throws Exception {
        // A config with the application context, a fixed project id and the audio manager turned
        // on.
        PlayRTCConfig config = PlayRTCFactory.createConfig();
        config.setAndroidContext(RuntimeEnvironment.getApplication());
        config.setProjectId("test-project");
        config.audio.setAudioManagerEnable(true);
        return PlayRTCFactory.createPlayRTC(config, observer);
    }

    /**
     * Tries up to 1500 rounds. Each round idles 10 ms of looper time, which runs callbacks posted
     * to the main thread, then sleeps 10 ms of real time so other threads can progress. That is at
     * least 15 s before failing, and a null value means "not yet".
     */
    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            T v = value.call();
            if (v != null) {
                return v;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Before
    public void startServers() throws Exception {
        // Every test starts the channel server again before making its peers.
        ChannelServer.start();
    }

    @Test
    public void twoPeersCallExchangeDataAndHangUp() throws Exception {
        final Recorder a = new Recorder();
        final Recorder b = new Recorder();
        PlayRTC callerA = create(a);
        PlayRTC calleeB = create(b);

        callerA.createChannel(new JSONObject());
        // A's connect event carries the new channel id, which B needs in order to join.
        String channelId = (String) await(() -> a.events.get("connect"));
        calleeB.connectChannel(channelId, new JSONObject());
        assertEquals(channelId, await(() -> b.events.get("connect")));

        // each side gets the other's stream and a data channel
        PlayRTCMedia remoteAtA = (PlayRTCMedia) await(() -> a.events.get("remote"));
        assertEquals(PlayRTCMedia.MediaSource.Remote, remoteAtA.getSourceType());
        final VideoRenderer.I420Frame[] frame = new VideoRenderer.I420Frame[1];
        // A one-element array lets the lambda hand the first decoded frame back; that frame must
        // be 640 wide.
        remoteAtA.setVideoRenderer(new VideoRenderer(f -> frame[0] = f));
        assertEquals(640, await(() -> frame[0]).width);
        assertNotNull(await(() -> b.events.get("remote")));
        await(() -> a.events.get("data"));
        final PlayRTCData dataAtB = (PlayRTCData) await(() -> b.events.get("data"));

        // sendText is retried until it returns a positive value; mapping false to null keeps await
        // polling.
        await(() -> dataAtB.sendText("hello from B", null) > 0 ? true : null);
        assertEquals("hello from B", await(() -> a.events.get("text")));

        // A hangs up: its socket closes and B is told
        callerA.close();
        // Closing A must reach B as an otherLeft event.
        await(() -> b.events.get("otherLeft"));
        calleeB.close();
    }

    @Test
    public void connectingToAnUnknownChannelReportsAnError() throws Exception {
        Recorder c = new Recorder();
        // No channel was created, so the connect must end in onError.
        create(c).connectChannel("no-such-channel", new JSONObject());
        assertEquals("ChannelStart/ConnectionFail", await(() -> c.events.get("error")));
    }
}
