/*
 * Shows the details of one hosted file and lets the user play, download, favorite or share it.
 * onCreate reads the "fileid" extra and the stored OAuth token pair, then fetchServerData asks the
 * app's server for the API URLs and auth strings. displayFileInfo uses them to fetch the metadata,
 * fill the screen and store the file fields. Several methods then read those fields:
 * showHeaderImage (directly or via fetchFileInfo), loadThumbnail for the QR bitmap, and
 * setupShareOptions, whose menu listeners run later on user taps. Downloads go through
 * DownloadDatabase and DownloadService, and every share target needs a finished local copy whose
 * MD5 matches the API value.
 */
package com.dorvivia.smartshared.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.database.DownloadDatabase;
import com.dorvivia.smartshared.download.DownloadService;
import com.dorvivia.smartshared.filebrowser.QrCodeDialog;
import com.dorvivia.smartshared.utils.AdHelper;
import com.dorvivia.smartshared.utils.AdManager;
import com.dorvivia.smartshared.utils.ApiRequestTask;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.BitmapDownloadTask;
import com.dorvivia.smartshared.utils.ChecksumUtil;
import com.dorvivia.smartshared.utils.FavoriteDialog;
import com.dorvivia.smartshared.utils.FileIconResolver;
import com.dorvivia.smartshared.utils.ProgressHelper;
import com.dorvivia.smartshared.utils.RecentFileSaver;
import com.dorvivia.smartshared.utils.SmartConnection;
import com.dorvivia.smartshared.utils.TokenUpdater;
import com.facebook.ads.AdSize;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.http.util.TextUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network step finishes in a callback on this instance, so the metadata lives in fields:
 * displayFileInfo writes them and the menu listeners read them after the user opens the menu.
 */
public class ViewFiles extends BaseActivity {

    private ImageView iconImage;
    private TextView titleView;
    private LinearLayout ownerLayout;
    private Button ownerButton;
    private Button parentButton;
    private TextView fileInfoView;

    private LinearLayout infoLayout;
    private TextView infoText;

    private LinearLayout exifLayout;
    private TextView exifTitleView;
    private TextView exifContentView;

    /**
     * Read from AppPreferences in onCreate and sent to the app server in fetchServerData; if
     * either is null or empty, no request is made.
     */
    private String oauthToken;
    private String oauthTokenSecret;
    /**
     * Taken from the "fileid" intent extra. It is the key for the download database, the recent
     * and favorite entries, the reload intent and the browser fallback page.
     */
    private String fileId;
    private String fileName;
    private String description;
    private String parentId;
    private String ownerId;
    private String modifiedDate;
    /**
     * Starts empty so that the panel choice at the end of displayFileInfo and the header fallbacks
     * work when the response has no thumbnail; it is also stored with recent, favorite and
     * download records.
     */
    private String thumbnailUrl = "";
    private String previewUrl;
    private String downloadUrl;
    private String mimeType;
    private String iconName;
    /**
     * Stays empty unless the response carries "md5"; every local-copy check compares against this
     * value.
     */
    private String md5 = "";
    /**
     * The file name with characters that are unsafe in paths replaced and its length capped. It is
     * the name a download is saved under and the name isLocalFileValid looks for.
     */
    private String safeFileName;
    /**
     * The save folder from AppPreferences. It is passed to addDownload and combined with
     * safeFileName when looking for a copy that was already downloaded.
     */
    private String downloadPath;
    /**
     * The public Downloads directory. Only deleteLocalFile reads it, and only when useCustomPath
     * is set.
     */
    private String customDownloadDir;

    private long fileSize;
    private int downloadCount;
    /**
     * Copied from AppPreferences.isCopyFile(). It makes deleteLocalFile look in the public
     * Downloads directory instead of the path stored in the record.
     */
    private boolean useCustomPath;

    /**
     * Set only when the response holds the matching object. If both stay null and there is no
     * thumbnail, the larger ad panel is chosen.
     */
    private JSONObject exifJson;
    private JSONObject id3Json;

    private Context context;
    private Activity activity;
    private Resources resources;
    private AppHelper deviceInfo;
    private AppPreferences prefsManager;
    private DownloadDatabase downloadDatabase;
    private ProgressHelper progressHelper;
    /**
     * Places the Facebook Audience Network banner in whichever info panel displayFileInfo chooses,
     * and is destroyed in onDestroy.
     */
    private AdManager viewAnimator;
    private FavoriteDialog favoriteManager;

    /**
     * Built once in onCreate from the menu_file layout; setupShareOptions looks up its rows and
     * attaches their listeners after the metadata has arrived.
     */
    private Dialog menuDialog;
    /**
     * Holds the QR code image loaded by loadThumbnail. While it is null, the QR menu row only
     * shows an error toast.
     */
    private Bitmap previewBitmap;

    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView headerImage;
    private NestedScrollView nestedScroll;
    private LinearLayout fbSmallLayout;
    private LinearLayout fbLargeLayout;
    private FloatingActionButton menuFab;
    private RelativeLayout fileContentLayout;

    /**
     * Downloads the QR code bitmap from the given URL and keeps it for the QR dialog.
     */
    private void loadThumbnail(String urlThumb){
        // Runs asynchronously and writes the field only for a non-null bitmap, so a failed load
        // leaves the QR row showing its error toast.
        new BitmapDownloadTask(this, urlThumb,
                new BitmapDownloadTask.BitmapCallback(){
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, String url){
                        if (bitmap != null){
                            previewBitmap = bitmap;
                        }
                    }
                }).execute();
    }

    /**
     * Resolves the HD thumbnail URL and shows it as the header image.
     */
    private void fetchFileInfo(String urlThumb, String oauthThumb, String xClient){
        // Calls the thumbnail endpoint with its own auth string. The JSON reply is expected to
        // carry the HD image address in "redirectUrl". The progress dialog opens in onStarted and
        // is closed later by showHeaderImage.
        new ApiRequestTask(this, urlThumb, oauthThumb, xClient,
                new ApiRequestTask.ApiCallback(){
                    @Override
                    public void onStarted(){
                        if (progressHelper != null){
                            if (prefsManager.isHdThumb()){
                                progressHelper.setMessage(resources.getString(R.string.getdatafromimagehd));
                            } else{
                                progressHelper.setMessage(resources.getString(R.string.getdatafromimage));
                            }
                            progressHelper.showProgress();
                        }
                    }

                    @Override
                    public void onResult(JSONObject jsonData){
                        // There are three outcomes: a non-empty "redirectUrl" loads that image; a
                        // missing, null or empty value falls back to the normal thumbnailUrl; a
                        // JSONException while reading it displays nothing.
                        if (jsonData != null && jsonData.has("redirectUrl") && !jsonData.isNull("redirectUrl")){
                            try{
                                String url = jsonData.getString("redirectUrl");
                                if (url != null && !url.isEmpty()){
                                    showHeaderImage(url);
                                } else{
                                    showHeaderImage(thumbnailUrl);
                                }
                            } catch (JSONException ex){
                            }
                        } else{
                            showHeaderImage(thumbnailUrl);
                        }
                    }
                }).execute();
    }

    /**
     * Fetches file metadata from 4shared API and populates the UI.
     */
    private void displayFileInfo(String xClient, String url, String oauth, String urlThumb, String oauthThumb, String urlQrcode){
        // Requests the metadata with the URL, auth string and client value from fetchServerData.
        // The result decides between the error panel and the full file view, and it is the only
        // place where the fields read by the menu are filled.
        new ApiRequestTask(this, url, oauth, xClient,
                new ApiRequestTask.ApiCallback(){
                    @Override
                    public void onStarted(){
                        if (progressHelper != null){
                            progressHelper.setMessage(resources.getString(R.string.getdatafrom4shared));
                            progressHelper.showProgress();
                        }
                    }

                    @Override
                    public void onResult(JSONObject jsonData){
                        try{
                            if (jsonData != null){
                                // A reply holding "error", or "redirectUrl" instead of metadata,
                                // counts as a failure. TokenUpdater is constructed, and the error
                                // is shown with validateSession true, which adds the button that
                                // opens the file page in a browser.
                                if (jsonData.has("error") || jsonData.has("redirectUrl")){
                                    new TokenUpdater(context, true);
                                    String msg = "getFileInfo unknow error";
                                    if (jsonData.has("msg")){
                                        msg = jsonData.getString("msg");
                                    }
                                    showErrorDialog(msg, true);
                                    showError(msg);
                                } else{
                                    // The content area and the menu button are made visible only
                                    // on this success path, so an error leaves no menu to open.
                                    fileContentLayout.setVisibility(View.VISIBLE);
                                    menuFab.setVisibility(View.VISIBLE);

                                    String fileInfo = "", fileTypeLine, size;
                                    // "name", "modified" and "size" are read with getString and
                                    // getLong, which throw when the key is missing. Any of them
                                    // absent sends control to the JSONException handler at the
                                    // end.
                                    fileName = jsonData.getString("name");
                                    String ext = FilenameUtils.getExtension(fileName);
                                    TimeZone zoneId = TimeZone.getDefault();
                                    int qty = 0;

                                    // Each of | ? * < " : > + [ ] / and the apostrophe becomes an
                                    // underscore; for example "a:b?.mp3" becomes "a_b_.mp3".
                                    safeFileName = fileName.replaceAll("[|?*<\":>+\\[\\]/']", "_");
                                    if (safeFileName.length() > 100){
                                        if (ext != null && !ext.isEmpty()){
                                            safeFileName = safeFileName.substring(0, 100) + "." + ext;
                                        } else{
                                            safeFileName = safeFileName.substring(0, 100);
                                        }
                                    }

                                    toolbar.setTitle(fileName);
                                    titleView.setText(fileName);

                                    // The description comes first in the info text because it is
                                    // the first thing appended to the empty string.
                                    if (jsonData.has("description") && !jsonData.isNull("description")){
                                        description = jsonData.getString("description");
                                        fileInfo = fileInfo + description + "\n";
                                    }

                                    fileInfo = fileInfo + "File ID : " + fileId + "\n";

                                    // Joda parses the "modified" string, which must be an ISO-8601
                                    // timestamp, into the device's default time zone. It is
                                    // printed in that zone as day-month-year and 24-hour time.
                                    modifiedDate = jsonData.getString("modified");
                                    DateTimeZone timeZone = DateTimeZone.forTimeZone(zoneId);
                                    DateTime dateTime = new DateTime(modifiedDate, timeZone);
                                    String formattedDate = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(timeZone).print(dateTime);
                                    fileInfo = fileInfo + "Date : " + formattedDate + "\n";

                                    fileSize = jsonData.getLong("size");
                                    size = deviceInfo.formatFileSize(fileSize);
                                    fileInfo = fileInfo + "Size : " + size + "\n";

                                    // qty counts the buttons that stay visible. The row's
                                    // weightSum is set to that count, so one button fills the row
                                    // and two buttons share it evenly.
                                    if (jsonData.has("ownerId") && !jsonData.isNull("ownerId")){
                                        ownerId = jsonData.getString("ownerId");
                                        ownerButton.setOnClickListener(new OnClickListener(){
                                            @Override
                                            public void onClick(View v){
                                                Intent intent = new Intent(context, ViewUsers.class);
                                                intent.putExtra("ownerId", ownerId);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                                            }
                                        });
                                        qty++;
                                    } else{
                                        ownerButton.setVisibility(View.GONE);
                                    }

                                    if (jsonData.has("parentId") && !jsonData.isNull("parentId")){
                                        parentId = jsonData.getString("parentId");
                                        qty++;
                                        parentButton.setOnClickListener(new OnClickListener(){
                                            @Override
                                            public void onClick(View v){
                                                Intent intent = new Intent(context, ViewFolder.class);
                                                intent.putExtra("parentId", parentId);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                                            }
                                        });
                                    } else{
                                        parentButton.setVisibility(View.GONE);
                                    }

                                    // With neither owner nor parent in the response, the whole row
                                    // is hidden instead of leaving an empty strip.
                                    if (qty == 0){
                                        ownerLayout.setVisibility(View.GONE);
                                    } else{
                                        ownerLayout.setWeightSum(qty);
                                    }

                                    // The header image, and the progress dismissal and rate prompt
                                    // that come with it, happen in showHeaderImage. The other
                                    // branch has to do both itself because no image will be
                                    // loaded.
                                    if (jsonData.has("thumbnailUrl") && !jsonData.isNull("thumbnailUrl")){
                                        thumbnailUrl = jsonData.getString("thumbnailUrl");
                                        // In HD mode a second API call resolves the HD URL first.
                                        // If that call returns nothing usable, the normal
                                        // thumbnail is shown instead.
                                        if (prefsManager.isHdThumb()){
                                            fetchFileInfo(urlThumb, oauthThumb, xClient);
                                        } else{
                                            showHeaderImage(thumbnailUrl);
                                        }
                                    } else{
                                        // With no thumbnail, no image load will close the progress
                                        // dialog or call showRateDialog, so both are done here.
                                        if (progressHelper != null){
                                            progressHelper.dismissProgress();
                                        }

                                        showRateDialog();
                                    }

                                    if (jsonData.has("previewUrl") && !jsonData.isNull("previewUrl")){
                                        previewUrl = jsonData.getString("previewUrl");
                                    }

                                    if (jsonData.has("downloadUrl") && !jsonData.isNull("downloadUrl")){
                                        downloadUrl = jsonData.getString("downloadUrl");
                                    }

                                    // The icon drawable is found by the resource name that
                                    // FileIconResolver returns; getIdentifier returns 0 for an
                                    // unknown name, and then the layout's default icon stays.
                                    if (jsonData.has("mimeType") && !jsonData.isNull("mimeType")){
                                        mimeType = jsonData.getString("mimeType");
                                        fileTypeLine = "File type : " + mimeType + "\n";
                                        fileInfo = fileInfo + "File Type : " + mimeType + "\n";

                                        FileIconResolver iconResolver = new FileIconResolver(context, fileName, mimeType, true);
                                        iconName = iconResolver.getIconName();
                                        int resId = getResources().getIdentifier(iconName, "drawable", getPackageName());
                                        if (resId != 0){
                                            iconImage.setImageResource(resId);
                                        }
                                    } else{
                                        // Without a mimeType, the recent-entry line reads
                                        // "application/octet-stream" but the field is set to
                                        // "text/plain" and the icon to "file_unknown". Those two
                                        // values drive the menu classification and the generic
                                        // viewer, and no type line is added to the visible info.
                                        fileTypeLine = "";
                                        fileTypeLine = fileTypeLine + "File type : application/octet-stream\n";
                                        mimeType = "text/plain";
                                        iconName = "file_unknown";
                                    }

                                    if (jsonData.has("downloads") && !jsonData.isNull("downloads")){
                                        downloadCount = jsonData.getInt("downloads");
                                        fileInfo = fileInfo + "Hist : " + downloadCount + "\n";
                                    }

                                    if (jsonData.has("md5") && !jsonData.isNull("md5")){
                                        md5 = jsonData.getString("md5");
                                        fileInfo = fileInfo + "Md5 : " + md5 + "\n";
                                    }

                                    // Each EXIF key becomes a line with its first letter
                                    // capitalized; getString turns numbers into text. Values that
                                    // are empty, "null" or "false" are dropped, so
                                    // {"model":"X","flash":"false"} gives only "Model : X".
                                    if (jsonData.has("exif") && !jsonData.isNull("exif")){
                                        exifJson = jsonData.getJSONObject("exif");
                                        exifLayout.setVisibility(View.VISIBLE);

                                        String key;
                                        String value;
                                        String info = "";
                                        exifTitleView.setText("Image Exif Info");

                                        Iterator<String> iter = exifJson.keys();
                                        while (iter.hasNext()){
                                            key = iter.next();
                                            value = exifJson.getString(key);
                                            if (value.length() != 0 && !"null".equals(value) && !"false".equals(value)){
                                                info = info + StringUtils.capitalize(key) + " : " + value + "\n";
                                            }
                                        }

                                        exifContentView.setText(info);
                                    }

                                    // ID3 data writes to the same title and content views as EXIF.
                                    // If both objects are present, the ID3 text is the one left on
                                    // screen.
                                    if (jsonData.has("id3") && !jsonData.isNull("id3")){
                                        id3Json = jsonData.getJSONObject("id3");
                                        exifLayout.setVisibility(View.VISIBLE);

                                        String info = "";
                                        String key, keyLabel, keyVal;
                                        exifTitleView.setText("ID3 Tag Info");

                                        Iterator<String> iter = id3Json.keys();
                                        while (iter.hasNext()){
                                            key = iter.next();
                                            keyVal = id3Json.getString(key);
                                            // Keys with empty values are skipped. Some are
                                            // rewritten: "bitrate" 320 becomes "320 kbps",
                                            // "samplerate" gets the label "Sample Rate", and
                                            // "length" is parsed as an integer and formatted by
                                            // formatTime.
                                            if (keyVal.length() != 0){
                                                keyLabel = StringUtils.capitalize(key);
                                                if ("bitrate".equals(key)){
                                                    keyVal = keyVal + " kbps";
                                                }

                                                if ("year".equals(key)){
                                                    // A year shorter than four characters is blanked
                                                    // here, and the isEmpty check below then drops its
                                                    // line altogether.
                                                    if (keyVal.length() < 4){
                                                        keyVal = "";
                                                    }
                                                }

                                                if ("samplerate".equals(key)){
                                                    keyLabel = "Sample Rate";
                                                }

                                                if ("length".equals(key)){
                                                    keyVal = deviceInfo.formatTime(Integer.parseInt(keyVal));
                                                }

                                                if (!TextUtils.isEmpty(keyVal)){
                                                    info = info + keyLabel + " : " + keyVal + "\n";
                                                }
                                            }
                                        }

                                        exifContentView.setText(info);
                                    }

                                    fileInfoView.setText(fileInfo);
                                    // A file with no thumbnail, EXIF or ID3 has a short page, so
                                    // it gets the 250-high rectangle panel; every other file gets
                                    // the 50-high banner panel.
                                    if (thumbnailUrl.isEmpty() && exifJson == null && id3Json == null){
                                        showLargeInfoPanel();
                                    } else{
                                        showFileInfoPanel();
                                    }

                                    if (urlQrcode != null && !urlQrcode.isEmpty()){
                                        loadThumbnail(urlQrcode);
                                    }

                                    // The recent entry gets the type line followed by the size.
                                    // The favorite entry is then given size first and type second,
                                    // using the mimeType value chosen above.
                                    String firstCatatan = fileTypeLine + "Size : " + deviceInfo.formatFileSize(fileSize);
                                    new RecentFileSaver(context).saveRecent(fileId, "file", fileName, thumbnailUrl, firstCatatan, iconName);
                                    firstCatatan = "Size : " + deviceInfo.formatFileSize(fileSize) + "\nFile Type : " + mimeType;
                                    favoriteManager.setFavoriteData(fileId, "file", fileName, thumbnailUrl, firstCatatan, iconName);

                                    // This must come after every field above has been set, because
                                    // the menu visibility and the listeners read mimeType,
                                    // iconName, previewUrl and the other fields.
                                    setupShareOptions();
                                }
                            } else{
                                // A null reply takes the same failure path as an error reply, with
                                // the browser button offered.
                                new TokenUpdater(context, true);
                                String msg = "getFileInfo jsonData null";
                                showErrorDialog(msg, true);
                                showError(msg);
                            }
                        } catch (JSONException ex){
                            new TokenUpdater(context, true);
                            String msg = "getFileInfo " + ex.getMessage();
                            showErrorDialog(msg, true);
                            showError(msg);
                        }
                    }
                }).execute();
    }

    /**
     * Shows an error dialog with reload and view options, dismisses progress.
     */
    private void showErrorDialog(String message, boolean validateSession){
        // Closes the progress dialog and switches the screen to the error panel before building
        // the dialog, so the panel is still in place once the dialog is closed.
        if (progressHelper != null){
            progressHelper.dismissProgress();
        }

        showError(message);
        android.support.v7.app.AlertDialog.Builder errorResponse = new android.support.v7.app.AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        errorResponse.setMessage(resources.getString(R.string.general_error, message));

        // Reload finishes this screen and starts the same intent again with "fileid" set once
        // more, which runs the whole onCreate chain from scratch.
        errorResponse.setPositiveButton(resources.getString(R.string.reload), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
                finish();
                Intent r = getIntent();
                r.putExtra("fileid", fileId);
                startActivity(r);
            }
        });

        // Only failures from the metadata call pass true. Errors from the app server get just
        // Reload and Close.
        if (validateSession){
            errorResponse.setNegativeButton(resources.getString(R.string.checkfile), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    dialog.dismiss();
                    try{
                        Intent browse = new Intent();
                        browse.setAction(Intent.ACTION_VIEW);
                        browse.setData(Uri.parse("http://www.4shared.com/file/" + fileId + "/file.html"));
                        startActivity(browse);
                    } catch (Exception ignored){
                        // Shown when no app on the device can open the web page; startActivity
                        // throws ActivityNotFoundException in that case.
                        Toast.makeText(context, resources.getString(R.string.noapphandle, "http://www.4shared.com/file/" + fileId + "/file.html"), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        errorResponse.setNeutralButton(resources.getString(R.string.close), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });

        android.support.v7.app.AlertDialog alert = errorResponse.create();
        // The dialog can be requested from a late callback after the activity has started closing,
        // so it is shown only while the activity is still alive.
        if (!isFinishing()){
            alert.show();
        }
    }

    /**
     * Downloads and displays the header image from the given URL.
     */
    private void showHeaderImage(String download){
        // Sets the progress text by the HD preference again, because this method is also reached
        // directly when HD mode is off.
        if (progressHelper != null){
            if (prefsManager.isHdThumb()){
                progressHelper.setMessage(resources.getString(R.string.getdatafromimagehd));
            } else{
                progressHelper.setMessage(resources.getString(R.string.getdatafromimage));
            }
            progressHelper.showProgress();
        }

        new BitmapDownloadTask(this, download,
                new BitmapDownloadTask.BitmapCallback(){
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, String url){
                        // The progress dialog closes whether or not a bitmap arrived. The rate
                        // prompt below also runs on both paths, so a failed image still ends the
                        // loading sequence.
                        if (progressHelper != null){
                            progressHelper.dismissProgress();
                        }
                        if (bitmap != null){
                            headerImage.setImageBitmap(bitmap);
                            collapsingToolbar.setTitleEnabled(true);
                            collapsingToolbar.setTitle(fileName);
                            // A bitmap whose width is less than or equal to its height, such as
                            // 400×600 or 500×500, makes the app bar offset adjust after layout; a
                            // landscape 800×450 image skips it. post() defers the call until the
                            // app bar has been laid out.
                            if (bitmap.getWidth() <= bitmap.getHeight()){
                                // Portrait or square image: adjust the app bar
                                appBarLayout.post(new Runnable(){
                                    @Override
                                    public void run(){
                                        deviceInfo.setAppBarOffset(coordinatorLayout, appBarLayout);
                                    }
                                });
                            }

                            appBarLayout.setExpanded(true, true);
                        }

                        showRateDialog();
                    }
                }).execute();
    }

    /**
     * Collapses the app bar without animation, hides the scrolling content and shows the info
     * panel, so the message is not drawn over half-filled file details.
     */
    private void showError(String errorMsg){
        if (progressHelper != null){
            progressHelper.dismissProgress();
        }

        infoLayout.setVisibility(View.VISIBLE);
        appBarLayout.setExpanded(false, false);
        nestedScroll.setVisibility(View.GONE);
        infoText.setText(resources.getString(R.string.general_error, errorMsg));
    }

    /**
     * Requests the file's API access data from the server.
     */
    private void fetchServerData(){
        // Sends the action name, the file ID and both OAuth values as one JSON string to the app's
        // server. A JSONException while building the request takes the same error path as a bad
        // reply.
        try{
            JSONObject dataSend = new JSONObject();
            dataSend.put("action", "viewFiles");
            dataSend.put("fileid", fileId);
            dataSend.put("oauth_token", oauthToken);
            dataSend.put("oauth_token_secret", oauthTokenSecret);

            new SmartConnection(this, dataSend.toString(), new SmartConnection.Callback(){
                @Override
                public void onStart(){
                    if (progressHelper != null){
                        progressHelper.setMessage(resources.getString(R.string.getdatafromserver));
                        progressHelper.showProgress();
                    }
                }

                @Override
                public void onResult(JSONObject result){
                    try{
                        if (result != null){
                            // A missing "error" flag counts as an error
                            boolean isError = true;
                            // A reply without the key keeps isError true, so only an explicit
                            // false moves on.
                            if (result.has("error")){
                                isError = result.getBoolean("error");
                            }

                            if (!isError){
                                // All six values are needed. A missing key and an empty value are
                                // reported with different messages, but both stop the chain before
                                // the metadata call.
                                if (result.has("xclient") && result.has("url") && result.has("oauth") && result.has("url_thumb") && result.has("oauth_thumb") && result.has("url_qrcode")){
                                    String xclient = result.getString("xclient");
                                    String url = result.getString("url");
                                    String oauth = result.getString("oauth");
                                    String urlThumb = result.getString("url_thumb");
                                    String oauthThumb = result.getString("oauth_thumb");
                                    String urlQrcode = result.getString("url_qrcode");
                                    if (xclient != null && !xclient.isEmpty() && url != null && !url.isEmpty() && oauth != null && !oauth.isEmpty() && urlThumb != null && !urlThumb.isEmpty() && oauthThumb != null && !oauthThumb.isEmpty() && urlQrcode != null && !urlQrcode.isEmpty()){
                                        displayFileInfo(xclient, url, oauth, urlThumb, oauthThumb, urlQrcode);
                                    } else{
                                        String msg = "smartContent data null or empty";
                                        showError(msg);
                                        showErrorDialog(msg, false);
                                    }
                                } else{
                                    String msg = "smartContent data not complete";
                                    showError(msg);
                                    showErrorDialog(msg, false);
                                }
                            } else{
                                String msg = "getDataServer Unknow error";
                                if (result.has("msg")){
                                    msg = result.getString("msg");
                                }

                                showError(msg);
                                showErrorDialog(msg, false);
                            }
                        } else{
                            String msg = "smartContent null";
                            showError(msg);
                            showErrorDialog(msg, false);
                        }
                    } catch (JSONException ex){
                        String msg = "getDataServer " + ex.getMessage();
                        showError(msg);
                        showErrorDialog(msg, false);
                    }
                }
            }).execute();
        } catch (JSONException ex){
            String msg = "getDataServer " + ex.getMessage();
            showError(msg);
            showErrorDialog(msg, false);
        }
    }

    /**
     * Sets up the share/action dialog menu for the file.
     */
    private void setupShareOptions(){
        // Every row and divider is looked up in the menu dialog rather than the activity, since
        // menu_file is the dialog's content view.
        RelativeLayout downloadView = (RelativeLayout) menuDialog.findViewById(R.id.contentDownload);
        RelativeLayout playView = (RelativeLayout) menuDialog.findViewById(R.id.contentPlay);
        RelativeLayout qrView = (RelativeLayout) menuDialog.findViewById(R.id.contentQr);
        RelativeLayout favoriteView = (RelativeLayout) menuDialog.findViewById(R.id.contentFavorite);
        RelativeLayout facebookView = (RelativeLayout) menuDialog.findViewById(R.id.contentFb);
        RelativeLayout messengerView = (RelativeLayout) menuDialog.findViewById(R.id.contentMessenger);
        RelativeLayout instagramView = (RelativeLayout) menuDialog.findViewById(R.id.contentInstagram);
        RelativeLayout youtubeView = (RelativeLayout) menuDialog.findViewById(R.id.contentYt);
        RelativeLayout driveView = (RelativeLayout) menuDialog.findViewById(R.id.contentDrive);
        RelativeLayout dropboxView = (RelativeLayout) menuDialog.findViewById(R.id.contentDropbox);
        RelativeLayout shareView = (RelativeLayout) menuDialog.findViewById(R.id.contentShare);

        View playLine = menuDialog.findViewById(R.id.linePlay);
        View favoriteLine = menuDialog.findViewById(R.id.lineFavorite);
        View facebookLine = menuDialog.findViewById(R.id.lineFb);
        View instagramLine = menuDialog.findViewById(R.id.lineInstagram);
        View youtubeLine = menuDialog.findViewById(R.id.lineYt);

        Boolean isVideo = false;
        Boolean isImage = false;
        Boolean isAudio = false;

        // Video and audio flags need a previewUrl, because playing without a local copy streams
        // that address; the image flag depends only on mimeType or iconName.
        if (previewUrl != null && !previewUrl.isEmpty()){
            if (Strings.CS.startsWith(mimeType, "video/") || Strings.CI.equals(iconName, "file_video")){
                isVideo = true;
            }

            if (Strings.CS.startsWith(mimeType, "audio/") || Strings.CI.equals(iconName, "file_audio")){
                isAudio = true;
            }
        }

        if (Strings.CS.startsWith(mimeType, "image/") || Strings.CI.equals(iconName, "file_image")){
            isImage = true;
        }

        // Rows are hidden by type: for example "video/mp4" with a preview keeps every row,
        // "image/png" hides Play and YouTube, and "application/pdf" also hides Facebook and
        // Instagram.
        if (!isVideo){
            youtubeView.setVisibility(View.GONE);
            youtubeLine.setVisibility(View.GONE);
        }

        if (!isVideo && !isImage){
            facebookView.setVisibility(View.GONE);
            facebookLine.setVisibility(View.GONE);
            instagramView.setVisibility(View.GONE);
            instagramLine.setVisibility(View.GONE);
        }

        if (!isVideo && !isAudio){
            playView.setVisibility(View.GONE);
            playLine.setVisibility(View.GONE);
        }

        // When updateFavorite() returns true the row is hidden. The click handler below makes the
        // same check and shows the already-exists message in that case.
        if (favoriteManager.updateFavorite()){
            favoriteView.setVisibility(View.GONE);
            favoriteLine.setVisibility(View.GONE);
        }

        // The anonymous listeners can only capture final or effectively final locals, so the flags
        // are copied before they are used inside them.
        final Boolean videoResult = isVideo;
        final Boolean imageResult = isImage;
        final Boolean audioResult = isAudio;

        qrView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // The dialog is shown only once the QR bitmap has loaded; until then the same
                // error toast appears.
                if (previewBitmap != null){
                    QrCodeDialog alert = new QrCodeDialog();
                    alert.setBitmap(previewBitmap);
                    if (alert == null || alert.isAdded()){
                        Toast.makeText(context, resources.getString(R.string.viewfile_qrerror), Toast.LENGTH_LONG).show();
                    } else{
                        if (menuDialog != null && menuDialog.isShowing()){
                            menuDialog.dismiss();
                        }

                        alert.show(getFragmentManager(), "QR Code");
                    }
                } else{
                    Toast.makeText(context, resources.getString(R.string.viewfile_qrerror), Toast.LENGTH_LONG).show();
                }
            }
        });

        favoriteView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // The menu closes before the add dialog opens, so the two dialogs are never on
                // screen together.
                if (!favoriteManager.updateFavorite()){
                    if (menuDialog != null && menuDialog.isShowing()){
                        menuDialog.dismiss();
                    }

                    favoriteManager.showAddDialog();
                } else{
                    Toast.makeText(context, resources.getString(R.string.viewfile_favoriteexists, fileName), Toast.LENGTH_LONG).show();
                }
            }
        });

        playView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                if (menuDialog != null && menuDialog.isShowing()){
                    menuDialog.dismiss();
                }

                // findVerifiedFilePath is silent and does not look at the record's state; any copy
                // whose MD5 matches is played in place of the stream.
                String localPath = findVerifiedFilePath();

                // Plays the verified local copy if there is one; otherwise it streams previewUrl.
                // The generic viewer gets a file URI for the local copy and previewUrl as it is.
                if (localPath == null){
                    localPath = previewUrl;
                }

                // The player is chosen by the "video" or "audio" prefix of mimeType. A file marked
                // only by iconName, such as iconName "file_video" with a non-video type, falls
                // through to the generic viewer.
                if (Strings.CS.startsWith(mimeType, "video")){
                    Intent intent = new Intent(context, MoviePlayer.class);
                    intent.putExtra("videoUrl", localPath);
                    intent.putExtra("videoTitle", fileName);
                    intent.putExtra("videoThumb", thumbnailUrl);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                } else if (Strings.CS.startsWith(mimeType, "audio")){
                    Intent intent = new Intent(context, MusicPlayer.class);
                    intent.putExtra("audioUrl", localPath);
                    intent.putExtra("audioTitle", fileName);
                    intent.putExtra("audioThumb", thumbnailUrl);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                } else{
                    Intent browse = new Intent(Intent.ACTION_VIEW);
                    // A value starting with "/" is a local path and becomes a file URI; anything
                    // else is treated as the preview web address.
                    Uri viewUri = localPath.startsWith("/") ? Uri.fromFile(new File(localPath)) : Uri.parse(localPath);
                    if (!Strings.CI.equals(iconName, "file_unknown")){
                        String[] parts = mimeType.split("/");
                        browse.setDataAndType(viewUri, parts[0] + "/*");
                    } else{
                        browse.setData(viewUri);
                        browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    try{
                        startActivity(browse);
                    } catch (ActivityNotFoundException ex){
                        Toast.makeText(context, resources.getString(R.string.noapphandle, fileName), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        downloadView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // Both values come from displayFileInfo. safeFileName is set only after a
                // successful metadata reply, and downloadUrl only when the response has it.
                if (downloadUrl == null || safeFileName == null){
                    Toast.makeText(context, resources.getString(R.string.viewfile_downloadurlnull), Toast.LENGTH_LONG).show();
                } else{
                    if (menuDialog != null && menuDialog.isShowing()){
                        menuDialog.dismiss();
                    }

                    Boolean hasComplete = false;
                    Boolean hasLocal = false;
                    // There are three cases. If a download record exists and its file passes the
                    // MD5 check, or it is still running or paused, nothing is added. If a
                    // finished or failed record fails the check, it is deleted and the file is
                    // downloaded again. If there is no record but a matching file already sits
                    // in the save path, a record is added and marked FINISHED without downloading.
                    if (downloadDatabase.hasDownload(fileId)){
                        String path = findVerifiedFilePath();
                        String recordState = downloadDatabase.getState(fileId);
                        if (path == null && (Strings.CI.equals(recordState, "FINISHED") || Strings.CI.equals(recordState, "FAILED"))){
                            downloadDatabase.deleteDownload(fileId);
                        } else{
                            hasComplete = true;
                        }
                    } else{
                        hasLocal = isLocalFileValid();
                    }

                    // A new record is added both for a fresh download and after a stale one was
                    // deleted above. The service is then told either that the file is already
                    // finished or that it should start downloading it.
                    if (!hasComplete){
                        downloadDatabase.addDownload(fileId, downloadUrl, safeFileName, thumbnailUrl, fileSize, iconName, downloadPath, mimeType, md5);
                        if (hasLocal){
                            downloadDatabase.updateState("FINISHED", fileId);
                            Intent localIntent = new Intent(context, DownloadService.class);
                            localIntent.setAction(DownloadService.ACTION_FINISHED);
                            localIntent.putExtra("fileid", fileId);
                            startService(localIntent);
                        } else{
                            Intent downloadIntent = new Intent(context, DownloadService.class);
                            downloadIntent.setAction(DownloadService.ACTION_DOWNLOAD);
                            downloadIntent.putExtra("fileid", fileId);
                            startService(downloadIntent);
                        }
                    } else{
                        // For an existing record kept above, the URL is refreshed only when the
                        // download is neither finished nor running.
                        String state = downloadDatabase.getState(fileId);
                        if (!Strings.CI.equals(state, "FINISHED") && !Strings.CI.equals(state, "DOWNLOADING")){
                            downloadDatabase.updateUrl(fileId, downloadUrl);
                        }
                    }

                    // The progress dialog for this file ID opens on every path past the null
                    // check, including when the download was already complete.
                    DownloadProgressDialog progressDlg = new DownloadProgressDialog(context, fileId);
                    if (progressDlg != null && !progressDlg.isShowing()){
                        progressDlg.show();
                    }
                }
            }
        });

        facebookView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // Facebook and Instagram take only video or image, matching the visibility rules
                // above; the toast covers the case where the row is still reached.
                if (!videoResult && !imageResult){
                    Toast.makeText(context, resources.getString(R.string.share_just_video_image), Toast.LENGTH_LONG).show();
                } else{
                    // The lookup shows its own toast explaining why no path is available, so a
                    // null result here ends the click silently.
                    String localPath = findDownloadedFilePath();
                    if (localPath != null){
                        menuDialog.dismiss();
                        if (deviceInfo.isPackageInstalled("com.facebook.katana")){
                            try{
                                Intent share = new Intent();
                                // Targets the share handler inside the installed Facebook app
                                // directly instead of offering a chooser; a missing component
                                // lands in the catch toast.
                                share.setClassName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
                                share.setAction(Intent.ACTION_SEND);
                                if (videoResult){
                                    share.setType("video/*");
                                }

                                // The image type is set last, so it wins when both the video and
                                // image flags are true.
                                if (imageResult){
                                    share.setType("image/*");
                                }

                                // setFlags replaces any earlier flags with the persistable-grant
                                // flag on KitKat and newer.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                    share.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                    Uri shareFile = FileProvider.getUriForFile(context, "com.shared.downloader.fileProvider", new File(localPath));
                                    share.putExtra(Intent.EXTRA_STREAM, shareFile);
                                } else{
                                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + localPath));
                                }

                                startActivity(share);
                            } catch (Exception ex){
                                Toast.makeText(context, resources.getString(R.string.general_error, ex.getMessage()), Toast.LENGTH_LONG).show();
                            }
                        } else{
                            deviceInfo.showInstallDialog("com.facebook.katana", "Facebook");
                        }
                    }
                }
            }
        });

        messengerView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                String localPath = findDownloadedFilePath();
                if (localPath != null){
                    menuDialog.dismiss();
                    if (deviceInfo.isPackageInstalled("com.facebook.orca")){
                        try{
                            Intent share = new Intent();
                            share.setClassName("com.facebook.orca", "com.facebook.messenger.intents.ShareIntentHandler");
                            share.setAction(Intent.ACTION_SEND);
                            // Messenger takes any file, so the type falls through video, audio and
                            // image and ends at text/plain.
                            if (videoResult){
                                share.setType("video/*");
                            } else if (audioResult){
                                share.setType("audio/*");
                            } else if (imageResult){
                                share.setType("image/*");
                            } else{
                                share.setType("text/plain");
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                share.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                Uri shareFile = FileProvider.getUriForFile(context, "com.shared.downloader.fileProvider", new File(localPath));
                                share.putExtra(Intent.EXTRA_STREAM, shareFile);
                            } else{
                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localPath)));
                            }

                            startActivity(share);
                        } catch (Exception ex){
                            Toast.makeText(context, resources.getString(R.string.general_error, ex.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    } else{
                        deviceInfo.showInstallDialog("com.facebook.orca", "Messenger");
                    }
                }
            }
        });

        instagramView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                if (!videoResult && !imageResult){
                    Toast.makeText(context, resources.getString(R.string.share_just_video_image), Toast.LENGTH_LONG).show();
                } else{
                    String localPath = findDownloadedFilePath();
                    if (localPath != null){
                        menuDialog.dismiss();
                        if (deviceInfo.isPackageInstalled("com.instagram.android")){
                            try{
                                Intent share = new Intent();
                                share.setClassName("com.instagram.android", "com.instagram.android.activity.ShareHandlerActivity");
                                share.setAction(Intent.ACTION_SEND);
                                if (videoResult){
                                    share.setType("video/*");
                                }

                                if (imageResult){
                                    share.setType("image/*");
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                    share.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                    Uri shareFile = FileProvider.getUriForFile(context, "com.shared.downloader.fileProvider", new File(localPath));
                                    share.putExtra(Intent.EXTRA_STREAM, shareFile);
                                } else{
                                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + localPath));
                                }

                                startActivity(share);
                            } catch (Exception ex){
                                Toast.makeText(context, resources.getString(R.string.general_error, ex.getMessage()), Toast.LENGTH_LONG).show();
                            }
                        } else{
                            deviceInfo.showInstallDialog("com.instagram.android", "Instagram");
                        }
                    }
                }
            }
        });

        youtubeView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // Only video can go to YouTube; every other type gets the video-only toast.
                if (videoResult){
                    String localPath = findDownloadedFilePath();
                    if (localPath != null){
                        menuDialog.dismiss();
                        if (deviceInfo.isPackageInstalled("com.google.android.youtube")){
                            try{
                                Intent share = new Intent();
                                share.setClassName("com.google.android.youtube", "com.google.android.youtube.UploadIntentHandlingActivity");
                                share.setAction(Intent.ACTION_SEND);
                                share.setType("video/*");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                    share.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                    Uri shareFile = FileProvider.getUriForFile(context, "com.shared.downloader.fileProvider", new File(localPath));
                                    share.putExtra(Intent.EXTRA_STREAM, shareFile);
                                } else{
                                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + localPath));
                                }

                                startActivity(share);
                            } catch (Exception ex){
                                Toast.makeText(context, resources.getString(R.string.general_error, ex.getMessage()), Toast.LENGTH_LONG).show();
                            }
                        } else{
                            deviceInfo.showInstallDialog("com.google.android.youtube", "Youtube");
                        }
                    }
                } else{
                    Toast.makeText(context, resources.getString(R.string.share_just_video), Toast.LENGTH_LONG).show();
                }
            }
        });

        driveView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                String localPath = findDownloadedFilePath();
                if (localPath != null){
                    menuDialog.dismiss();
                    if (deviceInfo.isPackageInstalled("com.google.android.apps.docs")){
                        try{
                            ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(activity);
                            shareBuilder.setType("*/*");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                shareBuilder.setStream(FileProvider.getUriForFile(context, "com.shared.downloader.fileProvider", new File(localPath)));
                            } else{
                                shareBuilder.setStream(Uri.parse("file://" + localPath));
                            }

                            Intent driveIntent = shareBuilder.getIntent();
                            driveIntent.setPackage("com.google.android.apps.docs");
                            startActivity(driveIntent);
                        } catch (Exception ex){
                            Toast.makeText(context, resources.getString(R.string.general_error, ex.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    } else{
                        deviceInfo.showInstallDialog("com.google.android.apps.docs", "Google Drive");
                    }
                }
            }
        });

        dropboxView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                String localPath = findDownloadedFilePath();
                if (localPath != null){
                    menuDialog.dismiss();
                    if (deviceInfo.isPackageInstalled("com.dropbox.android")){
                        try{
                            Intent share = new Intent();
                            share.setClassName("com.dropbox.android", "com.dropbox.android.activity.DropboxSendTo");
                            share.setAction(Intent.ACTION_SEND);
                            if (videoResult){
                                share.setType("video/*");
                            } else if (audioResult){
                                share.setType("audio/*");
                            } else if (imageResult){
                                share.setType("image/*");
                            } else{
                                share.setType("*/*");
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                share.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                Uri shareFile = FileProvider.getUriForFile(context, "com.shared.downloader.fileProvider", new File(localPath));
                                share.putExtra(Intent.EXTRA_STREAM, shareFile);
                            } else{
                                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + localPath));
                            }

                            startActivity(share);
                        } catch (Exception ex){
                            Toast.makeText(context, resources.getString(R.string.general_error, ex.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    } else{
                        deviceInfo.showInstallDialog("com.dropbox.android", "Dropbox");
                    }
                }
            }
        });

        shareView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                String filePath = findDownloadedFilePath();
                try{
                    if (filePath != null){
                        menuDialog.dismiss();
                        Uri file = Uri.fromFile(new File(filePath));
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, file);
                        if (videoResult){
                            share.setType("video/*");
                        } else if (audioResult){
                            share.setType("audio/*");
                        } else if (imageResult){
                            share.setType("image/*");
                        } else{
                            // An unclassified file is sent with its mimeType value, which becomes
                            // "text/plain" when the response had no type.
                            share.setType(mimeType);
                        }

                        context.startActivity(Intent.createChooser(share, resources.getString(R.string.share_file_to)));
                    }
                } catch (Exception ex){
                    Toast.makeText(context, resources.getString(R.string.noapphandle, fileName), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns the local path of a finished download whose MD5 matches;
     * otherwise shows a toast explaining why and returns null.
     */
    private String findDownloadedFilePath(){
        // Each failure gives its own toast: no record, a record not yet FINISHED, a file missing
        // on disk, or an MD5 mismatch. Only a finished, present and matching file returns its
        // path.
        File targetFile;
        String localPath;
        if (downloadDatabase.hasDownload(fileId)){
            HashMap<String, String> downloadDetails = downloadDatabase.getDownloadInfo(fileId);
            // This local variable hides the fileName field, so paths and toasts use the name
            // stored in the download record, not the title from the API.
            String fileName = downloadDetails.get("filename");
            String filepath = downloadDetails.get("filepath");
            String state = downloadDetails.get("state");
            if (Strings.CI.equals(state, "FINISHED")){
                targetFile = new File(filepath + "/" + fileName);
                if (targetFile.exists()){
                    if (ChecksumUtil.verifyMd5(md5, targetFile)){
                        localPath = filepath + "/" + fileName;
                    } else{
                        localPath = null;
                        Toast.makeText(this, resources.getString(R.string.share_invalid_md5, fileName), Toast.LENGTH_LONG).show();
                    }
                } else{
                    localPath = null;
                    Toast.makeText(this, resources.getString(R.string.share_file_notfound, fileName), Toast.LENGTH_LONG).show();
                }
            } else{
                localPath = null;
                Toast.makeText(this, resources.getString(R.string.share_download_progress), Toast.LENGTH_LONG).show();
            }
        } else{
            localPath = null;
            Toast.makeText(this, resources.getString(R.string.share_need_download), Toast.LENGTH_LONG).show();
        }

        return localPath;
    }

    /**
     * This is the silent check used by Play and Download. It needs a record and a file at the
     * recorded path whose MD5 matches, but it ignores the record's state and never shows a toast.
     */
    private String findVerifiedFilePath(){
        File targetFile;
        String localPath;
        if (downloadDatabase.hasDownload(fileId)){
            HashMap<String, String> downloadDetails = downloadDatabase.getDownloadInfo(fileId);
            String fileName = downloadDetails.get("filename");
            String filepath = downloadDetails.get("filepath");
            targetFile = new File(filepath + "/" + fileName);
            if (targetFile.exists()){
                if (ChecksumUtil.verifyMd5(md5, targetFile)){
                    localPath = filepath + "/" + fileName;
                } else{
                    localPath = null;
                }
            } else{
                localPath = null;
            }
        } else{
            localPath = null;
        }

        return localPath;
    }

    /**
     * Checks if a local file exists and its MD5 matches the expected value.
     */
    private boolean isLocalFileValid(){
        // Looks where a new download would be saved, downloadPath plus safeFileName. It returns
        // true only if that file exists and its computed MD5 equals the API value, ignoring letter
        // case, so "ABC1" matches "abc1".
        boolean valid = false;
        File originFile;
        String originMd5;
        originFile = new File(downloadPath + "/" + safeFileName);
        if (originFile.exists()){
            originMd5 = ChecksumUtil.calculateMd5(originFile);
            if (Strings.CI.equals(md5, originMd5)){
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Shows the small panel and fills it with a 50-high banner; the large variant below uses a
     * 250-high rectangle.
     */
    private void showFileInfoPanel(){
        fbSmallLayout.setVisibility(View.VISIBLE);
        viewAnimator.addBannerAd(fbSmallLayout, AdSize.BANNER_HEIGHT_50);
    }

    private void showLargeInfoPanel(){
        fbLargeLayout.setVisibility(View.VISIBLE);
        viewAnimator.addBannerAd(fbLargeLayout, AdSize.RECTANGLE_HEIGHT_250);
    }

    /**
     * Shows the rating dialog when enabled and an hour has passed since the stored time.
     */
    private void showRateDialog(){
        // 3600000 ms is one hour. With a stored time T, a call at T+3,000,000 does nothing and a
        // call at T+3,700,000 shows the prompt.
        if (prefsManager.isRateShow()){
            Long currentMillis = System.currentTimeMillis();
            Long defaultTime = prefsManager.getRateTime() + 3600000;
            if (currentMillis > defaultTime){
                android.support.v7.app.AlertDialog.Builder rateAlert = new android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialogStyle);
                rateAlert.setMessage(resources.getString(R.string.ratemsg));
                rateAlert.setPositiveButton(resources.getString(R.string.rate), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // Choosing Rate turns the prompt off for good. The store app is tried
                        // through the market scheme first, and the web store page is used when no
                        // app handles it.
                        prefsManager.setRateShow(false);
                        try{
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                        } catch (ActivityNotFoundException e){
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                        }
                    }
                });
                rateAlert.setNeutralButton(resources.getString(R.string.close), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                    }
                });
                android.support.v7.app.AlertDialog alert = rateAlert.create();
                if (!isFinishing()){
                    alert.show();
                }

                // Called whenever the hour has passed, even if the activity was finishing and the
                // dialog was never shown.
                prefsManager.resetRateTime();
            }
        }
    }

    /**
     * Deletes a local file by its 4shared file ID from storage and database.
     */
    public void deleteLocalFile(String fileShared, String output){
        // Public so code outside this class can call it. It uses the record's file name and either
        // the public Downloads directory or the recorded folder, depending on useCustomPath.
        File deletedFile;
        String txtInfo;
        if (downloadDatabase.hasDownload(fileShared)){
            HashMap<String, String> existedDownload = downloadDatabase.getDownloadDetails(fileShared);
            String filename = existedDownload.get("filename");
            String filepath = existedDownload.get("filepath");
            if (useCustomPath){
                deletedFile = new File(customDownloadDir + "/" + filename);
            } else{
                deletedFile = new File(filepath + "/" + filename);
            }

            // The result is added to the caller's output text and shown as one toast. The record
            // is deleted whether the file was removed, failed to delete or was missing.
            if (deletedFile.exists()){
                if (deletedFile.delete()){
                    txtInfo = output + "Delete " + filename + " Success\n";
                } else{
                    txtInfo = output + "Delete " + filename + " Failed\n";
                }
            } else{
                txtInfo = output + "File " + filename + " not exists\n";
            }

            downloadDatabase.deleteDownload(fileShared);
        } else{
            // With no record, nothing is deleted and only the message is shown.
            txtInfo = output + "Data " + fileShared + " not founnd\n";
        }

        Toast.makeText(context, txtInfo, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed(){
        // Closes the screen directly instead of using the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_files);

        // context, activity and resources are set before any helper is built, because the
        // callbacks and dialogs created later read these fields.
        context = this;
        activity = this;
        resources = getResources();
        deviceInfo = new AppHelper(this);
        downloadDatabase = new DownloadDatabase(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(resources.getString(R.string.viewfile_title));
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressHelper = new ProgressHelper(this);
        prefsManager = new AppPreferences(this);
        favoriteManager = new FavoriteDialog(this);

        // Keeps a static reference to this screen so the main activity can reach it, for example
        // to call deleteLocalFile. onDestroy clears it.
        MainActivity.viewFiles = this;
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
        // The app bar starts collapsed with its title off. showHeaderImage expands it and enables
        // the title only after an image loads.
        appBarLayout.setExpanded(false, false);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbar.setTitleEnabled(false);
        headerImage = (ImageView) findViewById(R.id.thumbPicture);

        LinearLayout noInterentInfo = (LinearLayout) findViewById(R.id.noinet);
        infoLayout = (LinearLayout) findViewById(R.id.info);
        infoText = (TextView) findViewById(R.id.textinfo);

        nestedScroll = (NestedScrollView) findViewById(R.id.nestedScroll);
        nestedScroll.setNestedScrollingEnabled(true);
        iconImage = (ImageView) findViewById(R.id.imageIcon);
        titleView = (TextView) findViewById(R.id.title);
        fbSmallLayout = (LinearLayout) findViewById(R.id.fbsmall);
        ownerLayout = (LinearLayout) findViewById(R.id.layoutOwner);
        ownerButton = (Button) findViewById(R.id.ownerInfo);
        parentButton = (Button) findViewById(R.id.parentIdInfo);

        fileInfoView = (TextView) findViewById(R.id.fileinfo);
        exifLayout = (LinearLayout) findViewById(R.id.layoutinfoexif);
        exifTitleView = (TextView) findViewById(R.id.exifTitle);
        exifContentView = (TextView) findViewById(R.id.exifContent);
        fbLargeLayout = (LinearLayout) findViewById(R.id.fblarge);
        menuFab = (FloatingActionButton) findViewById(R.id.menuOption);
        fileContentLayout = (RelativeLayout) findViewById(R.id.fileContent);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adView);
        viewAnimator = new AdManager(this);

        // The dialog is built now so the menu button can toggle it, but its rows do nothing until
        // setupShareOptions attaches listeners after the metadata arrives.
        menuDialog = new Dialog(this);
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(R.layout.menu_file);

        menuFab.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                if (menuDialog.isShowing()){
                    menuDialog.dismiss();
                } else{
                    menuDialog.show();
                }
            }
        });

        // The save path, the copy flag and the Downloads directory are read once here, before any
        // request, so the download and delete code later sees fixed values.
        downloadPath = prefsManager.getSavePath();
        useCustomPath = prefsManager.isCopyFile();
        customDownloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        // Offline, the no-internet panel replaces the content and no ads load or requests start.
        if (!deviceInfo.isNetworkConnected()){
            noInterentInfo.setVisibility(View.VISIBLE);
            nestedScroll.setVisibility(View.GONE);
        } else{
            // The shared ad helper is static on MainActivity and may be null, in which case the
            // banner and interstitial are skipped.
            AdHelper adHelp = MainActivity.adManager;
            if (adHelp != null){
                adHelp.addBanner(adLayout);
                adHelp.loadInterstitial();
                adHelp.initAdSession();
                adHelp.showInterstitial();
            }

            Intent intent = getIntent();
            if (intent != null){
                fileId = intent.getStringExtra("fileid");
                if (fileId != null && !fileId.isEmpty()){
                    oauthToken = prefsManager.getOauthToken();
                    oauthTokenSecret = prefsManager.getOauthTokenSecret();
                    // Without a stored token pair, the error panel and dialog are shown and
                    // TokenUpdater is constructed instead of contacting the server.
                    if (oauthToken == null || oauthToken.isEmpty() || oauthTokenSecret == null || oauthTokenSecret.isEmpty()){
                        String msg = "token null";
                        showError(msg);
                        showErrorDialog(msg, false);
                        new TokenUpdater(this, true);
                    } else{
                        // Starts the chain: app server, then metadata, then header image, QR
                        // bitmap and menu setup.
                        fetchServerData();
                    }
                } else{
                    showError("fileid null");
                }
            } else{
                showError("intent null");
            }
        }
    }

    @Override
    protected void onDestroy(){
        // Closes the progress dialog so it is not left attached to a destroyed activity.
        if (progressHelper != null){
            progressHelper.dismissProgress();
        }

        if (viewAnimator != null){
            viewAnimator.destroy();
        }

        // The static reference is cleared only if it still points here. Reload starts a new
        // instance before this one is destroyed, and that instance may already have replaced it.
        if (MainActivity.viewFiles == this){
            MainActivity.viewFiles = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean returnResult = false;
        switch (item.getItemId()){
            // The toolbar's up arrow closes this screen, the same as back.
            case android.R.id.home: {
                finish();
                returnResult = true;
                break;
            }

            default:
                returnResult = super.onOptionsItemSelected(item);
        }

        return returnResult;
    }
}
