/*
 * Connects two in-process WebRTCPeers, an offer and an answer, by having each peer's listener pass
 * its session description and ICE candidates straight to the other peer, then checks that data
 * sent by peer 0 arrives unchanged at peer 1. The listener callbacks fill the shared peers, data
 * and channels arrays, so the test reads them only after polling with await while the Robolectric
 * main looper runs. The checks cover an empty text, a long text, a large byte array and a stream
 * whose available() understates its length.
 */
package com.weldano.playrtc.datachannel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.weldano.playrtc.PeerConnectionCreator;
import com.weldano.playrtc.PlayRTCClient;
import com.weldano.playrtc.config.impl.PlayRTCConfigImpl;
import com.weldano.playrtc.config.impl.PlayRTCVideoConfigImpl;
import com.weldano.playrtc.peer.WebRTCPeer;
import com.weldano.playrtc.stream.PlayRTCData;
import com.weldano.playrtc.stream.PlayRTCDataImpl;
import com.weldano.playrtc.webrtc.WebRTCFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebRTCDataChannelTest {

    /** Two WebRTCPeers whose descriptions and candidates the test hands across. */
    private final WebRTCPeer[] peers = new WebRTCPeer[2];
    /**
     * Filled by each peer's onDataChannel2 at the peer's own index and left null until that
     * callback runs.
     */
    private final PlayRTCDataImpl[] data = new PlayRTCDataImpl[2];
    private final WebRTCDataChannel[] channels = new WebRTCDataChannel[2];

    /**
     * Builds one client with video disabled and a single local stream that both peers share. Only
     * peer 0 creates a description; everything else follows from the relayed callbacks. The method
     * returns before any channel is open.
     */
    private void connectPeers() throws Exception {
        PlayRTCConfigImpl config = (PlayRTCConfigImpl) PlayRTCConfigImpl.getDefault();
        config.setAndroidContext(RuntimeEnvironment.getApplication());
        ((PlayRTCVideoConfigImpl) config.video).setEnable(false);
        PlayRTCClient client = new PlayRTCClient();
        client.setConfig(config);
        assertTrue(PeerConnectionCreator.getInstance().initialize(client));
        MediaStream stream = PeerConnectionCreator.getInstance().createLocalMediaStream(client, null);
        for (int i = 0; i < 2; i++) {
            // A final copy of the loop index, so the anonymous listener can find its partner at 1
            // - me.
            final int me = i;
            // peer ids as long as a UUID, longer than the header's user id field
            peers[i] = WebRTCFactory.create(client, i == 0 ? "b0f8fad5-d9cb-469f-a165-70867728950e" : "a0f8fad5-d9cb-469f-a165-70867728950e", i == 0 ? WebRTCPeer.PeerType.OFFER : WebRTCPeer.PeerType.ANSWER);
            peers[i].setListener(new RelayListener() {
                @Override
                public void onLocalDescription(String peerId, String type, JSONObject jsonSdp) {
                    peers[1 - me].setRemoteSdp(jsonSdp);
                }

                @Override
                public void onIceCandidate2(String peerId, JSONObject sdpCandidate) {
                    peers[1 - me].addRemoteCandidate(sdpCandidate);
                }

                @Override
                public void onDataChannel2(String peerId, WebRTCDataChannel dataChannel) {
                    data[me] = new PlayRTCDataImpl(peerId, dataChannel);
                    channels[me] = dataChannel;
                }
            });
            // An empty ICE server list is passed, so no outside server is used.
            peers[i].createPeerConnection(new LinkedList<PeerConnection.IceServer>(), true, false, true);
            peers[i].setLocalStream(stream);
        }
        peers[0].createLocalDescription();
    }

    /**
     * Returns the first non-null value from the callable. Each of the 1000 rounds runs 10 ms of
     * looper time and then sleeps 10 ms, so it gives up after about 10 seconds of real time.
     * Callers return null for "not ready yet".
     */
    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            T v = value.call();
            if (v != null) {
                return v;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void longTextAndBytesAreSplitIntoFragmentsAndJoinedAgain() throws Exception {
        connectPeers();
        final List<String> texts = new ArrayList<String>();
        final byte[][] bytes = new byte[1][];
        data[1].setEventObserver(new PlayRTCData.PlayRTCDataObserver() {
            @Override
            public void onText(PlayRTCData obj, String peerId, long id, String received) {
                texts.add(received);
            }

            @Override
            public void onBinary(PlayRTCData obj, String peerId, long id, String fileName, String mimeType, byte[] received) {
                bytes[0] = received;
            }
        });
        // 12000 characters a to z repeating, plus "smile ", a surrogate pair and a space: 6 + 2 +
        // 1 + 12000 = 12009 UTF-16 units, or 24018 bytes.
        char[] chars = new char[12000];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) ('a' + i % 26);
        }
        final String sent = "smile \uD83D\uDE42 " + new String(chars);
        // an empty text (one fragment of size 0) first, then three fragments of text: 24018 bytes
        // in UTF-16, a character outside the BMP among them
        await(() -> data[0].sendText("", null) > 0 ? true : null);
        // The empty text was retried inside await until sendText gave a positive value, so the
        // channel is usable by now and this send is made only once.
        assertTrue(data[0].sendText(sent, null) > 0);
        // The list must hold the empty text first, which also checks that messages arrive in
        // order.
        assertEquals(Arrays.asList("", sent), await(() -> texts.size() == 2 ? texts : null));

        byte[] blob = new byte[20000];
        Arrays.fill(blob, (byte) 7);
        // A different last byte makes the check fail if the tail is dropped or the data is
        // shifted.
        blob[19999] = 9;
        assertTrue(data[0].sendByte(blob, "application/octet-stream", null) > 0);
        assertArrayEquals(blob, await(() -> bytes[0]));

        // a stream whose available() counts only its first part is sent whole
        bytes[0] = null;
        // bytes[0] was cleared just above, so await waits for this new delivery and not the
        // earlier array. While it reads the first part, available() reports only those 100 bytes,
        // although the stream holds 20000.
        InputStream stream = new SequenceInputStream(new ByteArrayInputStream(blob, 0, 100),
                new ByteArrayInputStream(blob, 100, 19900));
        assertTrue(channels[0].sendStream(100, data[0].getPeerId(), stream, "blob.bin", null));
        assertArrayEquals(blob, await(() -> bytes[0]));
    }

    /**
     * Gives empty bodies to the peer's other callbacks, so each anonymous listener overrides only
     * the ones that relay. State and error events are dropped, so a failed connection shows up
     * only as an await timeout.
     */
    private abstract static class RelayListener implements WebRTCPeer.PeerListener {
        public void onRemoteStream(String peerId, MediaStream mediaStream) {
        }

        public void onRemoteStreamRemoved(String peerId) {
        }

        public void onIceConnectionStateChanged(String peerId, WebRTCPeer.IceConnectionState state) {
        }

        public void onSignalingStateChanged(String peerId, WebRTCPeer.SignalingState state) {
        }

        public void onIceGatheringStateChanged(String peerId, WebRTCPeer.IceGatheringState state) {
        }

        public void onError(String peerId, int code, String error) {
        }
    }
}
