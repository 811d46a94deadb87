/*
 * Fetches the Play Store details page for a package and returns the text after the
 * softwareVersion"> marker, up to the next '<', trimmed. The network call blocks. On Android's
 * main thread it throws, and the catch turns that into null. Any other exception, and a page
 * without the marker, also give null.
 */
package com.quavolio.evsato.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MarketVersionChecker extends Thread {
	public static String getMarketVersionFast(String packageName) {
		String doc = "";
		String version = null;
		try {
			URL url = new URL("https://play.google.com/store/apps/details?id=" + packageName);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (conn == null) return null;
			conn.setConnectTimeout(5000);
			conn.setUseCaches(false);
			conn.setDoOutput(true);

			// A response other than 200 leaves doc empty, so the marker search below fails and
			// null is returned.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				try {
				while (true) {
					String line = br.readLine();
					if (line == null) {
						br.close();
						break;
					}
					// readLine drops line breaks, so the page is joined into one string and a
					// marker split across lines is still found.
					doc += line;
				}
				} finally {
					br.close();
					conn.disconnect();
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		int waitBefore = "softwareVersion\">".length();
		int startIndex = doc.indexOf("softwareVersion\">");

		if(startIndex != -1) {
			// Only up to 100 characters after the marker are searched for '<'. For example,
			// softwareVersion"> 1.2.3 </div> gives "1.2.3".
			String tempStr = doc.substring(startIndex + waitBefore, Math.min(doc.length(), startIndex + waitBefore + 100));
			int endIndex = tempStr.indexOf("<");
			// If no '<' falls inside that window, the version counts as unreadable.
			if (endIndex == -1) return null;
			version = tempStr.substring(0, endIndex).trim();
		}
		return version;
	}
}
