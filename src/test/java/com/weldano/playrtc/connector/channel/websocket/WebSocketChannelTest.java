/*
 * Starts a java_websocket server on loopback with a port chosen by the system. The server records
 * every text frame and echoes it back prefixed with "echo:". The first test drives WebSocketClient
 * directly through connect, send, echo and close. The second drives WebSocketChannel and parses
 * the connect frame the server received. The received queue is written by server threads and
 * polled by the test.
 */
package com.weldano.playrtc.connector.channel.websocket;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.weldano.playrtc.SDKEnvInfo;
import com.weldano.playrtc.connector.channel.ChannelListener;
import com.weldano.playrtc.util.net.websocket.WebSocketClient;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebSocketChannelTest {
    /**
     * Holds frames in arrival order, filled on server threads.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private WebSocketServer server;

    @Before
    public void startServer() throws Exception {
        // answers every text frame with "echo:" and the frame, and keeps what it got
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            public void onMessage(WebSocket conn, String message) {
                received.add(message);
                conn.send("echo:" + message);
            }

            public void onError(WebSocket conn, Exception ex) {
            }

            public void onStart() {
            }
        };
        // start() is asynchronous, so the loop waits up to about 2 s for the bound port to show
        // up.
        server.start();
        for (int i = 0; i < 200 && server.getPort() <= 0; i++) {
            Thread.sleep(10);
        }
    }

    @After
    public void stopServer() throws Exception {
        // Waits up to 1000 ms for connections to close, so every test starts against a fresh
        // server.
        server.stop(1000);
    }

    private String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    @Test
    public void clientConnectsSendsAndReceivesText() throws Exception {
        // Must see connect, then the echo, then disconnect; each poll waits up to 5 s, and a null
        // result fails the assert.
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        // A one-element array lets the listener reach the client that is built in the same
        // statement.
        final WebSocketClient[] client = new WebSocketClient[1];
        client[0] = new WebSocketClient(url(), new WebSocketClient.Listener() {
            public void onConnect() {
                events.add("connect");
                // Sending from onConnect makes sure the frame goes out only after the socket is
                // open.
                client[0].send("hello");
            }

            public void onMessage(String message) {
                events.add(message);
            }

            public void onDisconnect(int code, String reason) {
                events.add("disconnect");
            }

            public void onSocketError(int errCode) {
                events.add("error");
            }
        });
        client[0].connect();
        assertEquals("connect", events.poll(5, TimeUnit.SECONDS));
        assertEquals("echo:hello", events.poll(5, TimeUnit.SECONDS));
        client[0].close();
        assertEquals("disconnect", events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void connectFrameCarriesUidAndChannel() throws Exception {
        final WebSocketChannel channel = new WebSocketChannel();
        final SDKEnvInfo env = new SDKEnvInfo();
        env.setPlatformType("android");
        env.setSdkVersion("2.2.9");
        // the listener connects once the socket is open, as the connector does
        channel.setListener((ChannelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ChannelListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onOpen")) {
                        // Connecting from onOpen mirrors the connector: the connect frame is sent
                        // only once the socket is open.
                        channel.connect("ch-1", "tok-1", "uid-7", env);
                    }
                    return null;
                }));
        channel.open(url());
        String frame = null;
        // Up to 500 rounds of idling the main looper, so work the channel posted there runs, and
        // then polling the server queue for 10 ms.
        for (int i = 0; i < 500 && frame == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            frame = received.poll(10, TimeUnit.MILLISECONDS);
        }
        // If no frame arrived, frame is still null and parsing fails here.
        JSONObject connect = new JSONObject(frame);
        // The header carries command, token and sender.env; body.data carries uid and channelId.
        assertEquals("connect", connect.getJSONObject("header").getString("command"));
        assertEquals("tok-1", connect.getJSONObject("header").getString("token"));
        assertEquals("android", connect.getJSONObject("header").getJSONObject("sender").getJSONObject("env").getString("platformType"));
        assertEquals("uid-7", connect.getJSONObject("body").getJSONObject("data").getString("uid"));
        assertEquals("ch-1", connect.getJSONObject("body").getJSONObject("data").getString("channelId"));
        // Releases the channel; the server itself is stopped in stopServer.
        channel.disposeChannel();
    }
}
