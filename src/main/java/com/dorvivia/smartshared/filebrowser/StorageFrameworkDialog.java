package com.dorvivia.smartshared.filebrowser;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.utils.AppPreferences;

/**
 * Explains that the SD card is written through the system folder picker, where the user picks the
 * card's root. Confirm hands over to the StorageCallback; "do not show again" turns the
 * SAFtutorial preference off.
 */
public class StorageFrameworkDialog extends DialogFragment {

    /**
     * Not saved with the fragment. After the system re-creates the dialog it is null, and confirm
     * then only dismisses.
     */
    private StorageCallback callback;
    private CheckBox dontShowAgain;

    public interface StorageCallback {
        void onConfirm();
    }

    /**
     * Setting sets the callback right after show(), so it is read only when confirm is tapped.
     */
    public void setCallback(StorageCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the two buttons call this, so closing the dialog with back or an outside tap does not
     * store the checkbox.
     */
    private void saveChoice() {
        if (dontShowAgain.isChecked()) {
            new AppPreferences(getActivity()).setSafTutorial(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must come before the window gets its content, which happens after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_storage_framework, container);
        dontShowAgain = v.findViewById(R.id.checkboxDontShow);
        Button cancel = v.findViewById(R.id.buttonCancel);
        Button confirm = v.findViewById(R.id.buttonConfirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveChoice();
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before onConfirm, so the preference is already off when the callback
                // runs.
                saveChoice();
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });

        return v;
    }
}
