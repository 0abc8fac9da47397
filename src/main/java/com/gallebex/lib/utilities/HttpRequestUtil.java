package com.gallebex.lib.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestUtil {

	/**
	 * GET with 30 s connect and read timeouts, following redirects.
	 * 
	 * @return the body on 200, else null
	 */
	public static InputStream getInputStreamFromUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(true);
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}
		conn.disconnect();
		return null;
	}
}
