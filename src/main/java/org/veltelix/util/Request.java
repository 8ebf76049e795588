package org.veltelix.util;

import android.content.Context;

import com.google.gson.Gson;
import com.makeapp.javase.util.MapUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.WebApplicationException;

/** The game server's client and the device fields that every request carries. */
public class Request {
	/** The game server's address; -Dgame.server=URL sets it. */
	public static String server_url = System.getProperty("game.server", "http://localhost:8080/");

	public static boolean isPhone;
	public static boolean isChannelEnable;
	public static int channelid_value;
	public static String udid_value;
	public static String uadetail_value;
	public static String appversion_value;

	private static final Client client = new Client();

	public static Map<String, Object> getRequestMap(String method) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", method);
		map.put("udid", udid_value);
		map.put("uadetail", uadetail_value);
		map.put("appversion", appversion_value);
		map.put("isphone", isPhone);
		if (isChannelEnable) {
			map.put("channelid", channelid_value);
		}
		return map;
	}

	public static Client getClient() {
		return client;
	}

	/** An answer that isOK rejects, carrying the HTTP status as its code. */
	public static Map<String, Object> getErrorJSON(WebApplicationException e) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", e.getResponse().getStatus());
		map.put("msg", e.getMessage());
		return map;
	}

	/** An answer succeeded when its code is 0. */
	public static boolean isOK(Context context, Map result) {
		return result != null && result.containsKey("code") && MapUtil.getInt(result, "code") == 0;
	}

	public static class Client {
		/** Posts params as JSON to server_url + method and returns the JSON answer as a Map. */
		public Map post(String method, Map<String, Object> params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(server_url + method).openConnection();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(new Gson().toJson(params).getBytes("UTF-8"));
				}
				int status = conn.getResponseCode();
				if (status >= 400) {
					throw new WebApplicationException(status);
				}
				try (InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
					return new Gson().fromJson(reader, Map.class);
				}
			} catch (IOException e) {
				throw new WebApplicationException(e);
			}
		}
	}
}
