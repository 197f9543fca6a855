package com.dorvivia.smartshared.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.EditText;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.qrcode.QrCodeHelper;

import org.junit.Test;

import standin.phone.Device;

/**
 * The open-link screen: typed, clipboard and QR-scanned links, and which screen each link starts.
 */
public class TransloadTest extends AppTest {
    private static final String SITE = "https://www.4shared.com/";

    private Transload open() throws Exception {
        MainActivity main = launch();
        tap(main, R.id.openLink);
        return next(main);
    }

    /** Types the link, taps Open and returns the screen asked for, or null. */
    private Intent enter(Transload transload, String link) {
        ((EditText) transload.findViewById(R.id.editTextTransload)).setText(link);
        // Open is only enabled while the field has text (see the disabled state on entry and after
        // clearing).
        assertTrue(transload.findViewById(R.id.buttonTransload).isEnabled());
        tap(transload, R.id.buttonTransload);
        // Null when the link was refused and nothing was started.
        return shadowOf(transload).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen, String key, String id) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra(key));
    }

    @Test
    public void folderUserAndFileLinksOpenTheirScreens() throws Exception {
        Transload transload = open();
        assertFalse(transload.findViewById(R.id.buttonTransload).isEnabled());
        assertOpens(enter(transload, SITE + "folder/" + id("alice/Music") + "/Music"), ViewFolder.class, "parentId", id("alice/Music"));
        // Plain http and a host without "www" are accepted as well.
        assertOpens(enter(transload, "http://4shared.com/u/" + userId("alice") + "/alice"), ViewUsers.class, "ownerId", userId("alice"));
        assertOpens(enter(transload, SITE + "mp3/" + id("alice/Music/song.mp3") + "/song.mp3"), ViewFiles.class, "fileid", id("alice/Music/song.mp3"));
    }

    @Test
    public void otherSiteNoIdAndEmptyFieldAreRefused() throws Exception {
        Transload transload = open();
        // The site name appears only in the query string. The link is refused, so the host itself
        // is what gets checked, not a substring.
        String other = "https://example.com/?from=4shared.com/file/1";
        assertNull(enter(transload, other));
        assertEquals(transload.getString(R.string.validurl_urlnotshared, other), toast());
        // A site link without an id is refused as not direct, and the same goes for a search path.
        assertNull(enter(transload, SITE + "folder"));
        assertEquals(transload.getString(R.string.validurl_urlnotdirect, SITE + "folder"), toast());
        assertNull(enter(transload, SITE + "q/song"));
        assertEquals(transload.getString(R.string.validurl_urlnotdirect, SITE + "q/song"), toast());

        tap(transload, R.id.clearText);
        assertEquals("", ((EditText) transload.findViewById(R.id.editTextTransload)).getText().toString());
        assertFalse(transload.findViewById(R.id.buttonTransload).isEnabled());
    }

    @Test
    public void clipboardLinkIsPrefilled() throws Exception {
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        String link = SITE + "folder/" + id("alice/Videos") + "/Videos";
        // Only a link to the site is copied from the clipboard into the field. Another site's link
        // leaves it empty.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        Transload transload = open();
        assertEquals(link, ((EditText) transload.findViewById(R.id.editTextTransload)).getText().toString());
        assertTrue(transload.findViewById(R.id.buttonTransload).isEnabled());

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "https://example.com/folder/1"));
        transload = open();
        assertEquals("", ((EditText) transload.findViewById(R.id.editTextTransload)).getText().toString());
    }

    @Test
    public void scannedQrCodeIsOpened() throws Exception {
        Transload transload = open();
        tap(transload, R.id.buttonQr);
        Intent scan = shadowOf(transload).getNextStartedActivity();
        assertEquals(QrCodeHelper.SCAN_ACTION, scan.getAction());

        // A cancelled scan starts nothing.
        shadowOf(transload).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(transload).getNextStartedActivity());

        String link = SITE + "file/" + id("alice/notes.txt") + "/notes.txt";
        // The result arrives in the "SCAN_RESULT" extra. It is put in the field and opened without
        // a tap on Open.
        shadowOf(transload).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", link));
        Device.settle();
        assertEquals(link, ((EditText) transload.findViewById(R.id.editTextTransload)).getText().toString());
        assertOpens(shadowOf(transload).getNextStartedActivity(), ViewFiles.class, "fileid", id("alice/notes.txt"));

        // A scanned code is not checked for the site first; an empty one is refused.
        shadowOf(transload).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ""));
        assertNull(shadowOf(transload).getNextStartedActivity());
        assertEquals(transload.getString(R.string.validurl_urlempty), toast());
    }
}
