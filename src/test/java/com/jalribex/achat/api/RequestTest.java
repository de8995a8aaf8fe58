package com.jalribex.achat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalribex.achat.model.VersionModel;
import com.jalribex.achat.model.YoutubeSearchModel;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The API layer against a small server on 127.0.0.1 that records each request and answers REPLY. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own, so that ApiUrl is loaded after this class has set the host settings.
@Config(instrumentedPackages = "com.jalribex.achat.api")
public class RequestTest {
  private static HttpServer server;
  private static volatile String reply;
  private static volatile String method, uri, token, contentType;
  private static volatile byte[] body;

  @BeforeClass
  public static void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      method = exchange.getRequestMethod();
      uri = exchange.getRequestURI().toString();
      token = exchange.getRequestHeaders().getFirst("accessToken");
      contentType = exchange.getRequestHeaders().getFirst("Content-Type");
      body = readAll(exchange.getRequestBody());
      byte[] answer = reply.getBytes("UTF-8");
      exchange.sendResponseHeaders(200, answer.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(answer);
      }
    });
    server.start();
    String host = "http://127.0.0.1:" + server.getAddress().getPort();
    System.setProperty("achat.api.url", host + "/v2");
    System.setProperty("achat.image.url", host);
    System.setProperty("achat.youtube.url", host + "/youtube/v3");
    System.setProperty("achat.cms.url", host);
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
    for (String name : new String[] {"achat.api.url", "achat.image.url", "achat.youtube.url", "achat.cms.url"}) {
      System.clearProperty(name);
    }
  }

  private final Context context = RuntimeEnvironment.getApplication();
  private final List<Object> events = new ArrayList<>();

  /** Records each callback with the thread it ran on. */
  private final Request.RequestHandler handler = new Request.RequestHandler() {
    @Override public void onStart() { record("start"); }
    @Override public void onResult(Object result, Exception e) {
      record("result");
      events.add(result);
      events.add(e);
    }
    @Override public void onFinish() { record("finish"); }
    private void record(String name) {
      events.add(name);
      assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
    }
  };

  @Test
  public void getCallsOffTheMainThreadAndCallsBackInOrderOnIt() throws Exception {
    reply = "{\"result\":1,\"versionCode\":7,\"isForce\":1}";
    final Thread[] parser = new Thread[1];
    GetServiceVersionApi api = new GetServiceVersionApi(context) {
      @Override protected Object parseContent(String content) throws Exception {
        parser[0] = Thread.currentThread();
        return super.parseContent(content);
      }
    };
    api.addHeader("accessToken", "t1");
    api.addParam("appVersion", "1.0 &=");
    api.request(handler);
    assertEquals(1, events.size());
    awaitFinish();

    assertEquals("GET", method);
    assertEquals("/v2/service/version?appVersion=1.0+%26%3D", uri);
    assertEquals("t1", token);
    assertNotSame(Looper.getMainLooper().getThread(), parser[0]);
    assertEquals("start", events.get(0));
    assertEquals("result", events.get(1));
    assertEquals(7, ((VersionModel) events.get(2)).getVersionCode());
    assertNull(events.get(3));
    assertEquals("finish", events.get(4));
  }

  @Test
  public void postSendsAUrlEncodedForm() throws Exception {
    reply = "{\"result\":1}";
    SetAchatNameApi api = new SetAchatNameApi(context);
    api.addParam("groupId", "5");
    api.addParam("name", "a+b/c=\n한");
    api.request(handler);
    awaitFinish();

    assertEquals("POST /v2/chat/name", method + " " + uri);
    assertEquals("application/x-www-form-urlencoded; charset=UTF-8", contentType);
    String form = new String(body, "UTF-8");
    assertEquals("groupId=5&name=a%2Bb%2Fc%3D%0A%ED%95%9C", form);
    assertEquals("a+b/c=\n한", URLDecoder.decode(form.substring(form.indexOf("name=") + 5), "UTF-8"));
    assertEquals(1, events.get(2));
  }

  @Test
  public void postWithAFileSendsMultipartToTheImageHost() throws Exception {
    reply = "{\"status\":1,\"url\":\"http://img/1.jpg\"}";
    File photo = File.createTempFile("photo", ".jpg");
    Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2});
    SetImageUploadApi api = new SetImageUploadApi(context);
    api.addParam("userId", "a@b");
    api.addFile("upload", photo.getPath());
    api.request(handler);
    awaitFinish();

    assertEquals("POST /upload", method + " " + uri);
    String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
    assertTrue(contentType.startsWith("multipart/form-data"));
    String part = new String(body, "ISO-8859-1");
    assertTrue(part.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\na@b\r\n"));
    assertTrue(part.contains("name=\"upload\"; filename=\"" + photo.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n\u00FF\u00D8\u0001\u0002\r\n--" + boundary + "--\r\n"));
    assertEquals("http://img/1.jpg", events.get(2));
  }

  @Test
  public void aResultOtherThanOneReachesOnResultAsItsCode() throws Exception {
    reply = "{\"result\":102}";
    new SetAChatDeleteApi(context).request(handler);
    awaitFinish();
    assertEquals(102, events.get(2));
    assertEquals("102", ((Exception) events.get(3)).getMessage());

    // An ApiException reaches onResult as its code; so does the exception GetAchatNewApi's parse method throws.
    reply = "{\"result\":113}";
    events.clear();
    new GetMemberProfileInfoApi(context).request(handler);
    awaitFinish();
    assertEquals(113, events.get(2));
    assertTrue(events.get(3) instanceof ApiException);
    events.clear();
    new GetAchatNewApi(context).request(handler);
    awaitFinish();
    assertEquals(113, events.get(2));
    assertEquals("finish", events.get(4));
  }

  @Test
  public void aRefusedConnectionReachesOnResultAsNullAndTheClassName() throws Exception {
    final int closedPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    new SetAchatLikeApi(context) {{ serviceUrl = "http://127.0.0.1:" + closedPort + "/v2/chat/like"; }}
        .request(handler);
    awaitFinish();
    assertNull(events.get(2));
    assertEquals("java.net.ConnectException", ((Exception) events.get(3)).getMessage());
    assertEquals("finish", events.get(4));
  }

  @Test
  public void theSettingsPointTheYoutubeAndCmsHostsHere() throws Exception {
    reply = "{\"items\":[{\"id\":\"v1\",\"snippet\":{\"title\":\"T\",\"channelTitle\":\"C\","
        + "\"publishedAt\":\"2020\",\"thumbnails\":{\"medium\":{\"url\":\"http://i/1\"}}}}]}";
    new GetYoutubeVideoApi(context).request(handler);
    awaitFinish();
    assertTrue(uri.startsWith("/youtube/v3/videos"));
    assertEquals("v1", ((List<YoutubeSearchModel>) events.get(2)).get(0).getVideoId());
    assertTrue(ApiUrl.NOTICE_URL.startsWith(System.getProperty("achat.cms.url") + "/mobile/notice?lang="));
  }

  private void awaitFinish() throws InterruptedException {
    for (int i = 0; i < 500 && !events.contains("finish"); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(events.contains("finish"));
  }

  private static byte[] readAll(InputStream in) throws java.io.IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toByteArray();
  }
}
