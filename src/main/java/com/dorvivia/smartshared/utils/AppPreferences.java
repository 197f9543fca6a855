package com.dorvivia.smartshared.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * AppPreferences
 * This class provide the settings or preferences that the application need to
 * manage its state and behavior.
 *
 */
public class AppPreferences {

    private final SharedPreferences preferences; // Preferences object
    private final SharedPreferences.Editor editor; // Preferences editor
    private final Context context;

    /**
     * Opens the preferences and writes defaults for missing entries.
     * @param context  application context
     */
    public AppPreferences(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE; the editor is taken once and reused by every put and
        // save call.
        preferences = context.getSharedPreferences("configure", 0);
        editor = context.getSharedPreferences("configure", 0).edit();

        // Initialize default values for preferences that are not set yet
        // ------------------------------------------------------------------
        if (!preferences.contains("admobtime")) {
            putLong("admobtime", System.currentTimeMillis());
            save();
        }
        if (!preferences.contains("copyFile")) {
            putBoolean("copyFile", false);
            save();
        }
        if (!preferences.contains("treeUri")) {
            putString("treeUri", "");
            save();
        }
        if (!preferences.contains("savePath")) {
            // The Downloads folder is created if needed so the default save path points at an
            // existing directory; a failed mkdir is not checked.
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!directory.exists()) {
                //noinspection ResultOfMethodCallIgnored
                directory.mkdir();
            }
            putString("savePath", directory.getAbsolutePath());
            save();
        }
        if (!preferences.contains("SAFtutorial")) {
            putBoolean("SAFtutorial", true);
            save();
        }
        // Only "oauth_token" is tested, so both token keys are seeded together to keep them in
        // step.
        if (!preferences.contains("oauth_token")) {
            putString("oauth_token", "");
            putString("oauth_token_secret", "");
            save();
        }
        // "rateshow" is seeded only alongside "ratetime"; a missing "rateshow" alone is covered by
        // the true default in isRateShow.
        if (!preferences.contains("ratetime")) {
            putLong("ratetime", System.currentTimeMillis());
            putBoolean("rateshow", true);
            save();
        }
        if (!preferences.contains("hdthumb")) {
            putBoolean("hdthumb", false);
            save();
        }
        if (!preferences.contains("imageicon")) {
            putBoolean("imageicon", true);
            save();
        }
    }

    /**
     * apply() commits in the background without a result; put* calls stay pending until this runs.
     */
    public void save() {
        editor.apply();
    }

    public void setCopyFile(Boolean value) {
        putBoolean("copyFile", value);
        save();
    }

    public void setTreeUri(String value) {
        putString("treeUri", value);
        save();
    }

    public void putBoolean(String key,Boolean value){
        editor.putBoolean(key,value);
    }

    public void putLong(String key,Long value){
        editor.putLong(key,value);
    }

    public void putString(String key,String value){
        editor.putString(key,value);
    }

    public String getOauthToken() {
        // Returns the empty string set by the constructor until tokens are stored, not null.
        return preferences.getString("oauth_token", null);
    }

    public void setSafTutorial(Boolean value) {
        putBoolean("SAFtutorial", value);
        save();
    }

    public void setSavePath(String value) {
        putString("savePath", value);
        save();
    }

    /**
     * Stores the OAuth tokens.
     * @param oauth_token  given OAuth Token
     * @param oauth_token_secret  OAuth Token secret
     */
    public void setOauthTokens(String oauth_token, String oauth_token_secret) {
        putString("oauth_token", oauth_token);
        putString("oauth_token_secret", oauth_token_secret);
        save();
    }

    public String getOauthTokenSecret() {
        return preferences.getString("oauth_token_secret", null);
    }

    /**
     * Sets the "rateshow" flag.
     * @param show new value of the flag
     */
    public void setRateShow(Boolean show) {
        if (preferences != null) {
            putBoolean("rateshow", show);
            save();
        }
    }

    /**
     * @return the stored admob time in milliseconds, or the current time if none is stored
     */
    public Long getAdmobTime() {
        Long currentTime = System.currentTimeMillis();
        return preferences.getLong("admobtime", currentTime);
    }
    
    public void setHdThumb(Boolean value) {
        putBoolean("hdthumb", value);
        save();
    }

    /**
     * Sets the admob time to the current time.
     */
    public void resetAdmobTime() {
        putLong("admobtime", System.currentTimeMillis());
        save();
    }

    public void setImageIcon(Boolean value) {
        putBoolean("imageicon", value);
        save();
    }

    /**
     * @return the "copyFile" flag
     */
    public boolean isCopyFile() {
        return preferences.getBoolean("copyFile", false);
    }

    public String getTreeUri() {
        return preferences.getString("treeUri", null);
    }
    
    public String getSavePath() {
        // The fallback is only used if "savePath" is missing, which the constructor prevents.
        String save_path= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        return preferences.getString("savePath", save_path);
    }

    public boolean isSafTutorial() {
        return preferences.getBoolean("SAFtutorial", true);
    }

    /**
     * Get the stored rate time
     * @return stored rate time in milliseconds, or the current time if none is stored
     */
    public Long getRateTime() {
        Long currentTime = System.currentTimeMillis();
        return preferences != null ? preferences.getLong("ratetime", currentTime) : currentTime;
    }

    /**
     * Reset the stored rate time to the current time
     */
    public void resetRateTime() {
        if (preferences != null) {
            putLong("ratetime", System.currentTimeMillis());
            save();
        }
    }

    /**
     * @return the "rateshow" flag, true by default
     */
    public Boolean isRateShow() {
        return preferences != null ? preferences.getBoolean("rateshow", true) : true;
    }

    public boolean isHdThumb() {
        // The default here is true while the constructor seeds false, so the constructor's value
        // is what is normally read.
        return preferences.getBoolean("hdthumb", true);
    }

    public boolean isImageIcon() {
        return preferences.getBoolean("imageicon", true);
    }

}
