/*
 * Settings screen that shows and changes the download save path, two thumbnail display
 * preferences, and app details. A new path arrives in one of two ways. The in-app
 * DirectoryChooserDialog reports through onDirectorySelected. On KitKat and later, a secondary
 * storage that writeInfoFile cannot write to goes through the system document tree picker with
 * request code 42, and onActivityResult turns its tree URI back into a file path. Every accepted
 * path is stored in AppPreferences and shown in pathText. When offline, only the no-internet panel
 * appears and no listeners or dialogs are created, so directoryDialog stays null.
 */
package com.dorvivia.smartshared.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.filebrowser.DirectoryChooserDialog;
import com.dorvivia.smartshared.filebrowser.StorageFrameworkDialog;
import com.dorvivia.smartshared.utils.AdHelper;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.StorageHelper;

import org.apache.commons.lang3.Strings;

public class Setting extends BaseActivity implements DirectoryChooserDialog.DirectoryChooserListener {
    /**
     * Last accepted save path, kept equal to the stored setting and the text in pathText.
     */
    private String path;
    private TextView pathText;
    private AppPreferences settings;
    /**
     * Created only in the online branch of onCreate; the callbacks below rely on it existing.
     */
    private DirectoryChooserDialog directoryDialog;
    private StorageFrameworkDialog storageDialog;
    private StorageHelper storagePaths;
    private Resources resources;
    private Context context;

    /**
     * The isAdded check skips dismiss when the dialog is no longer attached. A null or empty
     * selection closes the dialog but leaves the current path unchanged.
     */
    @Override
    public void onDirectorySelected(String directory) {
        if(directoryDialog.isAdded()){
            directoryDialog.dismiss();
        }
        if (directory != null && !directory.isEmpty()) {
            path = directory;
            settings.setSavePath(path);
            pathText.setText(path);
        }
    }

    @Override
    public void onCancel() {
        if(directoryDialog.isAdded()){
            directoryDialog.dismiss();
        }
    }

    /**
     * The decoded tree URI is split on ':'. The second segment tells primary storage from another
     * volume, and an optional third segment is the folder under the storage root. Example: a
     * primary pick of folder Download splits into three parts: the scheme, the authority with a
     * tree id ending in primary, and Download. The path becomes the external storage path plus
     * "/Download".
     */
    @TargetApi(19)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        if(resultCode== Activity.RESULT_OK) {

            Uri treeUri = resultData.getData();
            String uriString = Uri.decode(treeUri.toString());
            String[] segments = uriString.split(":");
            int len = segments.length;

            // Checked first because a primary-storage URI also contains the provider authority
            // tested in the next branch; swapping the order would send primary picks down the SD
            // card branch.
            if(Strings.CS.contains(segments[1],"primary")) {
                String defaultPath = storagePaths.getExternalStoragePath();
                if(defaultPath!=null) {
                    settings.setTreeUri(treeUri.toString());
                    // Primary storage is written by path, so copy mode is off here; the SD branch
                    // turns it on.
                    settings.setCopyFile(false);
                    // Picking a storage root leaves nothing after the colon, and split drops that
                    // trailing empty part, so only two segments remain.
                    if(len==2){
                        path = defaultPath;
                    }else {
                        path = defaultPath + "/" + segments[2];
                    }
                    settings.setSavePath(path);
                    pathText.setText(path);
                }else {
                    Toast.makeText(this, resources.getString(R.string.general_error,"SdCard Null"), Toast.LENGTH_LONG).show();
                }
            }else if(Strings.CS.contains(segments[1],"com.android.externalstorage.documents")) {
                String extPath = storagePaths.getSecondaryStoragePath();
                if(extPath!=null) {

                    // keep read/write access to the chosen tree across restarts
                    int takeFlags = resultData.getFlags();
                    // Masking drops every other flag the result carried, leaving only the read and
                    // write grant bits for the persistable grant.
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                        context.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    }

                    settings.setTreeUri(treeUri.toString());
                    // Copy mode is set for this volume, and the tree URI is saved with it.
                    settings.setCopyFile(true);
                    if(len==2){
                        path = extPath;
                    }else {
                        path = extPath + "/" + segments[2];
                    }
                    settings.setSavePath(path);
                    pathText.setText(path);
                }else {
                    Toast.makeText(this, resources.getString(R.string.general_error,"extSdCard Null"), Toast.LENGTH_LONG).show();
                }
            }else {
                // A pick from any other provider shows the URI in an error toast and reopens the
                // picker.
                Toast.makeText(this, resources.getString(R.string.general_error,"Unknow result "+treeUri.toString()), Toast.LENGTH_LONG).show();

                Intent save = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                // Reuses request code 42 so the new pick returns to this same method.
                startActivityForResult(save, 42);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);

        context = this;
        resources = getResources();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(resources.getString(R.string.setting_title));
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        PackageInfo pInfo;
        // Fallbacks shown when the package lookup below fails.
        String version = "0";
        String packageName = "";

        AppHelper appHelper = new AppHelper(this);

        storagePaths = new StorageHelper(this);
        settings = new AppPreferences(this);
        storageDialog = new StorageFrameworkDialog();

        LinearLayout noInternet = findViewById(R.id.noinet);
        LinearLayout bannerLayout = findViewById(R.id.adView);
        NestedScrollView mainView = findViewById(R.id.nestedScroll);

        pathText = findViewById(R.id.pathsave);
        pathText.setTypeface(null, Typeface.ITALIC);

        Button changeBtn = findViewById(R.id.buttonChange);

        TextView aboutTitle = findViewById(R.id.aboutTitle);
        TextView appPackage = findViewById(R.id.packageName);
        TextView appVersion = findViewById(R.id.appVersion);
        TextView appWebsite = findViewById(R.id.appWebsite);
        TextView appDesc = findViewById(R.id.appDesc);

        CheckBox thumbCheckBox = findViewById(R.id.checkboxThumb);
        CheckBox thumbIconCheckBox = findViewById(R.id.checkboxThumbIcon);

        // Offline, the whole settings view is hidden and none of the controls below are set up.
        if (!appHelper.isNetworkConnected()) {
            noInternet.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.GONE);
        } else {

            AdHelper adHelper = MainActivity.adManager;
            if (adHelper != null) {
                adHelper.addBanner(bannerLayout);
                adHelper.initAdSession();
                adHelper.loadInterstitial();
                adHelper.showInterstitial();
            }

            // The boxes start from the stored flags, and each listener writes the new state
            // straight to settings, so there is no separate save step.
            boolean isThumbStatus = settings.isHdThumb();
            if(isThumbStatus) {
                thumbCheckBox.setChecked(true);
            }else {
                thumbCheckBox.setChecked(false);
            }

            thumbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (thumbCheckBox.isChecked()) {
                        settings.setHdThumb(true);
                    } else {
                        settings.setHdThumb(false);
                    }
                }
            });

            boolean isThumbIcon = settings.isImageIcon();
            if(isThumbIcon) {
                thumbIconCheckBox.setChecked(true);
            }else {
                thumbIconCheckBox.setChecked(false);
            }

            thumbIconCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (thumbIconCheckBox.isChecked()) {
                        settings.setImageIcon(true);
                    } else {
                        settings.setImageIcon(false);
                    }
                }
            });

            // The stored path is shown first; it changes only through the chooser or the tree
            // picker.
            path = settings.getSavePath();
            pathText.setText(path);
            directoryDialog = new DirectoryChooserDialog();
            // The activity is the listener, so chooser picks and cancels come back to
            // onDirectorySelected and onCancel.
            directoryDialog.setListener(this);

            try {
                // Flag 0 asks for no extra package data; only versionName and packageName are
                // read.
                pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                version = pInfo.versionName;
                packageName = pInfo.packageName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            aboutTitle.setText(resources.getString(R.string.setting_abouttitle, resources.getString(R.string.app_name)));
            appPackage.setText(resources.getString(R.string.setting_packagename, packageName));

            // A final copy is needed because the anonymous click listener captures it.
            final String finalPackageName = packageName;

            appPackage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tries the store app link first; if no app handles that scheme, the catch
                        // opens the store's web page instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + finalPackageName));
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + finalPackageName));
                        startActivity(intent);
                    }
                }
            });

            appVersion.setText(resources.getString(R.string.setting_appversion, version));

            String strSite = "http://www.filetool.example";

            appWebsite.setText(resources.getString(R.string.setting_website, strSite));

            appWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.filetool.example"));
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        // Thrown when no installed app can open a web link, so a toast is shown in
                        // place of a crash.
                        Toast.makeText(context, resources.getString(R.string.noapphandle, "http://www.filetool.example"), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Needed for links in the HTML description to respond to taps.
            appDesc.setMovementMethod(LinkMovementMethod.getInstance());

            // Android N and later take a flags argument for fromHtml, while older releases use the
            // one-argument form.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                appDesc.setText(Html.fromHtml(resources.getString(R.string.setting_desc, resources.getString(R.string.app_name)), Html.FROM_HTML_MODE_LEGACY));
            }else {
                appDesc.setText(Html.fromHtml(resources.getString(R.string.setting_desc, resources.getString(R.string.app_name))));
            }

            // Before KitKat, or when there is no secondary storage, the in-app chooser opens
            // directly. With a secondary storage, writeInfoFile decides: on success the chooser
            // opens; otherwise the system tree picker is used, with the explanation dialog first
            // when isSafTutorial is true.
            changeBtn.setOnClickListener(new View.OnClickListener() {
                @TargetApi(21)
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String treePath = storagePaths.getSecondaryStoragePath();
                        if(treePath!=null){
                            if(storagePaths.writeInfoFile()) {
                                // The isAdded guard stops a second tap from showing the same
                                // dialog instance again.
                                if (!directoryDialog.isAdded()) {
                                    directoryDialog.show(getFragmentManager(), "Directory Chooser");
                                }
                            }else {
                                // the SD card needs access through the storage access framework
                                if(settings.isSafTutorial()) {
                                    if (storageDialog != null) {
                                        if (!storageDialog.isAdded()) {
                                            storageDialog.show(getFragmentManager(), "Storage Framework");
                                            // The callback is attached just after show; confirming
                                            // launches the tree picker, whose result arrives in
                                            // onActivityResult.
                                            storageDialog.setCallback(new StorageFrameworkDialog.StorageCallback() {
                                                @TargetApi(21)
                                                @Override
                                                public void onConfirm() {

                                                    try {
                                                        Intent save = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                                        startActivityForResult(save, 42);
                                                    }catch (Exception e) {
                                                        // If the tree picker cannot be started, for example
                                                        // when no activity handles it, the in-app chooser is
                                                        // used instead.
                                                        if (!directoryDialog.isAdded()) {
                                                            directoryDialog.show(getFragmentManager(), "Directory Chooser");
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }else {
                                    try {
                                        Intent save = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                        startActivityForResult(save, 42);
                                    }catch (Exception e) {
                                        if (!directoryDialog.isAdded()) {
                                            directoryDialog.show(getFragmentManager(), "Directory Chooser");
                                        }
                                    }
                                }
                            }
                        }else {
                            if (!directoryDialog.isAdded()) {
                                directoryDialog.show(getFragmentManager(), "Directory Chooser");
                            }
                        }

                    }else {
                        if (!directoryDialog.isAdded()) {
                            directoryDialog.show(getFragmentManager(), "Directory Chooser");
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar home arrow closes the screen, the same as back.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
