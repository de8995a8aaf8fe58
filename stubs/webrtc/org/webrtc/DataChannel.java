// Stand-in for org.webrtc.DataChannel of the native WebRTC engine. Once the two peer connections
// of a call are connected, each channel is linked to the channel of the same label on the other
// side: bytes sent on one arrive, copied, at the other's observer on that connection's thread.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated = false;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    private final PeerConnection owner;
    private final String label;
    private volatile Observer observer = null;
    private volatile State state = State.CONNECTING;
    private volatile DataChannel remote = null;

    DataChannel(PeerConnection owner, String label) {
        this.owner = owner;
        this.label = label;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public long bufferedAmount() {
        // Always 0 in this stub, while the real channel reports the bytes still queued for
        // sending.
        return 0;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public boolean send(Buffer buffer) {
        final DataChannel target = remote;
        if (state != State.OPEN || target == null) {
            return false;
        }
        // Reads through a duplicate, so the caller's buffer keeps its position; the real send
        // consumes the buffer's remaining bytes.
        ByteBuffer data = buffer.data.duplicate();
        byte[] copy = new byte[data.remaining()];
        data.get(copy);
        final Buffer received = new Buffer(ByteBuffer.wrap(copy), buffer.binary);
        target.owner.post(new Runnable() {
            @Override
            public void run() {
                Observer o = target.observer;
                if (o != null) {
                    o.onMessage(received);
                }
            }
        });
        return true;
    }

    public void close() {
        DataChannel other = remote;
        // Goes straight to CLOSED without passing CLOSING, and also closes the linked channel on
        // the other side.
        setState(State.CLOSED, null);
        if (other != null) {
            other.setState(State.CLOSED, null);
        }
    }

    public void dispose() {
        close();
        observer = null;
    }

    void setState(final State newState, DataChannel peer) {
        if (state == newState || state == State.CLOSED) {
            return;
        }
        state = newState;
        remote = peer;
        owner.post(new Runnable() {
            @Override
            public void run() {
                Observer o = observer;
                if (o != null) {
                    o.onStateChange();
                }
            }
        });
    }
}
