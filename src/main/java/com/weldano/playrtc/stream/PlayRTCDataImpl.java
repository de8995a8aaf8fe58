/*
 * Adapts one WebRTCDataChannel by registering itself as the channel's listener, stamping each
 * outgoing message with a process-wide id, and forwarding send progress to the observer given with
 * that send. On the receive side the channel reports a header, then fragments, then a completion
 * event. Fragments are appended into a per-id Incoming buffer, and the full text or bytes reach
 * the event observer only at completion. Errors drop the buffer and are forwarded. The incoming
 * map is a plain HashMap, so it relies on receive callbacks arriving on a single thread.
 */
package com.weldano.playrtc.stream;

import com.weldano.playrtc.datachannel.BlockHeader;
import com.weldano.playrtc.datachannel.DataChannelListener;
import com.weldano.playrtc.datachannel.DataMessage;
import com.weldano.playrtc.datachannel.WebRTCDataChannel;
import com.weldano.playrtc.observer.PlayRTCSendDataObserver;
import com.weldano.playrtc.util.android.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p>WebRTCDataChannel 하나를 감싸는 PlayRTCData. 조각으로 도착한 메시지를 모아 완성되면 한 번에 전달합니다.</p>
 */
public final class PlayRTCDataImpl implements PlayRTCData, DataChannelListener {
    /**
     * Seeded from the clock when the class loads and incremented before each use, so ids are
     * unique within the process and shared across all instances; e.g. a seed of 1000 gives the
     * first send id 1001.
     */
    private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

    private final String peerId;
    private final WebRTCDataChannel channel;
    private PlayRTCDataObserver observer = null;
    /**
     * Keyed by message id; an entry lives from its header until the completion or error callback
     * removes it.
     */
    private final HashMap<Long, Incoming> incoming = new HashMap<Long, Incoming>();

    /**
     * Buffers for one message being received: text fragments go to the builder and binary
     * fragments to the byte stream, and the header's data type decides which one is read at
     * completion.
     */
    private static final class Incoming {
        final DataMessage message;
        final StringBuilder text = new StringBuilder();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Incoming(DataMessage message) {
            this.message = message;
        }
    }

    public PlayRTCDataImpl(String peerId, WebRTCDataChannel channel) {
        this.peerId = peerId;
        this.channel = channel;
        // Done last, so peerId and channel are already set when the first callback arrives.
        channel.setListener(this);
    }

    @Override
    public String getPeerId() {
        return peerId;
    }

    @Override
    public String getLabel() {
        return channel.getLabel();
    }

    @Override
    public void setEventObserver(PlayRTCDataObserver observer) {
        this.observer = observer;
    }

    @Override
    public long sendText(String text, PlayRTCSendDataObserver observer) {
        // An id is consumed even when the send fails, so the ids callers see can skip numbers.
        long id = nextId.incrementAndGet();
        // Returns -1 when the channel's sendText returns false; the send observer given here comes
        // back as the sendObserver argument of the onSend callbacks below.
        return channel.sendText(id, peerId, text, observer) ? id : -1;
    }

    @Override
    public long sendByte(byte[] data, String mimeType, PlayRTCSendDataObserver observer) {
        long id = nextId.incrementAndGet();
        return channel.sendBytes(id, peerId, data, mimeType, observer) ? id : -1;
    }

    @Override
    public long sendFile(File file, PlayRTCSendDataObserver observer) {
        long id = nextId.incrementAndGet();
        return channel.sendFile(id, peerId, file, observer) ? id : -1;
    }

    public void close() {
        channel.close();
    }

    // receive side: header, chunks, then completion, all on the main thread

    @Override
    public void onMessageReceived(String senderID, String label, long id, DataMessage message) {
        // A repeated header for the same id replaces the old entry, dropping any fragments already
        // buffered.
        incoming.put(id, new Incoming(message));
    }

    @Override
    public void onTextReceived(String senderID, String label, long id, int fragmentIndex, int fragmentCount, String text) {
        // Fragments for an id with no header are ignored; fragmentIndex and fragmentCount are not
        // checked, so fragments are joined in arrival order.
        Incoming in = incoming.get(id);
        if (in != null) {
            in.text.append(text);
        }
    }

    @Override
    public void onBinaryReceived(String senderID, String label, long id, int fragmentIndex, int fragmentCount, byte[] binary) {
        Incoming in = incoming.get(id);
        if (in != null) {
            in.bytes.write(binary, 0, binary.length);
        }
    }

    @Override
    public void onChannelEvent(String senderID, String label, long id) {
        // Removed before the null checks, so the buffer is freed even when no observer is set, and
        // the message is then lost.
        Incoming in = incoming.remove(id);
        if (in == null || observer == null) {
            return;
        }
        // Any data type other than TEXT_TYPE is treated as binary, with the file name and MIME
        // type taken from the header.
        if (in.message.getDataType() == BlockHeader.TEXT_TYPE) {
            observer.onText(this, peerId, id, in.text.toString());
        } else {
            observer.onBinary(this, peerId, id, in.message.getFileName(), in.message.getMimeType(), in.bytes.toByteArray());
        }
    }

    @Override
    public void onErrorReceived(String senderID, String label, long id, int errorCode, String errorMessage) {
        // Partial data for the failed message is discarded; the error is still reported even if no
        // header arrived for that id.
        incoming.remove(id);
        if (observer != null) {
            observer.onError(this, peerId, id, errorCode, errorMessage);
        }
    }

    @Override
    public void onStateChanged(String senderID, String label, final WebRTCDataChannel.ChannelState state) {
        // state changes come on the engine's thread
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The observer is read when the posted task runs, not when the event arrived, so
                // an observer set in between receives it.
                if (observer != null) {
                    observer.onStateChange(PlayRTCDataImpl.this, peerId, state);
                }
            }
        });
    }

    // send side

    @Override
    public void onSendStart(String senderID, String label, long id) {
    }

    @Override
    public void onSendProgress(String senderID, String label, long id, long totalBytes, long bytesSent, long fragmentIndex,
                               long fragmentCount, PlayRTCSendDataObserver sendObserver) {
        // The per-send observer may be null; progress, completion and errors for that send are
        // then dropped.
        if (sendObserver != null) {
            sendObserver.onSending(this, peerId, id, totalBytes, bytesSent);
        }
    }

    @Override
    public void onSendComplete(String senderID, String label, long id, long bytesSent, PlayRTCSendDataObserver sendObserver) {
        if (sendObserver != null) {
            sendObserver.onSuccess(this, peerId, id, bytesSent);
        }
    }

    @Override
    public void onSendError(String senderID, String label, long id, int errorCode, String errorMessage,
                            PlayRTCSendDataObserver sendObserver) {
        if (sendObserver != null) {
            sendObserver.onError(this, peerId, id, errorCode, errorMessage);
        }
    }
}
