/*
 * Wraps the Java-WebSocket client behind a smaller listener that receives open, text message,
 * close and error events. The listener field is volatile, and each callback reads it once into a
 * local, so a release from another thread lets either one whole callback through or none, with no
 * null dereference. Sends on a socket that is not open are refused and reported as error -2.
 * Library errors are reported as -1.
 */
package com.weldano.playrtc.util.net.websocket;

import java.net.URI;

import org.java_websocket.handshake.ServerHandshake;

/**
 * <p>텍스트 프레임만 주고받는 WebSocket 클라이언트. 연결과 수신은 소켓 스레드에서 Listener 로 전달됩니다.</p>
 */
public final class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onDisconnect(int code, String reason);

        void onSocketError(int errCode);
    }

    private final org.java_websocket.client.WebSocketClient socket;
    private volatile Listener listener;

    public WebSocketClient(String url, Listener listener) {
        this.listener = listener;
        // The anonymous subclass is the only place library events enter; each override copies the
        // listener before its null check.
        this.socket = new org.java_websocket.client.WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                Listener l = WebSocketClient.this.listener;
                if (l != null) {
                    l.onConnect();
                }
            }

            @Override
            public void onMessage(String message) {
                Listener l = WebSocketClient.this.listener;
                if (l != null) {
                    l.onMessage(message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Listener l = WebSocketClient.this.listener;
                if (l != null) {
                    l.onDisconnect(code, reason);
                }
            }

            @Override
            public void onError(Exception ex) {
                Listener l = WebSocketClient.this.listener;
                if (l != null) {
                    // The exception itself is not passed on; every library error becomes code -1.
                    l.onSocketError(-1);
                }
            }
        };
    }

    public void connect() {
        // Returns without waiting for the handshake; success shows up later as onConnect on the
        // socket thread.
        socket.connect();
    }

    /** A frame sent while the socket is not open is dropped and reported as a socket error. */
    public void send(String message) {
        if (!socket.isOpen()) {
            Listener l = listener;
            if (l != null) {
                l.onSocketError(-2);
            }
            return;
        }
        socket.send(message);
    }

    public boolean isConnected() {
        return socket.isOpen();
    }

    public void close() {
        socket.close();
    }

    /** After release no more events reach the listener. */
    public void release() {
        // Does not close the socket; call close as well to end the connection.
        listener = null;
    }
}
