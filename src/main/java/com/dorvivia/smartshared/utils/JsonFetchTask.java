package com.dorvivia.smartshared.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.Strings;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetchTask extends AsyncTask {
	private final JsonCallback callback;
	private final Context context;
	private final String userAgent;
	private final String url;
	
	public interface JsonCallback {
		public void onStarted();
		public void onResult(JSONObject result);
	}
	
	public JsonFetchTask(Context context, String url, JsonCallback callback) {
		this.context = context;
		this.url = url;
		this.callback = callback;
		AppHelper ah = new AppHelper(context);
		userAgent = ah.getUserAgent();
	}
	
	private JSONObject buildErrorObject(String errorMessage) {
		JSONObject j = new JSONObject();
		try {
			j.put("error", true);
			if (errorMessage != null && !errorMessage.isEmpty()) {
				j.put("msg", errorMessage);
			} else {
				j.put("msg", "Unknow Error");
			}
		} catch (JSONException e) {
			j = null;
		}
		return j;
	}
	
	protected JSONObject doRequest(String... p) {
        HttpURLConnection urlConnection;
		JSONObject result;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection(); 
			urlConnection.setRequestProperty("User-Agent", userAgent);
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(15000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			int statusCode = urlConnection.getResponseCode();
			// ok
			if (Strings.CI.startsWith(String.valueOf(statusCode), "20")) {
				InputStream inputStream = urlConnection.getInputStream();
				Charset charset = Charset.forName("UTF-8");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					charset = StandardCharsets.UTF_8;
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
				  sb.append(line + "\n");
				}
				inputStream.close();
				String jsonString = sb.toString();
				result = new JSONObject(jsonString);
			// others http codes
			} else {
				result = buildErrorObject("Invalid HTTP CODE " + statusCode); 
			}
		} catch (MalformedURLException mue) {
			result = buildErrorObject("MalformedURLException " + mue.getMessage());
		} catch (ProtocolException pe) {
			result = buildErrorObject("ProtocolException " + pe.getMessage());
		} catch (IOException ie) {
			result = buildErrorObject("IOException " + ie.getMessage());
		} catch (JSONException je) {
			result = buildErrorObject("JSONException " + je.getMessage());
		}  
		return result;
	}
	
	protected void deliverResult(JSONObject result) {
		callback.onResult(result);
	}
	
	protected Object doInBackground(Object[] p) {
		return doRequest();
	}
	
	protected void onPostExecute(Object result) {
		deliverResult((JSONObject) result);
	}
	
	protected void onPreExecute() {
		callback.onStarted();
	}
}
