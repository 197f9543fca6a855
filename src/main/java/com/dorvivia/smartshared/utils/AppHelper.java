/*
 * Collects small device and UI utilities: random numbers, time and size formatting, app-bar
 * positioning, keyboard hiding, store install prompts, connectivity and package checks, the
 * WebView user agent, and icon names chosen from a folder path. Screen metrics are read once in
 * the constructor, and only when the context is an Activity. Otherwise the screen size getters
 * return 0 and isNetworkConnected returns false.
 */
package com.dorvivia.smartshared.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import com.dorvivia.smartshared.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.apache.commons.lang3.Strings;

public class AppHelper {

    private final Context context;

    private final DisplayMetrics metrics;

    private Activity activity;

    public AppHelper(Context context) {
        this.context = context;
        // A non-Activity context is accepted; activity then stays null and metrics stay at zero.
        try {
            activity = (Activity) context;
        } catch (ClassCastException ignored) {
        }

        metrics = new DisplayMetrics();

        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        }
    }

    /**
     * Both bounds are inclusive, so min 1 and max 6 gives 1 to 6. max must be at least min, since
     * nextInt rejects a bound of zero or less.
     */
    public int randomInt(int min, int max) {
        Random random = new Random();
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Formats seconds as a UTC clock time so no zone offset is added, e.g. 3725 gives "01:02:05".
     * Hours wrap after a day, so 90000 gives "01:00:00".
     */
    public String formatTime(int sec) {

        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(sec * 1000L));
    }

    public String formatFileSize(long size) {
        String hrSize = "0 B";

        if (size > 0) {
            String[] units = {"B", "KB", "MB", "GB", "TB"};

            // Picks the power of 1024 to divide by. For 1536, log10(1536)/log10(1024) is about
            // 1.06, which truncates to 1, giving "1.5 KB" with at most one decimal.
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

            DecimalFormat format = new DecimalFormat("#,##0.#");

            hrSize = format.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];

        }

        return hrSize;
    }

    public void setAppBarOffset(CoordinatorLayout parent, AppBarLayout appBar) {
        // A quarter of the screen height, which is 0 when the context was not an Activity.
        int offset = getScreenHeight() * 1 / 4;
        AppBarLayout.Behavior behaviour = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        // Feeding the offset in as a vertical pre-scroll moves the app bar by that much, as if the
        // user had scrolled. The layout params must carry an AppBarLayout.Behavior for the cast
        // above to succeed.
        behaviour.onNestedPreScroll(parent, appBar, null, 0, offset, new int[]{0, 0});
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showInstallDialog(final String packageName, String appName) {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialogStyle);
        dialog.setMessage(context.getResources().getString(R.string.needinstall, appName));

        dialog.setPositiveButton(context.getResources().getString(R.string.install), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Tries the store app's market URI first and falls back to the web page when no
                // activity can handle it.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }

            }
        });

        dialog.setNeutralButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.create().show();

    }

    public boolean isNetworkConnected() {

        if (activity != null) {
            ConnectivityManager connMgr = (ConnectivityManager)
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // A network that is still connecting counts as connected; no active network gives
            // false.
            return (networkInfo != null && networkInfo.isConnectedOrConnecting());
        }

        return false;
    }

    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any installed package resolves; only NameNotFoundException maps to false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getUserAgent() {
        // This string is returned unchanged if the WebView lookup throws NullPointerException.
        String userAgent = "Mozilla/5.0 (Linux; Android 7.1.1; Nexus 5X Build/NMF26F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.91 Mobile Safari/537.36";

        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (NullPointerException e) {
        }

        return userAgent;
    }

    public String getFileTypeName(String folder) {
        String name;

        if (Strings.CS.contains(folder, "/audio/")) {
            name = "file_audio";
        } else if (Strings.CS.contains(folder, "/mp3/")) {
            name = "file_audio";
        } else if (Strings.CS.contains(folder, "/music/")) {
            name = "file_audio";
        } else if (Strings.CS.contains(folder, "/video/")) {
            name = "file_video";
        } else if (Strings.CS.contains(folder, "/mobile/")) {
            name = "file_sis_prc_nth";
        } else if (Strings.CS.contains(folder, "/game/")) {
            name = "file_exe";
        } else if (Strings.CS.contains(folder, "/android/")) {
            name = "file_apk";
        } else if (Strings.CS.contains(folder, "/photo/")) {
            name = "file_image";
        } else if (Strings.CS.contains(folder, "/office/")) {
            name = "file_rtf_microsoftword";
        } else if (Strings.CS.contains(folder, "/rar/")) {
            name = "file_archive";
        } else if (Strings.CS.contains(folder, "/zip/")) {
            name = "file_archive";
        } else if (Strings.CS.contains(folder, "/document/")) {
            name = "file_rtf_microsoftword";
        } else if (Strings.CS.contains(folder, "/folder/")) {
            name = "folder_public_shared";
        } else if (Strings.CS.contains(folder, "/all-images/")) {
            name = "file_image";
        } else if (Strings.CS.contains(folder, "/playlist/")) {
            name = "folder_public_shared";
        } else {
            name = "file_unknown";
        }
        return name;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }
}
