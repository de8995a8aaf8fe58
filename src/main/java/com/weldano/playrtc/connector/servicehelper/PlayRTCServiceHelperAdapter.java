/*
 * Sends channel-service HTTP requests off the caller's thread and hands each outcome back through
 * ThreadUtils.runOnMainThread. Each public method builds a URL from the trimmed server base and
 * the encoded path or query parts, then passes the method, URL and optional body to request.
 * request queues the call on a shared thread pool and returns at once. The worker writes the body,
 * reads the response or error stream, parses it as a JSON object, and posts either
 * onServiceHelperResponse or onServiceHelperFail. contextObject passes through untouched, so the
 * caller can match each reply to its request.
 */
package com.weldano.playrtc.connector.servicehelper;

import com.weldano.playrtc.util.android.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>채널 서비스의 HTTP 클라이언트. 요청은 백그라운드 스레드에서 보내고 결과는 메인 스레드에서 리스너로 전달합니다.</p>
 * <pre>
 * POST {server}/v1/channels                      채널 생성 (body: options)   → channel info
 * POST {server}/v1/channels/{channelId}/connect  채널 입장 (body: options)   → channel info
 * GET  {server}/v1/channels[?name=|?id=]         채널 목록 / 검색
 * GET  {server}/v1/channels/{channelId}          채널 정보
 * GET  {server}/v1/channels/{channelId}/peers[/{peerId}]
 * POST {server}/v1/log                           모니터링 로그 (body: log text)
 * GET  {nagRestUrl}/{version}/turn               TURN 서버 할당
 * </pre>
 * Every request carries the user agent, the project id (X-Project-Id) and the API key
 * (X-Api-Key).
 */
public final class PlayRTCServiceHelperAdapter {
    /**
     * Shared by every instance. A cached pool starts a new thread whenever none is idle, so
     * concurrent requests do not wait behind each other and their replies may arrive in any order.
     */
    private static final ExecutorService requests = Executors.newCachedThreadPool();

    private final String userAgent;
    private final String serverUrl;
    private final String projectId;
    private final String apiKey;

    public PlayRTCServiceHelperAdapter(String userAgent, String serverUrl, String projectId, String apiKey) {
        this.userAgent = userAgent;
        // Strips one trailing slash so that appended paths such as "/v1/channels" do not produce a
        // double slash: a base ending in "/api/" becomes one ending in "/api". A null serverUrl
        // throws NullPointerException here.
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        this.projectId = projectId;
        this.apiKey = apiKey;
    }

    public boolean createChannel(JSONObject options, Object contextObject, PlayRTCServiceHelperListener listener) {
        // options is required. options.toString() throws on null before anything is queued.
        return request("POST", serverUrl + "/v1/channels", options.toString(), contextObject, listener);
    }

    public boolean connectChnnel(String channelId, JSONObject options, Object contextObject, PlayRTCServiceHelperListener listener) {
        // The channel id is percent-encoded, so a slash inside it is sent as %2F and cannot split
        // the path. A null id becomes an empty segment through encode.
        return request("POST", serverUrl + "/v1/channels/" + encode(channelId) + "/connect", options.toString(), contextObject, listener);
    }

    public boolean getChannelList(Object contextObject, PlayRTCServiceHelperListener listener) {
        return request("GET", serverUrl + "/v1/channels", null, contextObject, listener);
    }

    public boolean getChannel(String channelId, Object contextObject, PlayRTCServiceHelperListener listener) {
        return request("GET", serverUrl + "/v1/channels/" + encode(channelId), null, contextObject, listener);
    }

    public boolean searchChannelByName(String name, Object contextObject, PlayRTCServiceHelperListener listener) {
        // The value is form-encoded, so a space in the name is sent as "+" and an ampersand as
        // %26.
        return request("GET", serverUrl + "/v1/channels?name=" + encode(name), null, contextObject, listener);
    }

    public boolean searchChannelById(String channelId, Object contextObject, PlayRTCServiceHelperListener listener) {
        return request("GET", serverUrl + "/v1/channels?id=" + encode(channelId), null, contextObject, listener);
    }

    public boolean getPeerList(String channelId, Object contextObject, PlayRTCServiceHelperListener listener) {
        return request("GET", serverUrl + "/v1/channels/" + encode(channelId) + "/peers", null, contextObject, listener);
    }

    public boolean getPeer(String channelId, String peerId, Object contextObject, PlayRTCServiceHelperListener listener) {
        return request("GET", serverUrl + "/v1/channels/" + encode(channelId) + "/peers/" + encode(peerId), null, contextObject, listener);
    }

    public boolean updateNagTurn(String nagRestUrl, String version, String appKey, String appSecret, Object contextObject,
                                 PlayRTCServiceHelperListener listener) {
        // Unlike the other calls, this URL is built from nagRestUrl and version as given, with no
        // trimming or encoding. Only appKey and appSecret are encoded. The same three service
        // headers are still added by request.
        return request("GET", nagRestUrl + "/" + version + "/turn?appKey=" + encode(appKey) + "&appSecret=" + encode(appSecret),
                null, contextObject, listener);
    }

    public boolean setMonitorLog(String text, Object contextObject, PlayRTCServiceHelperListener listener) {
        // The log text is the request body and goes out with the same JSON content type as the
        // other POSTs, whatever its format.
        return request("POST", serverUrl + "/v1/log", text, contextObject, listener);
    }

    /**
     * Maps null to an empty string before encoding. The catch covers the checked
     * UnsupportedEncodingException, which cannot occur for UTF-8 because every Java platform must
     * support that charset.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Always returns true: the result only means the work was queued. Every outcome, failures
     * included, arrives later through the listener. A null listener is accepted, and the outcome
     * is then dropped.
     */
    private boolean request(final String method, final String url, final String body, final Object contextObject,
                            final PlayRTCServiceHelperListener listener) {
        requests.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the connection fails before a status line is read, so
                // onServiceHelperFail can tell a transport failure from a reply with an HTTP
                // status.
                int status = -1;
                String text;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Allows ten seconds for connecting and ten seconds between reads. A timeout
                    // surfaces as an IOException and is reported through fail.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod(method);
                    conn.setRequestProperty("User-Agent", userAgent);
                    conn.setRequestProperty("X-Project-Id", projectId);
                    conn.setRequestProperty("X-Api-Key", apiKey);
                    // GET calls pass a null body, so only POSTs open the output stream. The body
                    // has to be written before getResponseCode, because that call sends the
                    // request.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    status = conn.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, so a JSON error
                    // object from the service still reaches onServiceHelperResponse and not fail.
                    // getErrorStream can return null, and the loop then reads nothing.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Copies up to 4096 bytes at a time until read reports end of stream.
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    conn.disconnect();
                    // Decodes the reply only after all of it has been read, so a multi-byte UTF-8
                    // character split across two reads is still decoded correctly.
                    text = bytes.toString("UTF-8");
                } catch (IOException e) {
                    fail(status, String.valueOf(e.getMessage()), contextObject, listener);
                    return;
                }
                final JSONObject reply;
                try {
                    // The reply must be a JSON object. An empty body or a top-level array fails
                    // here and is reported with the HTTP status and the raw text.
                    reply = new JSONObject(text);
                } catch (JSONException e) {
                    fail(status, "invalid reply: " + text, contextObject, listener);
                    return;
                }
                // status is reassigned in the try block, so it is copied to a final local that the
                // main-thread Runnable can capture.
                final int code = status;
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onServiceHelperResponse(code, url, contextObject, reply);
                        }
                    }
                });
            }
        });
        return true;
    }

    /**
     * Posts a failure the same way a reply is posted, so listeners get both kinds of callback on
     * one thread. status is -1 for transport errors, or the HTTP status when the reply was not a
     * JSON object.
     */
    private static void fail(final int status, final String message, final Object contextObject,
                             final PlayRTCServiceHelperListener listener) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onServiceHelperFail(status, message, contextObject);
                }
            }
        });
    }
}
