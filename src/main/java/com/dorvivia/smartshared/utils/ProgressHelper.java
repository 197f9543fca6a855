package com.dorvivia.smartshared.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class ProgressHelper {
	private ProgressDialog progressDialog;
	private final Activity activity;
	
	public ProgressHelper(Context context) {
		this.activity = (Activity) context;
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) progressDialog.dismiss();
	}
	
	public void setMessage(String message) {
		progressDialog.setMessage(message);
	}
	
	public void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) progressDialog.show();
	}
}
