package net.milavia.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.milavia.lib.data.Const;

/** Answers a response body, or null on failure. */
public class HttpConnection {

	/**
	 * formData is sent as given, so it must already be form-encoded. A null formData throws
	 * NullPointerException, which is not caught here.
	 */
	public String getResponseByPost(String url, String formData) {
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(formData.getBytes(Const.ENCODING));
			out.close();
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getResponse(String url) {
		try {
			return read(open(url));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts come from Const and apply to GET and POST alike.
		conn.setConnectTimeout(Const.CONNECTION_TIMEOUT);
		conn.setReadTimeout(Const.SOCKET_TIMEOUT);
		return conn;
	}

	// An error status makes getInputStream throw.
	private String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			body.write(buf, 0, n);
		in.close();
		conn.disconnect();
		// The whole body is held in memory before it is decoded.
		return body.toString(Const.RESPONSE_ENCODING);
	}
}
