package com.dorvivia.smartshared.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.smartshared.R;

import java.io.File;

public class ShareDialog {
	private Context context;
	private Resources resources;
	private String fileName, directory, md5;
	
	
	public ShareDialog(final Context context, String fileName, String directory, String md5, final Boolean isVideo, final Boolean isImage, final Boolean isAudio, final Resources resources, final AppHelper appHelper) {
		final Activity activity = (Activity) context;
		final Dialog dialog = new Dialog(context);
		this.context = context;
		this.fileName = fileName;
		this.directory = directory;
		this.md5 = md5;
		this.resources = resources;
		
		// dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.menu_upload);
		
		// filetitle
		TextView fileTitle = (TextView) dialog.findViewById(R.id.fileTitle);
		fileTitle.setText(resources.getString(R.string.dialogupload_title, fileName));
		
		// dialog rows
		RelativeLayout contentFacebook = (RelativeLayout) dialog.findViewById(R.id.contentFacebook);
		RelativeLayout contentMessenger = (RelativeLayout) dialog.findViewById(R.id.contentMessenger);
		RelativeLayout contentYoutube = (RelativeLayout) dialog.findViewById(R.id.contentYoutube);
		RelativeLayout contentDrive = (RelativeLayout) dialog.findViewById(R.id.contentDrive);
		RelativeLayout contentDropbox = (RelativeLayout) dialog.findViewById(R.id.contentDropbox);
		RelativeLayout contentInstagram = (RelativeLayout) dialog.findViewById(R.id.contentInstagram);
		
		// dialog separators
		View splitFb = dialog.findViewById(R.id.linefb);
		View splitYt = dialog.findViewById(R.id.lineyt);
		View splitIg = dialog.findViewById(R.id.lineig);
		
		// disable
		if (!isVideo) {
			contentYoutube.setVisibility(View.GONE);
			splitYt.setVisibility(View.GONE);
		}
		
		if (!isVideo && !isImage) {
			contentFacebook.setVisibility(View.GONE);
			splitFb.setVisibility(View.GONE);			
			contentInstagram.setVisibility(View.GONE);
			splitIg.setVisibility(View.GONE);
		}

		/** Facebook */
		contentFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isVideo || isImage) {
					String validPath = getValidSharePath();
					if (validPath != null) {
						dialog.dismiss();
						if (appHelper.isPackageInstalled("com.facebook.katana")) {
							try {
								Intent share = new Intent();
								share.setClassName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
								share.setAction(Intent.ACTION_SEND);
								if (isVideo) share.setType("video/*");
								if (isImage) share.setType("image/*");
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) share.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.shared.downloader.fileProvider", new File(validPath)));
								else share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(validPath)));
								context.startActivity(share);
							} catch (Exception e) {
								Toast.makeText(context, resources.getString(R.string.general_error, e.getMessage()), Toast.LENGTH_LONG).show();
							}
						} else {
							appHelper.showInstallDialog("com.facebook.katana", "Facebook");
						}
					}
				} else {
					Toast.makeText(context, resources.getString(R.string.share_just_video_image), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		/** Messenger */
		contentMessenger.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String validPath = getValidSharePath();
				if (validPath != null) {
					dialog.dismiss();
					if (appHelper.isPackageInstalled("com.facebook.orca")) {
						try {
							Intent share = new Intent();
							share.setClassName("com.facebook.orca", "com.facebook.messenger.intents.ShareIntentHandler");
							share.setAction(Intent.ACTION_SEND);
							if (isVideo) share.setType("video/*");
							else if (isAudio) share.setType("audio/*");
							else if (isImage) share.setType("image/*");
							else share.setType("text/plain");
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) share.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.shared.downloader.fileProvider", new File(validPath)));
							else share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(validPath)));
							context.startActivity(share);
						} catch (Exception e) {
							Toast.makeText(context, resources.getString(R.string.general_error, e.getMessage()), Toast.LENGTH_LONG).show();
						}
					} else {
						appHelper.showInstallDialog("com.facebook.orca", "Messenger");
					}
				}
			}
		});
		
		/** Instagram */
		contentInstagram.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isVideo || isImage) {
					String validPath = getValidSharePath();
					if (validPath != null) {
						dialog.dismiss();
						if (appHelper.isPackageInstalled("com.instagram.android")) {
							try {
								Intent share = new Intent();
								share.setClassName("com.instagram.android", "com.instagram.android.activity.ShareHandlerActivity");
								share.setAction(Intent.ACTION_SEND);
								if (isVideo) share.setType("video/*");
								if (isImage) share.setType("image/*");
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) share.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.shared.downloader.fileProvider", new File(validPath)));
								else share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + validPath));
								context.startActivity(share);
							} catch (Exception e) {
								Toast.makeText(context, resources.getString(R.string.general_error, e.getMessage()), Toast.LENGTH_LONG).show();
							}
						} else {
							appHelper.showInstallDialog("com.instagram.android", "Instagram");
						}
					}
				} else {
					Toast.makeText(context, resources.getString(R.string.share_just_video_image), Toast.LENGTH_LONG).show();
				}
			}
		});		
		
		/** Youtube */
		contentYoutube.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isVideo) {
					String validPath = getValidSharePath();
					if (validPath != null) {
						dialog.dismiss();
						if (appHelper.isPackageInstalled("com.google.android.youtube")) {
							try {
								Intent share = new Intent();
								share.setClassName("com.google.android.youtube", "com.google.android.youtube.UploadIntentHandlingActivity");
								share.setAction(Intent.ACTION_SEND);
								share.setType("video/*");
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) share.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.shared.downloader.fileProvider", new File(validPath)));
								else share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + validPath));
								context.startActivity(share);
							} catch (Exception e) {
								Toast.makeText(context, resources.getString(R.string.general_error, e.getMessage()), Toast.LENGTH_LONG).show();
							}
						} else {
							appHelper.showInstallDialog("com.google.android.youtube", "Youtube");
						}
					}
				} else {
					Toast.makeText(context, resources.getString(R.string.share_just_video), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		/** drive */
		contentDrive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String validPath = getValidSharePath();
				if (validPath != null) {
					dialog.dismiss();
					if (appHelper.isPackageInstalled("com.google.android.apps.docs")) {
						try {
							ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(activity).setType("*/*");
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) intentBuilder.setStream(FileProvider.getUriForFile(context, "com.shared.downloader.fileProvider", new File(validPath)));
							else intentBuilder.setStream(Uri.parse("file://" + validPath));
							Intent share = intentBuilder.getIntent();
							share.setPackage("com.google.android.apps.docs");
							context.startActivity(share);
						} catch (Exception e) {
							Toast.makeText(context, resources.getString(R.string.general_error, e.getMessage()), Toast.LENGTH_LONG).show();
						}
					} else {
						appHelper.showInstallDialog("com.google.android.apps.docs", "Google Drive");
					}
				}
			}
		});
		
		/** dropbox */
		contentDropbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String validPath = getValidSharePath();
				if (validPath != null) {
					dialog.dismiss();
					if (appHelper.isPackageInstalled("com.dropbox.android")) {
						try {
							Intent share = new Intent();
							share.setClassName("com.dropbox.android", "com.dropbox.android.activity.DropboxSendTo");
							share.setAction(Intent.ACTION_SEND);
							if (isVideo) share.setType("video/*");
							else if (isAudio) share.setType("audio/*");
							else if (isImage) share.setType("image/*");
							else share.setType("*/*");
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) share.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.shared.downloader.fileProvider", new File(validPath)));
							else share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + validPath));
							context.startActivity(share);
						} catch (Exception e) {
							Toast.makeText(context, resources.getString(R.string.general_error, e.getMessage()), Toast.LENGTH_LONG).show();
						}
					} else {
						appHelper.showInstallDialog("com.dropbox.android", "Dropbox");
					}
				}
			}
		});
		
		if (!activity.isFinishing()) dialog.show();
	}
	
	private String getValidSharePath() {
		File fileSource = new File(directory + "/" + fileName);
		if (fileSource.exists()) {
			// check the md5
			if (ChecksumUtil.verifyMd5(md5, fileSource)) {
				return directory + "/" + fileName;
			} else {
				Toast.makeText(context, resources.getString(R.string.share_invalid_md5, fileName), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, resources.getString(R.string.share_file_notfound, fileName), Toast.LENGTH_LONG).show();
		}
		return null;
	}
}
