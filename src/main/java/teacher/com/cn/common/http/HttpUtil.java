/*
 * Sends every request as a POST through HttpURLConnection with 20-second connect and read
 * timeouts. Form posts return the body as text, or "0" on an IOException or a non-200 status. File
 * upload throws AppException on an IOException but also returns "0" on a non-200 status. Session
 * posts keep the cookie from the reply in a static field and send it on the next session post, so
 * sending a code and checking it share one server session.
 */
package teacher.com.cn.common.http;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import teacher.com.cn.AppException;

/**
 * 网络请求：返回服务器的应答文本，请求失败时返回"0"
 */
public class HttpUtil {

	/**
	 * In milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 20000;
	private static final String BOUNDARY = "----teacherFormBoundary";
	// 短信验证码与其校验共用的会话
	private static String sessionCookie;

	public static String doPost(String url, List<NameValuePair> params, Context context) {
		return post(url, params, false);
	}

	/**
	 * 参数签名：sign = 按参数名排序的 name=value&... 的MD5
	 */
	public static String doPostWithSign(String url, List<NameValuePair> params, Context context) {
		// Builds a new list so the caller's list is left as it is. The signature is computed over
		// the original params, so "sign" itself is not part of what is signed.
		List<NameValuePair> signed = new ArrayList<NameValuePair>(params);
		signed.add(new BasicNameValuePair("sign", sign(params)));
		return post(url, signed, false);
	}

	/**
	 * 带会话的请求：发送验证码与校验验证码在同一会话中
	 */
	public static String doPostWithSsion(String url, List<NameValuePair> params, Context context) {
		return post(url, params, true);
	}

	/**
	 * 上传文件(multipart/form-data)
	 */
	public static String doPostWithFile(Context context, String url, Map<String, Object> params,
			Map<String, File> files) throws AppException {
		try {
			HttpURLConnection conn = open(url, false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Each text part consists of a boundary line, a Content-Disposition header, a
				// blank line and the value. A null value is written as "null" by string
				// concatenation.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> e : files.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + e.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// The whole file is read into memory before it is written. read closes the file
				// stream.
				out.write(read(new FileInputStream(e.getValue())));
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends with "--", which marks the last part.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			return reply(conn, false);
		} catch (IOException e) {
			throw new AppException(e);
		}
	}

	private static String post(String url, List<NameValuePair> params, boolean session) {
		try {
			HttpURLConnection conn = open(url, session);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(encode(params).getBytes("UTF-8"));
			out.close();
			return reply(conn, session);
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException and a non-200 reply both give "0", so callers cannot tell them apart.
			return "0";
		}
	}

	private static HttpURLConnection open(String url, boolean session) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// The cookie is sent only on session posts, and only after an earlier session reply has
		// set one.
		if (session && sessionCookie != null) {
			conn.setRequestProperty("Cookie", sessionCookie);
		}
		return conn;
	}

	private static String reply(HttpURLConnection conn, boolean session) throws IOException {
		// Checked before reading, so a failed reply neither stores a cookie nor reads a body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "0";
		}
		String cookie = conn.getHeaderField("Set-Cookie");
		if (session && cookie != null) {
			// Keeps only the name=value part before the first ';'. For example, "SID=abc; Path=/"
			// becomes "SID=abc".
			sessionCookie = cookie.split(";")[0];
		}
		return new String(read(conn.getInputStream()), "UTF-8");
	}

	private static String encode(List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Values are used raw, not URL-encoded. The whole "name=value" strings are sorted, so a=1 and
	 * b=2 in any order give "a=1&b=2". That string's MD5 is returned as 32 lowercase hex digits.
	 */
	static String sign(List<NameValuePair> params) {
		List<String> pairs = new ArrayList<String>();
		for (NameValuePair p : params) {
			pairs.add(p.getName() + "=" + (p.getValue() == null ? "" : p.getValue()));
		}
		Collections.sort(pairs);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(String.join("&", pairs).getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this path is treated as
			// unreachable.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads until end of stream and closes the stream, including on the upload path, where the
	 * caller opened it.
	 */
	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
