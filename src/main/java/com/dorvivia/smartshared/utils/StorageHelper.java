/*
 * Finds the root paths of the device's storage volumes and writes a small text file to the
 * secondary one. Each volume's root is taken from the app's own per-volume files directory by
 * removing the app-specific suffix. Index 0 of that directory list gives the primary volume and
 * index 1 gives the secondary. writeInfoFile depends on the secondary lookup and does nothing when
 * no such volume is found.
 */
package com.dorvivia.smartshared.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.dorvivia.smartshared.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class StorageHelper {

    private final Context context;

    public StorageHelper(final Context context) {
        super();
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getExternalStoragePath() {
        String path = null;
        final File[] files = context.getExternalFilesDirs(null);
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                final File file = files[i];
                File fl;
                if (file != null) {
                    String sExternalStoragePath = file.toString().replace("/Android/data/" + context.getApplicationContext().getPackageName() + "/files", "");
                    fl = new File(sExternalStoragePath);
                    if (fl.exists() && fl.isDirectory() && fl.canRead()) {
                        if (i == 0) {
                            path = sExternalStoragePath;
                        }
                    }
                }
            }
        }
        return path;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getSecondaryStoragePath() {
        String path = null;
        final String env = System.getenv("SECONDARY_STORAGE");
        if (env != null) {
            File fl = new File(env);
            if (fl != null && fl.exists() && fl.isDirectory() && fl.canRead()) {
                return env;
            }
        }

        final File[] files = context.getExternalFilesDirs(null);
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                final File file = files[i];
                File fl;
                if (file != null) {
                    String sExternalStoragePath = file.toString().replace("/Android/data/" + context.getApplicationContext().getPackageName() + "/files", "");
                    fl = new File(sExternalStoragePath);
                    if (fl.exists() && fl.isDirectory() && fl.canRead()) {
                        if (i == 1) {
                            path = sExternalStoragePath;
                        }
                    }
                }
            }
        }
        return path;
    }

    /**
     * Returns false when there is no secondary volume or writing throws IOException. The content
     * is a formatted string resource containing the app name, written to a fixed file name at the
     * volume root.
     */
    public boolean writeInfoFile() {
        boolean result = false;
        final String sExternalStoragePath = getSecondaryStoragePath();
        if (sExternalStoragePath != null) {
            try {
                final String filecontent = context.getResources().getString(R.string.generate_file, context.getResources().getString(R.string.app_name));
                final File root = new File(sExternalStoragePath);
                final File gpxfile = new File(root, "2131296319.txt");
                // try-with-resources closes the writer even when append or flush throws.
                try (FileWriter writer = new FileWriter(gpxfile)) {
                    writer.append(filecontent);
                    writer.flush();
                }
                result = true;
            } catch (final IOException e) {
                //ignore
            }
        }
        return result;
    }

}
