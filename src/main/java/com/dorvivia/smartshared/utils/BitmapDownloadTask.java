package com.dorvivia.smartshared.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapDownloadTask extends AsyncTask {
	private String userAgent, errorMessage, tag;
	private BitmapCallback callback;
	private Context context;
	private String url;
	
	public interface BitmapCallback {
		public void onBitmapLoaded(Bitmap bitmap, String errorMessage);
	}
	
	public BitmapDownloadTask(Context context, String url, BitmapCallback callback) {
		this.tag = getClass().getSimpleName();
		this.context = context;
		this.url = url;
		this.callback = callback;
		AppHelper ah = new AppHelper(context);
		userAgent = ah.getUserAgent();
		// check required
		if (context == null || url == null || url.isEmpty()) {
			errorMessage = "#1 context or link null";
		}
	}
	
	protected Bitmap downloadBitmap(Bitmap... p) {
		Bitmap b = null;
		if (context != null && url != null && !url.isEmpty()) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestProperty("User-Agent", userAgent);
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.connect();
				int statusCode = connection.getResponseCode();
				InputStream bis = connection.getInputStream(); 
				if (statusCode == HttpURLConnection.HTTP_OK && bis != null) {
					b = BitmapFactory.decodeStream(bis);
				} else {
					errorMessage = "#2 stream null or status " + statusCode;
				}
			} catch (MalformedURLException mue) {
				errorMessage = "#3 " + mue.getMessage();
			} catch (IOException ie) {
				errorMessage = "#4 " + ie.getMessage();
			}
		}
		return b;
	}
	
	protected void deliverBitmap(Bitmap bitmap) {
		callback.onBitmapLoaded(bitmap, errorMessage == null ? tag : tag + " " + errorMessage);
	}
	
	protected Object doInBackground(Object[] p) {
		return downloadBitmap();
	}
	
	protected void onPostExecute(Object result) {
		deliverBitmap((Bitmap) result);
	}
}
