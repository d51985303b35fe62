package com.dalvevia.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GET requests to the CookBookService. HttpURLConnection follows the JVM's proxy settings.
 */
public class HttpHelper {

	public enum ContentType {
		TEXT("text/plain"),
		JSON("application/json");

		private final String accept;

		ContentType(String accept) {
			this.accept = accept;
		}
	}

	/**
	 * Returns the body as UTF-8 text, or null when the request fails or the status is not 200.
	 */
	public static CharSequence downloadViaHttp(String url, ContentType type) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Accept", type.accept);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
