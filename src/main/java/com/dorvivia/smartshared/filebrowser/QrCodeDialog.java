package com.dorvivia.smartshared.filebrowser;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvivia.smartshared.R;

/**
 * Shows the QR code image of a file. The bitmap is kept in a field, so a dialog re-created by the
 * system shows an empty image.
 */
public class QrCodeDialog extends DialogFragment {

    private Bitmap bitmap;

    /**
     * Must be called before the dialog's view is created, because onCreateView reads the field
     * only once.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature only works before the window has content, and the window gets its content
        // after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_qrcode, container);
        ImageView qrImage = v.findViewById(R.id.qrImage);
        Button close = v.findViewById(R.id.buttonClose);

        // Null when setBitmap was not called or the dialog was re-created; the layout's own image
        // then stays.
        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }
}
