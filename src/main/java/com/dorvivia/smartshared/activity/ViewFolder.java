/*
 * Shows one remote folder: its details card, its subfolders and its files, loaded in pages as the
 * user scrolls, plus a floating menu to play the folder's videos or audio, add it to favourites or
 * share its link. onCreate checks the network, the parentId extra and the stored OAuth token pair,
 * then calls fetchServerData, whose response supplies a client value and three URL/OAuth pairs.
 * Those drive a chain: fetchFolderInfo, then fetchChildFolders when there are subfolders, then
 * fetchFileList for the first page; reaching the end of the scroll calls fetchMoreFiles, which
 * gets a URL pair for the next offset and hands it to fetchFileList. folderId, xClient, offset,
 * fileCount, totalFiles, hasMorePages, isLoading and the two playlists are shared across these
 * callbacks, and failures end in showError, showErrorDialog or both.
 */
package com.dorvivia.smartshared.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.adapter.FolderListAdapter;
import com.dorvivia.smartshared.database.DownloadDatabase;
import com.dorvivia.smartshared.utils.AdHelper;
import com.dorvivia.smartshared.utils.AdManager;
import com.dorvivia.smartshared.utils.ApiRequestTask;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.ChecksumUtil;
import com.dorvivia.smartshared.utils.FavoriteDialog;
import com.dorvivia.smartshared.utils.ProgressHelper;
import com.dorvivia.smartshared.utils.RecentFileSaver;
import com.dorvivia.smartshared.utils.SmartConnection;
import com.dorvivia.smartshared.utils.TokenUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.commons.lang3.Strings;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewFolder extends BaseActivity {
	/**
	 * context and activity both hold this instance; activity is used where the dialog builder and
	 * isFinishing need an Activity.
	 */
	private Context context;
	private Activity activity;
	private Resources resources;
	private Toolbar toolbar;
	private LinearLayout infoLayout;
	private TextView infoText, folderInfoText;
	private CardView infoCard;
	private Button parentButton, ownerButton;
	private LinearLayout ownerLayout;
	/**
	 * Shared progress indicator: each request step sets its own message and shows it, and the last
	 * step of a chain dismisses it.
	 */
	private ProgressHelper progressHelper;
	private FolderListAdapter adapter;
	/**
	 * xClient comes from the getFolder response and is passed to every ApiRequestTask; the token
	 * pair is read from AppPreferences in onCreate.
	 */
	private String xClient, oauthToken, oauthTokenSecret;
	/**
	 * folderName and folderLink are set in fetchFolderInfo and read by the share row of the menu.
	 */
	private String folderId, folderName, folderLink;
	/**
	 * totalFiles is the folder's numFiles; fileCount counts file entries handled across all pages,
	 * and comparing the two decides whether another page is requested.
	 */
	private int totalFiles, fileCount = 0;
	private AdManager bannerAdHelper;
	private DownloadDatabase downloadDatabase;
	/**
	 * hasFiles tells the child-folder callback to go on to the file list; hasMorePages and
	 * isLoading gate the scroll-triggered page load so only one page request runs at a time.
	 */
	private boolean hasFiles = false, hasMorePages = false, isLoading = false;
	/**
	 * Offset sent with getFileInFolder; it grows by 10 after each non-empty page that still leaves
	 * fileCount below totalFiles.
	 */
	private int offset = 0;
	private FloatingActionButton menuFab;
	/**
	 * Playlists that grow with every page of files and are handed whole to the players; entries
	 * are never removed.
	 */
	private JSONArray videoList;
	private JSONArray audioList;
	/**
	 * Custom-layout dialog built once in onCreate and reused for the floating menu;
	 * setupMenuActions rewires its rows after each page.
	 */
	private Dialog menuDialog;
	private FavoriteDialog favoriteManager;
	private NestedScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_folder);

		context = this;
		activity = this;
		resources = getResources();
		AppPreferences prefs = new AppPreferences(this);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(resources.getString(R.string.viewfolder_title));
		setSupportActionBar(toolbar);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		AppHelper appHelper = new AppHelper(this);
		progressHelper = new ProgressHelper(this);
		downloadDatabase = new DownloadDatabase(this);

		LinearLayout noInternet = (LinearLayout) findViewById(R.id.noinet);
		infoLayout = (LinearLayout) findViewById(R.id.info);
		infoText = (TextView) findViewById(R.id.textinfo);
		infoCard = (CardView) findViewById(R.id.cardview_info);
		folderInfoText = (TextView) findViewById(R.id.folderinfo);
		LinearLayout admobLayout = (LinearLayout) findViewById(R.id.adView);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// Nested scrolling is turned off because the list sits inside the NestedScrollView, whose
		// scroll listener below drives paging.
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		recyclerView.setNestedScrollingEnabled(false);
		// Starts empty; rows are appended through adapter.addItem as folders and files arrive.
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
		ownerButton = (Button) findViewById(R.id.ownerInfo);
		parentButton = (Button) findViewById(R.id.parentIdInfo);
		ownerLayout = (LinearLayout) findViewById(R.id.layoutOwner);
		scrollView = (NestedScrollView) findViewById(R.id.nestedScroll);
		LinearLayout fbLayout = (LinearLayout) findViewById(R.id.fbads);

		menuFab = (FloatingActionButton) findViewById(R.id.menuPlay);

		bannerAdHelper = new AdManager(this);

		videoList = new JSONArray();
		audioList = new JSONArray();

		menuDialog = new Dialog(context);
		menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuDialog.setContentView(R.layout.menu_folder);

		adapter = new FolderListAdapter(this, arrayList, appHelper, resources, bannerAdHelper, prefs);
		recyclerView.setAdapter(adapter);

		// Offline: only the no-internet panel is shown, the content is hidden and no request is
		// made.
		if (!appHelper.isNetworkConnected()) {
			noInternet.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
		} else {
			// Static shared ad helper; when it is null only the second banner below is added.
			AdHelper adHelper = MainActivity.adManager;
			if (adHelper != null) {
				adHelper.addBanner(admobLayout);
				adHelper.loadInterstitial();
				adHelper.initAdSession();
				adHelper.showInterstitial();
			}
			bannerAdHelper.addBannerAd(fbLayout, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
			Intent intent = getIntent();
			if (intent != null) {
				// Folder id to open; the same extra name is used when opening a parent folder and
				// when reloading from the error dialog.
				folderId = intent.getStringExtra("parentId");
				if (folderId != null && !folderId.isEmpty()) {
					oauthToken = prefs.getOauthToken();
					oauthTokenSecret = prefs.getOauthTokenSecret();
					// Both token parts must be non-null and non-empty before any request is sent.
					if (oauthToken != null && !oauthToken.isEmpty() && oauthTokenSecret != null && !oauthTokenSecret.isEmpty()) {
						fetchServerData();
						if (scrollView != null) {
							scrollView.setOnScrollChangeListener(
									new NestedScrollView.OnScrollChangeListener() {
										@Override
										public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
											// True only when the last child's bottom edge equals
											// the viewport's bottom exactly: a bottom of 2000 with
											// height 800 and scrollY 1200 gives 0 and triggers a
											// load.
											if (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY()) == 0) {
												// isLoading stops repeated scroll events at the
												// bottom from starting a second request while one is
												// in flight.
												if (hasMorePages && !isLoading) {
													fetchMoreFiles();
												}
											}
										}
									}
							);
						}
					} else {
						// Without a token pair, TokenUpdater is started and the error is shown
						// both as a dialog and in the info panel.
						new TokenUpdater(this, true);
						showErrorDialog(resources.getString(R.string.general_error, "token null"));
						showError(resources.getString(R.string.general_error, "token null"));
					}
				} else {
					showError(resources.getString(R.string.general_error, "parentId Null or empty"));
				}
			} else {
				showError(resources.getString(R.string.general_error, "Intent Null"));
			}
		}
	} //onCreate

	/**
	 * Sends a getFolder request through SmartConnection whose reply supplies the client value and
	 * the URL/OAuth pairs for folder info, child folders and files.
	 */
	private void fetchServerData() {
		try {
			JSONObject jsonContent = new JSONObject();
			jsonContent.put("action", "getFolder");
			jsonContent.put("parentId", folderId);
			jsonContent.put("oauth_token", oauthToken);
			jsonContent.put("oauth_token_secret", oauthTokenSecret);

			SmartConnection smartConnection = new SmartConnection(this, jsonContent.toString(), new SmartConnection.Callback() {
				@Override
				public void onStart() {
					if (progressHelper != null) {
						progressHelper.setMessage(resources.getString(R.string.getdatafromserver));
						progressHelper.showProgress();
					}
				}

				@Override
				public void onResult(JSONObject jsonObject) {
					try {
						if (jsonObject != null) {
							// The branch below runs only when the reply has an "error" key whose
							// value is false; a missing key or true falls to the else, which shows
							// msg.
							boolean apiError = (jsonObject.has("error")) && (!jsonObject.getBoolean("error"));
							if (apiError) {
								// All seven keys are required; if any is missing nothing more is
								// requested and both error views are shown.
								if (jsonObject.has("xclient")
										&& jsonObject.has("urlfolder") && jsonObject.has("oauthfolder")
										&& jsonObject.has("urlchildren") && jsonObject.has("oauthchildren")
										&& jsonObject.has("urlfiles") && jsonObject.has("oauthfiles")
										) {
									xClient = jsonObject.getString("xclient");
									String urlFolder = jsonObject.getString("urlfolder");
									String oauthFolder = jsonObject.getString("oauthfolder");
									String urlChildren = jsonObject.getString("urlchildren");
									String oauthChildren = jsonObject.getString("oauthchildren");
									String urlFiles = jsonObject.getString("urlfiles");
									String oauthFiles = jsonObject.getString("oauthfiles");

									// Starts the fetchFolderInfo chain; the progress indicator
									// stays up for it.
									fetchFolderInfo(urlFolder, oauthFolder, urlChildren, oauthChildren, urlFiles, oauthFiles);
								} else {
									showError(resources.getString(R.string.general_error, "getDataServer smartContent data not complete"));
									showErrorDialog(resources.getString(R.string.general_error, "getDataServer smartContent data not complete"));
								}
							} else {
								// Fallback text used when the reply carries no msg.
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
	 * Requests the next page at the current offset; the reply holds only an apiurl/oauth pair,
	 * which fetchFileList then calls.
	 */
	private void fetchMoreFiles() {
		try {
			JSONObject jsonContent = new JSONObject();
			jsonContent.put("action", "getFileInFolder");
			jsonContent.put("parentId", folderId);
			jsonContent.put("offset", offset);
			jsonContent.put("oauth_token", oauthToken);
			jsonContent.put("oauth_token_secret", oauthTokenSecret);

			SmartConnection smartConnection = new SmartConnection(this, jsonContent.toString(), new SmartConnection.Callback() {
				@Override
				public void onStart() {
					if (progressHelper != null) {
						progressHelper.setMessage(resources.getString(R.string.getdatafromserver));
						progressHelper.showProgress();
					}
					// Set at start; cleared by fetchFileList's callback or by each failure branch
					// below, so paging can resume.
					isLoading = true;
				}

				@Override
				public void onResult(JSONObject jsonObject) {
					try {
						if (jsonObject != null) {
							// Both keys are needed; otherwise the progress is dismissed and
							// isLoading cleared without changing offset, so the same offset is
							// asked for on the next scroll to the bottom.
							if (jsonObject.has("apiurl") && jsonObject.has("oauth")) {
								String urlFiles = jsonObject.getString("apiurl");
								String oauthFiles = jsonObject.getString("oauth");
								fetchFileList(urlFiles, oauthFiles);
							} else {
								if (progressHelper != null) {
									progressHelper.dismissProgress();
								}
								isLoading = false;
							}
						} else {
							if (progressHelper != null) {
								progressHelper.dismissProgress();
							}
							isLoading = false;
						}
					} catch (JSONException e) {
						if (progressHelper != null) {
							progressHelper.dismissProgress();
						}
						isLoading = false;
					}
				}
			});
			smartConnection.execute();
		} catch (JSONException e) {
		}
	}

	/**
	 * Loads folder details and fills the info card, toolbar title, parent and owner buttons and
	 * the recent and favourite entries. It also picks the next request: child folders when
	 * numChildren is above zero, else the first file page when numFiles is above zero, else it
	 * dismisses the progress itself.
	 */
	private void fetchFolderInfo(String apiUrl, String oauth, final String apiChildren, final String oauthChildren, final String apiFiles, final String oauthFiles) {
		new ApiRequestTask(this, apiUrl, oauth, xClient, new ApiRequestTask.ApiCallback() {
			@Override
			public void onStarted() {
				if (progressHelper != null) {
					progressHelper.setMessage(resources.getString(R.string.viewfolder_featchfolderinfo));
					progressHelper.showProgress();
				}
			}

			@Override
			public void onResult(JSONObject jsonData) {
				try {
					if (jsonData != null) {
						boolean apiErrors = false;
						String errorMsg = null;
						// msg is read only when error is true.
						if (jsonData.has("error")) {
							apiErrors = jsonData.getBoolean("error");
							if (apiErrors) {
								errorMsg = jsonData.getString("msg");
							}
						}
						// Content is shown only when "access" equals public, compared
						// case-insensitively; any other value or a missing key shows the
						// private-folder message.
						if (jsonData.has("access")) {
							String accessName = jsonData.getString("access");
							if (accessName != null && Strings.CI.equals(accessName, "public")) {
								// Counts the buttons shown in ownerLayout and becomes its weight
								// sum: a valid parent and owner give 2, one of them gives 1, none
								// hides the layout.
								int ownerIndex = 0;
								infoCard.setVisibility(View.VISIBLE);
								String accountInfo = "Folder ID : " + folderId + "\n";
								if (jsonData.has("parentId")) {
									final String id = jsonData.getString("parentId");
									// The literal text null, in any letter case, counts as no
									// parent.
									if (id != null && !id.isEmpty() && !Strings.CI.equals(id, "null")) {
										parentButton.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												// Opens another instance of this activity for the
												// parent folder.
												Intent parentIntent = new Intent(context, ViewFolder.class);
												parentIntent.putExtra("parentId", id);
												startActivity(parentIntent);
												overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
											}
										});
										ownerIndex = 1;
									} else {
										parentButton.setVisibility(View.GONE);
									}
								} else {
									parentButton.setVisibility(View.GONE);
								}
								if (jsonData.has("ownerId")) {
									final String id = jsonData.getString("ownerId");
									// The owner id is added to the text even when empty; only the
									// button depends on it being non-empty.
									accountInfo += "Owner ID : " + id + "\n";
									if (id != null && !id.isEmpty()) {
										ownerIndex = ownerIndex + 1;
										ownerButton.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												Intent viewIntent = new Intent(context, ViewUsers.class);
												viewIntent.putExtra("ownerId", id);
												startActivity(viewIntent);
												overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
											}
										});
									} else {
										ownerButton.setVisibility(View.GONE);
									}
								} else {
									ownerButton.setVisibility(View.GONE);
								}
								if (ownerIndex == 0) {
									ownerLayout.setVisibility(View.GONE);
								} else {
									ownerLayout.setWeightSum(ownerIndex);
								}
								if (jsonData.has("name")) {
									folderName = jsonData.getString("name");
								}
								// Fallback title: with folderId 12 and no name the title becomes
								// Folder 12.
								if (folderName == null || folderName.isEmpty()) {
									folderName = "Folder " + folderId;
								}
								toolbar.setTitle(folderName);
								accountInfo += resources.getString(R.string.viewfolder_foldername, folderName);

								// Used by the share row; without folderLink a link is built from
								// folderId.
								if (jsonData.has("folderLink")) {
									folderLink = jsonData.getString("folderLink");
								} else {
									folderLink = "http://www.4shared.com/folder/" + folderId + "/folder.html";
								}
								if (jsonData.has("description")) {
									String accountName = jsonData.getString("description");
									if (!accountName.isEmpty()) {
										accountInfo += resources.getString(R.string.viewfolder_folderdesc, accountName);
									}
								}
								// hasDownloading true means no further request was started from
								// here, so the progress is dismissed below.
								boolean hasChildren = false;
								boolean hasDownloading = false;
								String folders = "";
								if (jsonData.has("numChildren")) {
									int numChildren = jsonData.getInt("numChildren");
									accountInfo += resources.getString(R.string.viewfolder_numChildren, String.valueOf(numChildren));
									if (numChildren > 0) {
										hasDownloading = false;
										folders += "Folder : " + numChildren + " ";
										// The child-folder callback reads hasFiles, which is set
										// further down in this same method, to decide whether to
										// load files next.
										fetchChildFolders(apiChildren, oauthChildren, apiFiles, oauthFiles);
										hasChildren = true;
									} else {
										hasDownloading = true;
										folders += "Folder : 0 ";
									}
								} else {
									hasDownloading = true;
									folders += "Folder : 0 ";
								}
								String files = "";
								if (jsonData.has("numFiles")) {
									totalFiles = jsonData.getInt("numFiles");
									accountInfo += resources.getString(R.string.viewfolder_numFiles, String.valueOf(totalFiles));
									// Trace: numChildren 0 and numFiles 25 start fetchFileList
									// here; numChildren 3 and numFiles 25 leave the file list to
									// the child-folder callback; numChildren 0 and numFiles 0
									// leave hasDownloading true.
									if (totalFiles > 0) {
										hasFiles = true;
										files += "Files : " + totalFiles + "\n";
										if (!hasChildren) {
											hasDownloading = false;
											fetchFileList(apiFiles, oauthFiles);
										} else {
											hasDownloading = false;
										}
									} else {
										files += "Files : 0\n";
									}
								} else {
									files += "Files : 0\n";
								}
								String lastUpdate = "";
								if (jsonData.has("modified")) {
									String modified = jsonData.getString("modified");
									// Joda's DateTime constructor below parses modified as
									// ISO-8601 text in this zone, and the formatter prints it as
									// day-month-year followed by hours, minutes and seconds.
									DateTimeZone zoneTimezone = DateTimeZone.forTimeZone(TimeZone.getDefault());
									DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(zoneTimezone);
									// The server time is parsed and printed in the device's
									// default zone, on the 24-hour clock.
									String convertDate = dateTimeFormatter.print(new DateTime(modified, zoneTimezone));
									accountInfo += resources.getString(R.string.viewfolder_folderdate, convertDate);
									lastUpdate = "Last Update : " + convertDate + "\n";
								} else {
									lastUpdate = "Last Update : unknow\n";
								}
								folderInfoText.setText(accountInfo);
								if (hasDownloading) {
									if (progressHelper != null) {
										progressHelper.dismissProgress();
									}
								}

								// The summary built from folders, files and lastUpdate, such as
								// Folder : 3 Files : 25 followed by the Last Update line, is
								// stored both as a recent entry and as favourite data.
								RecentFileSaver recentFileSaver = new RecentFileSaver(context);
								recentFileSaver.saveRecent(folderId, "folder", folderName, "", folders + files + lastUpdate, "");

								// setupMenuActions later calls updateFavorite on this instance to
								// decide whether to show the add-favourite row.
								favoriteManager = new FavoriteDialog(context);
								favoriteManager.setFavoriteData(folderId, "folder", folderName, "", folders + files + lastUpdate, "");
								favoriteManager.updateFavorite();

							} else {
								showError(resources.getString(R.string.viewfolder_isprivate, folderId));
							}
						} else if (apiErrors && errorMsg != null) {
							showError(resources.getString(R.string.viewfolder_isprivate, folderId));
						} else {
							showError(resources.getString(R.string.viewfolder_isprivate, folderId));
						}
					} else {
						String getError = resources.getString(R.string.general_error, "getFolderInfo jsonData null");
						showErrorDialog(getError);
						showError(getError);
					}
				} catch (JSONException e) {
					String getError = resources.getString(R.string.general_error, "folderInfo " + e.getMessage());
					showErrorDialog(getError);
					showError(getError);
				}
			}
		}).execute();

	}

	/**
	 * Appends each subfolder as a row with content folder; every listed key is required per entry,
	 * so a missing one throws and stops the loop with earlier rows already added. Afterwards it
	 * goes on to fetchFileList when hasFiles is set, else dismisses the progress.
	 */
	private void fetchChildFolders(String apiChildren, String oauthChildren, final String apiFiles, final String oauthFiles) {
		new ApiRequestTask(this, apiChildren, oauthChildren, xClient, new ApiRequestTask.ApiCallback() {
			@Override
			public void onStarted() {
				if (progressHelper != null) {
					progressHelper.setMessage(resources.getString(R.string.viewfolder_featchfolderlist));
					progressHelper.showProgress();
				}
			}

			@Override
			public void onResult(JSONObject jsonData) {
				try {
					if (jsonData != null) {
						if (jsonData.has("folders")) {
							JSONArray childrenArray = jsonData.getJSONArray("folders");
							if (childrenArray.length() > 0) {
								for (int i = 0; i < childrenArray.length(); i++) {
									HashMap<String, String> data = new HashMap<>();
									JSONObject jsonObject = childrenArray.getJSONObject(i);
									String access = jsonObject.getString("access");
									String numchild = jsonObject.getString("numChildren");
									String numfile = jsonObject.getString("numFiles");
									String id = jsonObject.getString("id");
									String name = jsonObject.getString("name");
									String description = jsonObject.getString("description");
									String modified = jsonObject.getString("modified");

									data.put("content", "folder");
									data.put("access", access);
									data.put("numChildren", numchild);
									data.put("numFiles", numfile);
									data.put("id", id);
									data.put("name", name);
									data.put("description", description);
									data.put("modified", modified);

									adapter.addItem(data, id);
								}
							}
							if (hasFiles) {
								fetchFileList(apiFiles, oauthFiles);
							} else {
								if (progressHelper != null) {
									progressHelper.dismissProgress();
								}
							}
						} else {
							showErrorDialog(resources.getString(R.string.general_error, "failed getChildFolder, folders not found"));
						}
					} else {
						showErrorDialog(resources.getString(R.string.general_error, "failed getChildFolder, jsonData null"));
					}
				} catch (JSONException e) {
					showErrorDialog(resources.getString(R.string.general_error, "failed getChildFolder " + e.getMessage()));
				}
			}
		}).execute();
	}

	/**
	 * Appends one page of files to the list and to the playlists, then updates the paging state;
	 * used for the first page and for each page reached through fetchMoreFiles.
	 */
	private void fetchFileList(String apiFiles, String oauthFiles) {
		new ApiRequestTask(this, apiFiles, oauthFiles, xClient, new ApiRequestTask.ApiCallback() {
			@Override
			public void onStarted() {
				if (progressHelper != null) {
					progressHelper.setMessage(resources.getString(R.string.viewfolder_featchfilelist));
					progressHelper.showProgress();
				}
			}

			@Override
			public void onResult(JSONObject jsonData) {
				// Progress is dismissed and isLoading cleared before parsing, so a parse failure
				// still lets paging resume.
				if (progressHelper != null) {
					progressHelper.dismissProgress();
				}
				isLoading = false;

				try {
					if (jsonData != null) {
						if (jsonData.has("files")) {
							JSONArray getFiles = jsonData.getJSONArray("files");
							if (getFiles.length() > 0) {
								String mime;
								String thumbnail;
								String previewUrl;
								for (int i = 0; i < getFiles.length(); i++) {
									// Counted before the entry is parsed, so an entry that throws
									// is still included in fileCount.
									fileCount++;
									previewUrl = "";
									thumbnail = "";
									mime = "";
									HashMap<String, String> data = new HashMap<>();
									JSONObject jsonObject = getFiles.getJSONObject(i);
									String id = jsonObject.getString("id");
									String name = jsonObject.getString("name");
									String size = jsonObject.getString("size");
									String modified = jsonObject.getString("modified");
									String hits = jsonObject.getString("downloads");
									if (jsonObject.has("mimeType")) {
										mime = jsonObject.getString("mimeType");
									}
									// isNull skips a JSON null value, leaving the empty default.
									if (jsonObject.has("thumbnailUrl") && !jsonObject.isNull("thumbnailUrl")) {
										thumbnail = jsonObject.getString("thumbnailUrl");
									}
									if (jsonObject.has("previewUrl") && !jsonObject.isNull("previewUrl")) {
										previewUrl = jsonObject.getString("previewUrl");
									}
									// A video or audio file joins its playlist only with a
									// non-empty previewUrl; a verified local download is preferred
									// over the preview address.
									if (!mime.isEmpty()) {
										if (Strings.CS.startsWith(mime, "video/")) {
											if (!previewUrl.isEmpty()) {
												String localFile = findLocalFile(id);
												if (localFile == null) {
													localFile = previewUrl;
												}
												JSONObject jsonList = new JSONObject();
												jsonList.put("videoUrl", localFile);
												jsonList.put("videoTitle", name);
												jsonList.put("videoThumb", thumbnail);
												videoList.put(jsonList);
											}
										}
										if (Strings.CS.startsWith(mime, "audio/")) {
											if (!previewUrl.isEmpty()) {
												String localFile = findLocalFile(id);
												if (localFile == null) {
													localFile = previewUrl;
												}
												JSONObject jsonList = new JSONObject();
												jsonList.put("audioUrl", localFile);
												jsonList.put("audioTitle", name);
												jsonList.put("audioThumb", thumbnail);
												audioList.put(jsonList);
											}
										}
									}
									// Row map given to the adapter; content files distinguishes it
									// from folder rows.
									data.put("content", "files");
									data.put("id", id);
									data.put("name", name);
									data.put("size", size);
									data.put("modified", modified);
									data.put("mimeType", mime);
									data.put("thumbnailUrl", thumbnail);
									data.put("hits", hits);
									adapter.addItem(data, id);
								}
								// The menu is rebuilt after every non-empty page so its video and
								// audio rows follow the grown playlists.
								showMenu();
								// Trace with totalFiles 25 and pages of 10: fileCount 10 sets
								// offset 10, fileCount 20 sets offset 20, fileCount 25 clears
								// hasMorePages.
								if (totalFiles > fileCount) {
									hasMorePages = true;
									offset = offset + 10;
								} else {
									hasMorePages = false;
								}
							} else {
								// An empty page ends paging even if fewer than totalFiles have
								// arrived.
								hasMorePages = false;
							}
						}
					} else {
						showErrorDialog(resources.getString(R.string.general_error, "failed getFiles list, jsonData null "));
					}
				} catch (JSONException e) {
					showErrorDialog(resources.getString(R.string.general_error, "failed getFiles list " + e.getMessage()));
				}
			}
		}).execute();
	}

	/**
	 * Replaces the scrolling content with the info panel showing the message; nothing in this
	 * activity shows the content again afterwards.
	 */
	private void showError(String error) {
		if (progressHelper != null) {
			progressHelper.dismissProgress();
		}
		scrollView.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);
		infoText.setText(error);
	}

	/**
	 * Modal error with Reload, which finishes and restarts this activity with the same folderId,
	 * and Close, which only dismisses it; not shown once the activity is finishing.
	 */
	private void showErrorDialog(String error) {
		if (progressHelper != null) {
			progressHelper.dismissProgress();
		}
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.AlertDialogStyle);
		builder.setMessage(error);
		builder.setPositiveButton(resources.getString(R.string.reload), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				Intent intent = getIntent();
				intent.putExtra("parentId", folderId);
				startActivity(intent);
			}
		});
		builder.setNeutralButton(resources.getString(R.string.close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		android.support.v7.app.AlertDialog alertb = builder.create();
		if (!activity.isFinishing()) {
			alertb.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before teardown so the indicator does not outlive the activity, then the
		// banner helper is destroyed before super.onDestroy.
		if (progressHelper != null) {
			progressHelper.dismissProgress();
		}
		if (bannerAdHelper != null) {
			bannerAdHelper.destroy();
		}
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
		// Finishes directly instead of calling the superclass handling.
		finish();
	}

	/**
	 * Returns the local path of a download only when the database has it, the file exists and its
	 * MD5 matches the stored one; otherwise null, and callers fall back to the preview address.
	 * The path is dirPath, a slash and filename, so /sdcard/Download and a.mp4 give
	 * /sdcard/Download/a.mp4.
	 */
	private String findLocalFile(String fileId) {
		String filepath = null;

		if (downloadDatabase.hasDownload(fileId)) {
			HashMap<String, String> downloadDetails = downloadDatabase.getDownloadDetails(fileId);
			String filename = downloadDetails.get("filename");
			String dirPath = downloadDetails.get("filepath");
			String checkSum = downloadDetails.get("md5");
			File downloadedFile = new File(dirPath + "/" + filename);
			if (downloadedFile.exists()) {
				if (ChecksumUtil.verifyMd5(checkSum, downloadedFile)) {
					filepath = dirPath + "/" + filename;
				}
			}
		}

		return filepath;
	}

	/**
	 * Refreshes the menu rows, shows the floating button and makes its click toggle menuDialog.
	 */
	private void showMenu() {
		setupMenuActions();
		menuFab.setVisibility(View.VISIBLE);
		menuFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (menuDialog.isShowing()) {
					menuDialog.dismiss();
				} else {
					menuDialog.show();
				}
			}
		});
	}

	/**
	 * Listeners are set again on each call, replacing the earlier ones.
	 */
	private void setupMenuActions() {
		RelativeLayout videoLayout = (RelativeLayout) menuDialog.findViewById(R.id.contentVideo);
		RelativeLayout audioLayout = (RelativeLayout) menuDialog.findViewById(R.id.contentAudio);
		RelativeLayout favoriteLayout = (RelativeLayout) menuDialog.findViewById(R.id.contentFavorite);
		RelativeLayout shareLayout = (RelativeLayout) menuDialog.findViewById(R.id.contentShare);
		View videoLine = menuDialog.findViewById(R.id.lineVideo);
		View audioLine = menuDialog.findViewById(R.id.lineAudio);

		// A row is hidden while its list is empty and shown again once a later page fills it.
		if (videoList.length() == 0) {
			videoLayout.setVisibility(View.GONE);
			videoLine.setVisibility(View.GONE);
		} else {
			videoLayout.setVisibility(View.VISIBLE);
			videoLine.setVisibility(View.VISIBLE);
		}
		if (audioList.length() == 0) {
			audioLayout.setVisibility(View.GONE);
			audioLine.setVisibility(View.GONE);
		} else {
			audioLayout.setVisibility(View.VISIBLE);
			audioLine.setVisibility(View.VISIBLE);
		}
		videoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuDialog.dismiss();
				playVideos();
			}
		});
		audioLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuDialog.dismiss();
				playAudios();
			}
		});
		// updateFavorite is called again and its result decides the row: false shows the add row
		// with its click handler, true hides it.
		if (!favoriteManager.updateFavorite()) {
			favoriteLayout.setVisibility(View.VISIBLE);
			favoriteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (menuDialog.isShowing()) {
						menuDialog.dismiss();
					}
					favoriteManager.showAddDialog();
				}
			});
		} else {
			favoriteLayout.setVisibility(View.GONE);
		}
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (menuDialog.isShowing()) {
					menuDialog.dismiss();
				}
				try {
					// Shares folderLink as plain text; any exception while starting the chooser
					// shows a toast instead.
					Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share " + folderName);
					sendIntent.putExtra(Intent.EXTRA_TEXT, folderLink);
					startActivity(Intent.createChooser(sendIntent, "Share URL!"));
				} catch (Exception e) {
					Toast.makeText(context, resources.getString(R.string.viewfolder_shareerror), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Passes the whole videoList as a JSON string of the form {"list": [...]} under playlist,
	 * starting at position 0; each entry holds videoUrl, videoTitle and videoThumb.
	 */
	private void playVideos() {
		try {
			JSONObject jsonList = new JSONObject();
			jsonList.put("list", videoList);
			Intent videoPlayer = new Intent(context, MoviePlayer.class);
			videoPlayer.putExtra("playlist", jsonList.toString());
			videoPlayer.putExtra("position", 0);
			startActivity(videoPlayer);
			overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
		} catch (JSONException e) {
			Toast.makeText(context, resources.getString(R.string.general_error, "Video List error " + e.getMessage()), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same as playVideos but with audioList and the music player; entries hold audioUrl,
	 * audioTitle and audioThumb.
	 */
	private void playAudios() {
		try {
			JSONObject jsonList = new JSONObject();
			jsonList.put("list", audioList);
			Intent audioPlayer = new Intent(context, MusicPlayer.class);
			audioPlayer.putExtra("playlist", jsonList.toString());
			audioPlayer.putExtra("position", 0);
			startActivity(audioPlayer);
			overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
		} catch (JSONException e) {
			Toast.makeText(context, resources.getString(R.string.general_error, "Audio List error " + e.getMessage()), Toast.LENGTH_LONG).show();
		}
	}
}
