package com.dorvivia.smartshared.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.dorvivia.smartshared.R;

import java.util.Collection;
import java.util.Collections;

/**
 * Scans a QR code through the scanner app's scan intent and reads the text it answers with.
 */
public class QrCodeHelper {

    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");
    /**
     * parseActivityResult compares against this to pick the scan's answer out of the activity's
     * results, so it must differ from the activity's other request codes.
     */
    public static final int REQUEST_CODE = 0x5CA1;

    private final Activity activity;

    public QrCodeHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks the scanner app for a scan of the given formats; the answer comes back to the
     * activity's onActivityResult. Without a scanner app the user is told so.
     */
    public void initiateScan(Collection<String> formats) {
        Intent intent = new Intent(SCAN_ACTION);
        // Formats travel as one comma-joined string; for example, QR_CODE_TYPES gives "QR_CODE".
        intent.putExtra("SCAN_FORMATS", String.join(",", formats));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.mainactivity_qrnotwork), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null for another request's result and for a cancelled scan.
     */
    public static QrResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        // The contents are null when the answer has no SCAN_RESULT extra.
        return new QrResult(intent.getStringExtra("SCAN_RESULT"));
    }
}
