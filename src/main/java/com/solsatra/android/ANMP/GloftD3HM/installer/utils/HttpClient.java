/*
 * Each open() first drops the previous connection, so one instance holds at most one connection
 * and getHeaderField reads the latest answer. The timeout is a single static value shared by every
 * instance.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// The installer's connection to the data server: a plain GET, whose header fields it reads, and a
// ranged GET of part of the pack. Answers other than 200 (206 for a range) give null.
public class HttpClient {
	private static int connectionTimeout = 10000;
	private HttpURLConnection connection;

	public static void incrementConnectionTimeout() {
		// Each call lengthens both the connect and read timeouts for all later connections: 10,000
		// ms, then 15,000, then 20,000.
		connectionTimeout += 5000;
	}

	public InputStream getInputStream(String url) throws IOException {
		return open(url, null, HttpURLConnection.HTTP_OK);
	}

	// length bytes from offset, counted from base (the start of the pack's archives)
	public InputStream getInputStream(String url, long offset, int base, long length) throws IOException {
		long first = base + offset;
		// The HTTP range end is inclusive, hence the -1: base 1,000, offset 0 and length 500 give
		// bytes=1000-1499.
		return open(url, "bytes=" + first + "-" + (first + length - 1), HttpURLConnection.HTTP_PARTIAL);
	}

	private InputStream open(String url, String range, int expected) throws IOException {
		disconnect();
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectionTimeout);
		connection.setReadTimeout(connectionTimeout);
		if (range != null) {
			connection.setRequestProperty("Range", range);
		}
		if (connection.getResponseCode() != expected) {
			// The connection stays held until the next open() or disconnect().
			return null;
		}
		return connection.getInputStream();
	}

	// the field's value, "" when the answer has none
	public String getHeaderField(String key) {
		String value = connection == null ? null : connection.getHeaderField(key);
		return value == null ? "" : value;
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
