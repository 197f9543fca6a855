package com.dorvivia.smartshared.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.commons.lang3.Strings;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestTask extends AsyncTask {
	private Context context;
	private String url, token, host, clientVersion;
	private ApiCallback callback;
	
	public ApiRequestTask(Context context, String url, String token, String clientVersion, ApiCallback callback) {
		this.context = context;
		this.callback = callback;
		this.url = url;
		this.token = token;
		this.clientVersion = clientVersion;
		host = "api.4shared.com";
	}
	
	private JSONObject buildErrorJson(String message, int code) {
		JSONObject j = new JSONObject();
		try {
			j.put("error", true);
			j.put("msg", message);
			j.put("code", code);
		} catch (JSONException ex) {}
		return j;
	}
	
	protected JSONObject doRequest(String... params) {
        HttpsURLConnection urlConnection;
		JSONObject result;
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		// verify the certificate against the fixed api host
		HostnameVerifier hv = new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession sslSession) {
				HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
				return hv.verify(host, sslSession);
			}
		};
		
		try {
			urlConnection = (HttpsURLConnection) new URL(url).openConnection(); 
			urlConnection.setHostnameVerifier(hv);
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(15000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Host", "api.4shared.com");
			urlConnection.setRequestProperty("User-Agent", "Android");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("X-Client-Version", clientVersion);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Authorization", "OAuth " + token);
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
				if (jsonString != null) {
					result = new JSONObject(jsonString);
				} else {
					result = buildErrorJson("content null", statusCode);
				}
			// redirect (30x)
			} else if (Strings.CI.startsWith(String.valueOf(statusCode), "30")) {
				String redirectLocation = urlConnection.getHeaderField("Location");
				if (redirectLocation == null) redirectLocation = "";
				result = new JSONObject();
				result.put("redirectUrl", redirectLocation);				
			// other http codes
			} else {
				InputStream inputStream = urlConnection.getErrorStream();
				// An answer without a body has no error stream.
				String jsonString = null;
				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
					  sb.append(line + "\n");
					}
					inputStream.close();
					jsonString = sb.toString();
				}
				if (jsonString != null) {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.has("message") && jsonObject.has("code")) {
						result = buildErrorJson(jsonObject.getString("message"), jsonObject.getInt("code"));
					} else {
						result = buildErrorJson("http code " + statusCode, statusCode);
					}
				} else {
					result = buildErrorJson("http code " + statusCode, statusCode);
				}
			}
		} catch (MalformedURLException mue) {
			result = buildErrorJson("MalformedURLException " + mue.getMessage(), 0);	

		} catch (ProtocolException pe) {
			result = buildErrorJson("ProtocolException " + pe.getMessage(), 0);		
		} catch (JSONException je) {
			result = buildErrorJson("JSONException " + je.getMessage(), 0);	
		} catch (UnsupportedEncodingException uee) {
			result = buildErrorJson("UnsupportedEncodingException " + uee.getMessage(), 0);
		} catch (IOException ie) {
			result = buildErrorJson("IOException " + ie.getMessage(), 0);
		}
		
		return result;
	
	}
	
	protected void deliverResult(JSONObject result) {
		callback.onResult(result);
	}
	
	protected Object doInBackground(Object[] params) {
		return doRequest();
	}
	
	protected void onPostExecute(Object result) {
		deliverResult((JSONObject) result);
	}
	
	protected void onPreExecute() {
		callback.onStarted();
	}
	
	public interface ApiCallback {
		public void onStarted();
		public void onResult(JSONObject result);
	}
}
