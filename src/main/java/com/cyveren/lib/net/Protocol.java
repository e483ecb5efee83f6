package com.cyveren.lib.net;

import com.cyveren.webapi.bean.Bean;
import com.cyveren.webapi.json.WebAPIException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One request to the web API. It runs off the UI thread and hands the answer's "result" to the
 * listener as a bean; an answer with "error" becomes a WebAPIException, a failed connection an
 * IOException.
 */
public class Protocol {

	private static final Gson GSON = new Gson();

	private final String url;
	private final String[] params;

	/**
	 * params are name and value pairs; when there are any, they are sent as a POST form.
	 */
	public Protocol(String url, String... params) {
		this.url = url;
		this.params = params;
	}

	public void startTrans(final OnJsonProtocolResult listener) {
		new Thread() {
			@Override
			public void run() {
				Bean bean;
				try {
					bean = parse(new String(request(), "UTF-8"), listener.beanClass);
				} catch (Exception e) {
					listener.onException(e);
					return;
				}
				listener.onResult(bean);
			}
		}.start();
	}

	private byte[] request() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (params.length > 0) {
				StringBuilder form = new StringBuilder();
				for (int i = 0; i + 1 < params.length; i += 2) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
							.append(URLEncoder.encode(params[i + 1], "UTF-8"));
				}
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads the body of a 200 answer; any other status is an IOException whose message is the
	 * code.
	 */
	private static byte[] read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException(String.valueOf(code));
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Bean parse(String json, Class<? extends Bean> beanClass) throws WebAPIException {
		JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
		if (answer.has("error")) {
			throw new WebAPIException(answer.get("error").getAsString());
		}
		return GSON.fromJson(answer.get("result"), beanClass);
	}

	public static abstract class OnJsonProtocolResult {

		private final Class<? extends Bean> beanClass;

		public OnJsonProtocolResult(Class<? extends Bean> beanClass) {
			this.beanClass = beanClass;
		}

		public abstract void onResult(Bean bean);

		public abstract void onException(Exception e);
	}
}
