/*
 * Each instance gathers its inputs in insertion-ordered maps; request() starts a new worker thread
 * that sends one HttpURLConnection through call(), hands the body to the subclass's parseContent,
 * and posts the outcome through a main-looper Handler. The fields are read on that worker, so set
 * them all before calling request().
 */
package com.jalribex.achat.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Base of every API call. The subclass sets serviceUrl and method ("GET" or "POST"); the caller adds
 * params, headers and at most one file. request() runs the HTTP call and parseContent on a
 * background thread and hands the outcome to the handler on the main thread: onStart, onResult,
 * onFinish, in that order, onFinish always.
 * onResult gets (parsed object, null) on success; (result code as Integer, exception) when
 * parseContent throws an ApiException or an exception whose message is the code; (null, exception
 * whose message is the I/O exception's class name) when the call itself fails.
 */
public abstract class Request {

	/**
	 * In milliseconds, applied separately to connecting and to each read, so a slow call fails as
	 * an I/O error.
	 */
	private static final int TIMEOUT = 15000;

	protected String serviceUrl;
	protected String method;

	/**
	 * Insertion order is kept in both query and multipart bodies; re-adding a key replaces its
	 * value but keeps its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<>();
	private final Map<String, String> headers = new LinkedHashMap<>();
	/**
	 * One file slot only, so a second addFile replaces the first; a non-null filePath turns a POST
	 * into multipart, and GET ignores it.
	 */
	private String fileField;
	private String filePath;

	public Request(Context context) {
	}

	public void addParam(String key, String value) {
		// A null value becomes an empty string, so the pair is still sent as "key=" and URLEncoder
		// never sees null.
		params.put(key, value == null ? "" : value);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addFile(String field, String filePath) {
		this.fileField = field;
		this.filePath = filePath;
	}

	public void request(final RequestHandler handler) {
		// Bound to the main looper, so the posted result runs on the UI thread whichever thread
		// called request().
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// Runs synchronously on the calling thread, before the worker thread exists.
		handler.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				Exception error = null;
				try {
					result = parseContent(call());
				} catch (IOException e) {
					error = new Exception(e.getClass().getName(), e);
				} catch (Exception e) {
					result = resultCode(e);
					error = e;
				}
				final Object finalResult = result;
				final Exception finalError = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							handler.onResult(finalResult, finalError);
						} finally {
							handler.onFinish();
						}
					}
				});
			}
		}).start();
	}

	protected abstract Object parseContent(String body) throws Exception;

	private static Integer resultCode(Exception e) {
		if (e instanceof ApiException) {
			return ((ApiException) e).getCode();
		}
		try {
			// A null or non-numeric message makes valueOf throw NumberFormatException, so the code
			// is null, as for "No value for result".
			return Integer.valueOf(e.getMessage());
		} catch (NumberFormatException notCode) {
			return null;
		}
	}

	private String call() throws IOException {
		// Any method other than exactly "GET", null included, is sent as POST.
		boolean isGet = "GET".equals(method);
		String query = formEncode();
		String url = serviceUrl;
		if (isGet && !query.isEmpty()) {
			// Example: serviceUrl "list?lang=en" with page=2 becomes "list?lang=en&page=2".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(isGet ? "GET" : "POST");
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (!isGet) {
				byte[] body;
				if (filePath == null) {
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					body = query.getBytes("UTF-8");
				} else {
					String boundary = UUID.randomUUID().toString();
					connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = multipart(boundary);
				}
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			// A 4xx or 5xx status makes getInputStream throw, so server errors reach onResult as
			// I/O failures with a null result.
			try (InputStream in = connection.getInputStream()) {
				copy(in, response);
			}
			return response.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private String formEncode() throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return query.toString();
	}

	private byte[] multipart(String boundary) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> param : params.entrySet()) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
					+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
		}
		File file = new File(filePath);
		// Guessed from the file extension, with application/octet-stream when the extension is
		// unknown.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
				+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
				+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
		// The whole file is copied into memory, so the body is as large as the file plus its part
		// headers.
		try (InputStream in = new FileInputStream(file)) {
			copy(in, body);
		}
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return body.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Reads in 8 KB chunks until read returns -1; neither stream is closed here.
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Receives the outcome of request() on the main thread; onStart and onFinish are optional.
	 */
	public static abstract class RequestHandler {
		public void onStart() {
		}

		public abstract void onResult(Object result, Exception e);

		public void onFinish() {
		}
	}
}
