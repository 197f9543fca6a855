package com.dorvivia.smartshared.qrcode;

/**
 * The text a QR scan gave.
 */
public class QrResult {

    /**
     * Null when the scan's answer carried no SCAN_RESULT text.
     */
    private final String contents;

    public QrResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
