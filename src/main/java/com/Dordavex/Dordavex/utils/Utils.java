package com.Dordavex.Dordavex.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

	/**
	 * Fetches url with a GET request and returns the body, or null when the request fails.
	 */
	public static String getServerResponse(String url) {
		return getServerResponse(url, null);
	}

	/**
	 * As getServerResponse(url), but a form that is given goes in the body of a POST request.
	 */
	public static String getServerResponse(String url, String form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.getOutputStream().write(form.getBytes("UTF-8"));
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				total.append(line);
			}
			reader.close();
			return total.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
