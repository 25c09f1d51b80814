package com.valrorio.baitu.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls that return the answer body as text. Parameters go into the query string
 * for GET and into a form-encoded body for POST. Run off the UI thread (HttpTask does).
 */
public class WebUtils {

	/**
	 * Used to URL-encode names and values, to turn the POST body into bytes, and as the decoding
	 * charset when the response names none.
	 */
	private static final String CHARSET = "UTF-8";
	/**
	 * Both timeouts are in milliseconds: 10 s to connect, 20 s for each blocked read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	public static String doGet(String url, Map<String, Object> params) throws IOException {
		return request("GET", url, params);
	}

	public static String doPost(String url, Map<String, Object> params) throws IOException {
		return request("POST", url, params);
	}

	/** GET over https: an http URL is sent as https. */
	public static String doSSLGet(String url, Map<String, Object> params) throws IOException {
		return request("GET", toHttps(url), params);
	}

	/** POST over https: an http URL is sent as https. */
	public static String doSSLPost(String url, Map<String, Object> params) throws IOException {
		return request("POST", toHttps(url), params);
	}

	private static String toHttps(String url) {
		if (url.startsWith("http://")) {
			return "https://" + url.substring("http://".length());
		}
		return url;
	}

	/** Builds "k1=v1&k2=v2", URL-encoded; "" for no parameters. */
	private static String buildQuery(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Pairs come in the map's iteration order; a null key drops the pair and a null value
			// is sent empty, so {a=1, b=null} gives "a=1&b=".
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getKey() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				Object value = entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
				sb.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), CHARSET));
			}
		}
		return sb.toString();
	}

	private static String request(String method, String url, Map<String, Object> params) throws IOException {
		String query = buildQuery(params);
		boolean post = "POST".equals(method);
		if (!post && query.length() > 0) {
			url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (post) {
				byte[] body = query.getBytes(CHARSET);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET);
				// Declares the body's byte length so a Content-Length header is sent; it has to be
				// set before getOutputStream is called.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream is = conn.getInputStream();
			try {
				return new String(readAll(is), charsetOf(conn.getContentType()));
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Takes the first ';'-separated part that starts with "charset=" in any letter case and strips
	 * quotes, so "text/html; Charset=\"ISO-8859-1\"" gives ISO-8859-1; a null header or one
	 * without a charset gives UTF-8.
	 */
	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length()).replace("\"", "");
				}
			}
		}
		return CHARSET;
	}

	/**
	 * Copies 4 KB chunks until read reports no more bytes; the stream is left open for the caller
	 * to close.
	 */
	static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4 * 1024];
		int count;
		while ((count = is.read(buffer)) > 0) {
			bos.write(buffer, 0, count);
		}
		return bos.toByteArray();
	}
}
