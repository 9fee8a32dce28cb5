/*
 * Stand-in for the TwitLonger client of the twitterapi library, which no registry serves. It posts
 * a long text to the TwitLonger service named by the system property "twitlonger.url" (on this
 * machine, the TwitLonger stand-in) and hands back the short status the service made of it.
 */
package com.teamboid.twitterapi.utilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitlongerHelper {
	private final String application;
	private final String apiKey;
	private final String user;
	private String content;

	private TwitlongerHelper(String application, String apiKey, String user) {
		this.application = application;
		this.apiKey = apiKey;
		this.user = user;
	}

	public static TwitlongerHelper create(String application, String apiKey, String user) {
		return new TwitlongerHelper(application, apiKey, user);
	}

	/**
	 * Posts text as a reply to inReplyTo (0 for none) of inReplyToUser; the result is read with
	 * getContent.
	 */
	public TwitlongerHelper post(String text, long inReplyTo, String inReplyToUser) {
		try {
			return send(text, inReplyTo, inReplyToUser);
		} catch (Exception e) {
			throw new IllegalStateException("TwitLonger post failed: " + e.getMessage(), e);
		}
	}

	private TwitlongerHelper send(String text, long inReplyTo, String inReplyToUser) throws Exception {
		String body = "application=" + enc(application) + "&api_key=" + enc(apiKey) + "&username=" + enc(user)
				+ "&message=" + enc(text) + "&in_reply=" + inReplyTo + "&in_reply_user=" + enc(inReplyToUser);
		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("twitlonger.url")).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		if (conn.getResponseCode() != 200) {
			throw new Exception("TwitLonger answered " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		Matcher m = Pattern.compile("<content>(.*?)</content>", Pattern.DOTALL).matcher(bytes.toString("UTF-8"));
		if (!m.find()) {
			throw new Exception("TwitLonger gave no content");
		}
		content = m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		return this;
	}

	public String getContent() {
		return content;
	}

	private static String enc(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
