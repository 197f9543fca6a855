package com.dorvivia.smartshared.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.activity.Setting;
import com.dorvivia.smartshared.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.phone.Device;

/**
 * Covers the save-folder chooser opened from Setting: browsing, creating a folder, selecting, and
 * cancelling.
 */
public class DirectoryChooserDialogTest extends AppTest {

    private final File root = Environment.getExternalStorageDirectory();
    private Setting setting;
    private Dialog chooser;

    private void open() {
        setting = start(Setting.class, new Intent());
        tap(setting, R.id.buttonChange);
        // The chooser is found by its fragment tag.
        chooser = ((DialogFragment) setting.getFragmentManager().findFragmentByTag("Directory Chooser")).getDialog();
    }

    private String shown() {
        return ((TextView) chooser.findViewById(R.id.dirSelectedInfo)).getText().toString();
    }

    private List<String> listed() {
        ListView list = chooser.findViewById(R.id.directoryList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    private void openChild(String name) {
        ListView list = chooser.findViewById(R.id.directoryList);
        int index = listed().indexOf(name);
        // The index comes from the listed names. The clicked view is not needed, so null is
        // passed.
        list.performItemClick(null, index, index);
    }

    /** Opens the new-folder dialog and types the name. */
    private AlertDialog newFolder(String name) {
        chooser.findViewById(R.id.newDir).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        field(dialog).setText(name);
        return dialog;
    }

    private static EditText field(AlertDialog dialog) {
        // The name field is the first child of the dialog's view.
        return (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
    }

    private void create(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    @Test
    public void browsesMakesAFolderAndSelectsIt() throws Exception {
        new File(root, "Movies").mkdirs();
        new File(root, "Books/Drafts").mkdirs();
        new File(root, ".cache").mkdirs();
        new File(root, "readme.txt").createNewFile();
        open();

        assertEquals(root.getAbsolutePath(), shown());
        List<String> names = listed();
        assertTrue(names.contains("Books") && names.contains("Movies"));
        // Hidden folders and plain files are not listed.
        assertFalse(names.contains(".cache") || names.contains("readme.txt"));
        // Folders are listed in name order.
        assertTrue(names.indexOf("Books") < names.indexOf("Movies"));

        openChild("Movies");
        assertEquals(new File(root, "Movies").getAbsolutePath(), shown());
        chooser.findViewById(R.id.dirUp).performClick();
        assertEquals(root.getAbsolutePath(), shown());
        openChild("Books");
        assertEquals(List.of("Drafts"), listed());

        AlertDialog dialog = newFolder("Not");
        // Whether OK is enabled follows the typed name: disabled for "Not" and enabled for
        // "Drafts".
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        field(dialog).setText("Drafts");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        create(dialog);
        assertEquals("Drafts already exists.", toast());
        // An existing name leaves the chooser in the current folder.
        assertEquals(new File(root, "Books").getAbsolutePath(), shown());

        create(newFolder("Notes"));
        assertEquals("Folder Notes was created.", toast());
        File notes = new File(root, "Books/Notes");
        assertTrue(notes.isDirectory());
        // A newly created folder is entered at once.
        assertEquals(notes.getAbsolutePath(), shown());

        chooser.findViewById(R.id.buttonSelected).performClick();
        Device.settle();
        assertFalse(chooser.isShowing());
        assertEquals(notes.getAbsolutePath(), new AppPreferences(app).getSavePath());
        assertEquals(notes.getAbsolutePath(), ((TextView) setting.findViewById(R.id.pathsave)).getText().toString());
    }

    @Test
    public void refusesAFolderThatIsGoneAndCancelKeepsThePath() throws Exception {
        File gone = new File(root, "Gone");
        gone.mkdirs();
        String saved = new AppPreferences(app).getSavePath();
        open();
        openChild("Gone");
        // The folder is removed after it was opened. Selecting it is refused, and the chooser
        // stays open.
        gone.delete();
        Device.settle();
        chooser.findViewById(R.id.buttonSelected).performClick();
        assertEquals("Gone cannot be written to. Please choose another folder.", toast());
        assertTrue(chooser.isShowing());

        chooser.findViewById(R.id.buttonCancel).performClick();
        Device.settle();
        assertFalse(chooser.isShowing());
        // Cancel closes the chooser without changing the saved path.
        assertEquals(saved, new AppPreferences(app).getSavePath());
    }
}
