package com.dorvivia.smartshared.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.utils.AdHelper;
import com.dorvivia.smartshared.utils.ApiRequestTask;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.FavoriteDialog;
import com.dorvivia.smartshared.utils.ProgressHelper;
import com.dorvivia.smartshared.utils.SmartConnection;
import com.dorvivia.smartshared.utils.TokenUpdater;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a user given by the "ownerId" extra: its name and counts, a button to its root folder and
 * one to add it to favorites (type "user").
 */
public class ViewUsers extends BaseActivity {
	/**
	 * context and activity both hold this screen, for use inside the anonymous listeners.
	 */
	private Context context;
	private Activity activity;
	private Resources resources;
	private Toolbar toolbar;
	private LinearLayout infoLayout, userLayout;
	private TextView infoText, userInfoText;
	private Button rootButton, favoriteButton;
	private ProgressHelper progressHelper;
	private NestedScrollView scrollView;
	/**
	 * xClient comes from the server reply and is passed on to ApiRequestTask.
	 */
	private String xClient, oauthToken, oauthTokenSecret, ownerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_users);

		context = this;
		activity = this;
		resources = getResources();
		AppPreferences prefs = new AppPreferences(this);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(resources.getString(R.string.viewusers_title));
		setSupportActionBar(toolbar);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		AppHelper appHelper = new AppHelper(this);
		progressHelper = new ProgressHelper(this);

		LinearLayout noInternet = (LinearLayout) findViewById(R.id.noinet);
		infoLayout = (LinearLayout) findViewById(R.id.info);
		infoText = (TextView) findViewById(R.id.textinfo);
		userLayout = (LinearLayout) findViewById(R.id.userLayout);
		userInfoText = (TextView) findViewById(R.id.userinfo);
		rootButton = (Button) findViewById(R.id.rootFolder);
		favoriteButton = (Button) findViewById(R.id.addFavorite);
		scrollView = (NestedScrollView) findViewById(R.id.nestedScroll);
		LinearLayout admobLayout = (LinearLayout) findViewById(R.id.adView);

		// Offline, only the no-network message shows and no request is made.
		if (!appHelper.isNetworkConnected()) {
			noInternet.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
		} else {
			AdHelper adHelper = MainActivity.adManager;
			if (adHelper != null) {
				adHelper.addBanner(admobLayout);
				adHelper.loadInterstitial();
				adHelper.initAdSession();
				adHelper.showInterstitial();
			}
			Intent intent = getIntent();
			if (intent != null) {
				ownerId = intent.getStringExtra("ownerId");
				// A null or empty ownerId stops here with an error.
				if (ownerId != null && !ownerId.isEmpty()) {
					oauthToken = prefs.getOauthToken();
					oauthTokenSecret = prefs.getOauthTokenSecret();
					// Both token parts must be present and non-empty before the user is fetched.
					if (oauthToken != null && !oauthToken.isEmpty() && oauthTokenSecret != null && !oauthTokenSecret.isEmpty()) {
						fetchServerData();
					} else {
						// The screen does not wait for the new token. Reload in the dialog tries
						// the request again.
						new TokenUpdater(this, true);
						showErrorDialog(resources.getString(R.string.general_error, "token null"));
						showError(resources.getString(R.string.general_error, "token null"));
					}
				} else {
					showError(resources.getString(R.string.general_error, "ownerId Null or empty"));
				}
			} else {
				showError(resources.getString(R.string.general_error, "Intent Null"));
			}
		}
	}

	/**
	 * Asks the app server for the user endpoint and its auth values, then fetches the user with
	 * them.
	 */
	private void fetchServerData() {
		try {
			JSONObject jsonContent = new JSONObject();
			jsonContent.put("action", "getUser");
			jsonContent.put("ownerId", ownerId);
			jsonContent.put("oauth_token", oauthToken);
			jsonContent.put("oauth_token_secret", oauthTokenSecret);

			// Two steps: this request returns the user endpoint, its auth value and xclient, which
			// fetchUserInfo then uses.
			SmartConnection smartConnection = new SmartConnection(this, jsonContent.toString(), new SmartConnection.Callback() {
				@Override
				public void onStart() {
					// On success the progress stays up; fetchUserInfo changes its message and
					// dismisses it. Every error path dismisses it through showError or
					// showErrorDialog.
					progressHelper.setMessage(resources.getString(R.string.getdatafromserver));
					progressHelper.showProgress();
				}

				@Override
				public void onResult(JSONObject jsonObject) {
					try {
						if (jsonObject != null) {
							// As for getFolder, success needs an "error" field that is false.
							boolean apiError = (jsonObject.has("error")) && (!jsonObject.getBoolean("error"));
							if (apiError) {
								// All three fields are required; a partial reply is reported as an
								// error.
								if (jsonObject.has("xclient") && jsonObject.has("urluser") && jsonObject.has("oauthuser")) {
									xClient = jsonObject.getString("xclient");
									fetchUserInfo(jsonObject.getString("urluser"), jsonObject.getString("oauthuser"));
								} else {
									showError(resources.getString(R.string.general_error, "getDataServer smartContent data not complete"));
									showErrorDialog(resources.getString(R.string.general_error, "getDataServer smartContent data not complete"));
								}
							} else {
								// Used when the reply carries no "msg".
								String getError = "getDataServer Unknow error";
								if (jsonObject.has("msg")) {
									getError = jsonObject.getString("msg");
								}
								showError(resources.getString(R.string.general_error, getError));
								showErrorDialog(resources.getString(R.string.general_error, getError));
							}
						} else {
							showError(resources.getString(R.string.general_error, "getDataServer smartContent Null"));
							showErrorDialog(resources.getString(R.string.general_error, "getDataServer smartContent Null"));
						}
					} catch (JSONException e) {
						showError(resources.getString(R.string.general_error, "getDataServer smartContent " + e.getMessage()));
						showErrorDialog(resources.getString(R.string.general_error, "getDataServer smartContent " + e.getMessage()));
					}
				}
			});
			smartConnection.execute();
		} catch (JSONException e) {
			showErrorDialog(resources.getString(R.string.general_error, "getDataServer " + e.getMessage()));
			showError(resources.getString(R.string.general_error, "getDataServer " + e.getMessage()));
		}
	}

	/**
	 * Shows the user's name and counts, and sets up the root folder and favorite buttons.
	 */
	private void fetchUserInfo(String apiUrl, String oauth) {
		new ApiRequestTask(this, apiUrl, oauth, xClient, new ApiRequestTask.ApiCallback() {
			@Override
			public void onStarted() {
				progressHelper.setMessage(resources.getString(R.string.viewusers_fetchuser));
				progressHelper.showProgress();
			}

			@Override
			public void onResult(JSONObject jsonData) {
				// Dismissed first, so every branch below, the catch included, leaves no progress
				// showing.
				progressHelper.dismissProgress();
				try {
					if (jsonData == null) {
						String getError = resources.getString(R.string.general_error, "getUserInfo jsonData null");
						showErrorDialog(getError);
						showError(getError);
					} else if (jsonData.has("error") && jsonData.getBoolean("error")) {
						String getError = resources.getString(R.string.general_error, jsonData.getString("msg"));
						showErrorDialog(getError);
						showError(getError);
					} else {
						// "name", "rootFolderId", "numFolders", "numFiles" and "id" are all
						// required. A missing one throws and lands in the catch.
						String name = jsonData.getString("name");
						final String rootFolderId = jsonData.getString("rootFolderId");
						String numFolders = String.valueOf(jsonData.getInt("numFolders"));
						String numFiles = String.valueOf(jsonData.getInt("numFiles"));

						toolbar.setTitle(name);
						// The same summary goes into the favorite entry below.
						String summary = resources.getString(R.string.viewusers_counts, numFolders, numFiles);
						userInfoText.setText(resources.getString(R.string.viewusers_info, jsonData.getString("id"), name, summary));
						userLayout.setVisibility(View.VISIBLE);

						rootButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent folderIntent = new Intent(context, ViewFolder.class);
								folderIntent.putExtra("parentId", rootFolderId);
								startActivity(folderIntent);
								overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
							}
						});

						// FavoriteAdapter shows a "user" entry with its name and info, and opens it
						// here again with the id as "ownerId".
						final FavoriteDialog favoriteManager = new FavoriteDialog(context);
						favoriteManager.setFavoriteData(ownerId, "user", name, "", summary, "");
						if (!favoriteManager.updateFavorite()) {
							favoriteButton.setVisibility(View.VISIBLE);
							favoriteButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									favoriteManager.showAddDialog();
								}
							});
						}
					}
				} catch (JSONException e) {
					String getError = resources.getString(R.string.general_error, "userInfo " + e.getMessage());
					showErrorDialog(getError);
					showError(getError);
				}
			}
		}).execute();
	}

	private void showError(String error) {
		// Hides the user view and shows only the message.
		progressHelper.dismissProgress();
		scrollView.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);
		infoText.setText(error);
	}

	private void showErrorDialog(String error) {
		// Most error paths call both this and showError, so the message appears in a dialog and on
		// the screen.
		progressHelper.dismissProgress();
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.AlertDialogStyle);
		builder.setMessage(error);
		// Reload starts this screen again with the same intent and so the same ownerId.
		builder.setPositiveButton(resources.getString(R.string.reload), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishing before starting makes the new instance replace this one instead of
				// stacking on top of it.
				finish();
				startActivity(getIntent());
			}
		});
		builder.setNeutralButton(resources.getString(R.string.close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		android.support.v7.app.AlertDialog alertb = builder.create();
		// A dialog shown on a finishing activity has no window to attach to, so it is skipped
		// then.
		if (!activity.isFinishing()) {
			alertb.show();
		}
	}

	@Override
	protected void onDestroy() {
		// A request still running when the screen goes would otherwise leave its progress showing.
		progressHelper.dismissProgress();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
