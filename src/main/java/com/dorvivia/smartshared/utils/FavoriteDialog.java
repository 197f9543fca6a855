/*
 * Shows a yes/close dialog that saves one favorite entry, keyed by URL and username, into the
 * favorite database and reports the outcome in a toast. The caller first stores the entry's fields
 * with setFavoriteData, then calls showAddDialog. On yes, an existing entry is updated; otherwise
 * a new one is added.
 */
package com.dorvivia.smartshared.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.database.FavoriteDatabase;

@SuppressWarnings("WeakerAccess")
public class FavoriteDialog {
    private final Context context;
    private final Activity activity;
    private final Resources resources;
    private final FavoriteDatabase favoriteStore;
    private final android.support.v7.app.AlertDialog.Builder dialogBuilder;

    private String title, url, username, category, icon, note;

    /**
     * The context must be an Activity, because it is cast to one here and a different context type
     * throws ClassCastException.
     */
    public FavoriteDialog(final Context context) {
        super();
        this.context = context;
        activity = (Activity) context;
        resources = context.getResources();
        favoriteStore = new FavoriteDatabase(context);
        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialogStyle);
    }

    /**
     * Must be called before showAddDialog or updateFavorite, because those read these fields and
     * would otherwise pass nulls to the database.
     */
    public void setFavoriteData(final String url, final String username, final String title, final String category, final String icon, final String note) {
        this.url = url;
        this.username = username;
        this.title = title;
        this.category = category;
        this.icon = icon;
        this.note = note;
    }

    /**
     * Returns true whenever an entry with this URL and username already exists, even when the
     * update itself failed; that failure only produces an error toast. Returns false when no entry
     * exists, which tells the caller to add one.
     */
    public boolean updateFavorite() {
        if (favoriteStore.isFavorite(url, username)) {
            if (!favoriteStore.updateFavorite(url, username, title, category, icon, note)) {
                Toast.makeText(context, resources.getString(R.string.favorite_updateerror, title, favoriteStore.getLastError()), Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return false;
    }

    /**
     * The dialog message embeds the title. The same builder is reused, so each call overwrites the
     * earlier message and buttons.
     */
    public void showAddDialog() {
        dialogBuilder.setMessage(resources.getString(R.string.favorite_notifadd, title));
        dialogBuilder.setPositiveButton(resources.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        // If an existing entry was updated, the already-saved toast is shown.
                        // Otherwise addFavorite runs, and its result picks the success or error
                        // toast; the error toast includes the store's last error.
                        if (!updateFavorite()) {
                            if (favoriteStore.addFavorite(url, username, title, category, icon, note)) {
                                Toast.makeText(context, resources.getString(R.string.favorite_addsuccess, title), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, resources.getString(R.string.favorite_adderror, title, favoriteStore.getLastError()), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, resources.getString(R.string.favorite_ready, title), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        dialogBuilder.setNeutralButton(resources.getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        final android.support.v7.app.AlertDialog dialog = dialogBuilder.create();
        // Showing a dialog over a finishing activity would fail, so the dialog is skipped in that
        // case.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

}
