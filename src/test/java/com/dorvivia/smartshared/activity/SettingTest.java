package com.dorvivia.smartshared.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.StorageHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The settings screen: about text, thumbnail check boxes, and choosing the save folder through the
 * in-app chooser or the system tree picker.
 */
public class SettingTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFromMainAndChangesSettings() throws Exception {
        AppPreferences prefs = new AppPreferences(app);
        // Set before the screen starts so the check boxes must come up from stored values. Both
        // are then flipped.
        prefs.setHdThumb(false);
        prefs.setImageIcon(true);
        MainActivity main = launch();
        tap(main, R.id.openSetting);
        Setting setting = next(main);

        assertEquals("About Smart Shared", text(setting, R.id.aboutTitle));
        assertEquals("Package: com.dorvivia.smartshared", text(setting, R.id.packageName));
        assertEquals("Version: 1.0", text(setting, R.id.appVersion));
        assertEquals("Website: http://www.filetool.example", text(setting, R.id.appWebsite));
        assertTrue(text(setting, R.id.appDesc).startsWith("Smart Shared opens links"));
        assertEquals(prefs.getSavePath(), text(setting, R.id.pathsave));

        CheckBox hd = setting.findViewById(R.id.checkboxThumb);
        CheckBox icon = setting.findViewById(R.id.checkboxThumbIcon);
        assertFalse(hd.isChecked());
        assertTrue(icon.isChecked());
        hd.performClick();
        icon.performClick();
        // A click writes to preferences at once; there is no separate save step.
        assertTrue(prefs.isHdThumb());
        assertFalse(prefs.isImageIcon());

        // One volume: the change button opens the in-app chooser at the storage root (what it
        // saves is in DirectoryChooserDialogTest).
        tap(setting, R.id.buttonChange);
        // The tag must match the one the screen uses when it shows the chooser.
        DialogFragment chooser = (DialogFragment) setting.getFragmentManager().findFragmentByTag("Directory Chooser");
        assertTrue(chooser.getDialog().isShowing());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                ((TextView) chooser.getDialog().findViewById(R.id.dirSelectedInfo)).getText().toString());
    }

    /**
     * A tree URI from the external storage provider carrying read, write and persistable grants,
     * so the screen can persist access (checked further down).
     */
    private Intent tree(String documentId) {
        Uri uri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", documentId);
        return new Intent().setData(uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }

    @Test
    public void folderPickerResultForInternalSdCardAndUnknownTree() throws Exception {
        Setting setting = start(Setting.class, new Intent());
        String primary = new StorageHelper(setting).getExternalStoragePath();
        AppPreferences prefs = new AppPreferences(app);

        // "primary:" is the primary volume's root, so the save path is the storage path with no
        // suffix added.
        setting.onActivityResult(42, Activity.RESULT_OK, tree("primary:"));
        assertEquals(primary, text(setting, R.id.pathsave));
        setting.onActivityResult(42, Activity.RESULT_OK, tree("primary:Download"));
        // A folder inside the tree is appended to the volume path. The tree URI is stored as well,
        // and no copy step is needed on the primary volume.
        assertEquals(primary + "/Download", prefs.getSavePath());
        assertEquals(tree("primary:Download").getData().toString(), prefs.getTreeUri());
        assertFalse(prefs.isCopyFile());
        // A cancelled pick with null data must leave path and label as they were.
        setting.onActivityResult(42, Activity.RESULT_CANCELED, null);
        assertEquals(primary + "/Download", text(setting, R.id.pathsave));

        // No SD card on the device: refused, nothing changes.
        setting.onActivityResult(42, Activity.RESULT_OK, tree("1A2B-3C4D:Music"));
        assertEquals("Something went wrong: extSdCard Null", toast());
        assertEquals(primary + "/Download", prefs.getSavePath());

        // A phone with an SD card as second volume.
        File sd = temp.newFolder("sdcard");
        // The second directory is the app's own files folder on the card. The screen must strip
        // "Android/data/<package>/files" to get the card root, as the "/Music" path below shows.
        final File[] volumes = {new File(primary), new File(sd, "Android/data/" + app.getPackageName() + "/files")};
        // Swaps the private "storagePaths" field by reflection, so renaming that field breaks this
        // test.
        ReflectionHelpers.setField(setting, "storagePaths", new StorageHelper(new ContextWrapper(setting) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return volumes;
            }
        }));
        Intent music = tree("1A2B-3C4D:Music");
        setting.onActivityResult(42, Activity.RESULT_OK, music);
        assertEquals(sd.getPath() + "/Music", text(setting, R.id.pathsave));
        assertEquals(sd.getPath() + "/Music", prefs.getSavePath());
        // A save path on the card switches copy-file on, and the card tree's grant is persisted.
        assertTrue(prefs.isCopyFile());
        assertEquals(music.getData(), app.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // Another provider's tree: reported and the picker asked again.
        Uri other = DocumentsContract.buildTreeDocumentUri("com.android.providers.downloads.documents", "downloads");
        setting.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(other));
        // The message text, "Unknow" included, is compared verbatim.
        assertTrue(toast().startsWith("Something went wrong: Unknow result content://com.android.providers.downloads"));
        ShadowActivity.IntentForResult again = shadowOf(setting).getNextStartedActivityForResult();
        // The picker is started again with the same request code, and the save path is left alone.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, again.intent.getAction());
        assertEquals(42, again.requestCode);
        assertEquals(sd.getPath() + "/Music", prefs.getSavePath());
    }
}
