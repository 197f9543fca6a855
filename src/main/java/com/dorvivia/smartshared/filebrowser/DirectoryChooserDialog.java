/*
 * Lets the user browse the device's folders, starting at the external storage root, and pick one
 * as a target directory. openDirectory is the one method that changes currentDir: it rebuilds the
 * sorted subDirectories array and the dirNames list behind the adapter, updates the path label and
 * moves a FileObserver to the new folder so outside changes refresh the view. The up icon, the
 * back key, list taps and the new-folder dialog all navigate through it. The chosen path goes to a
 * DirectoryChooserListener only after a test write into the folder succeeds, and onPause and
 * onResume stop and restart the current observer.
 */
package com.dorvivia.smartshared.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.smartshared.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.Strings;

public class DirectoryChooserDialog extends DialogFragment {

    /**
     * Backed by dirNames, so openDirectory rewrites that list in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> adapter;
    private DirectoryChooserListener listener;
    /**
     * Folder currently shown; null until the first successful openDirectory.
     */
    private File currentDir;
    /**
     * Holds the same folders as dirNames in the same sorted order, so a list position is used
     * directly as an index into this array.
     */
    private File[] subDirectories;
    private ArrayList<String> dirNames;
    private TextView selectedInfo;
    private FileObserver observer;

    // Refreshes the listing when entries in the watched directory are created, deleted or moved
    private FileObserver createObserver(String path) {
        return new FileObserver(path, FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE) {

            @Override
            public void onEvent(int event, final String path) {
                // FileObserver delivers events on its own thread, so the refresh is posted to the
                // UI thread; once the fragment is detached getActivity returns null and the event
                // is dropped.
                Activity activity = DirectoryChooserDialog.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            refreshListing();
                        }
                    });
                }
            }

        };
    }

    private void refreshListing() {
        // Reopening currentDir rebuilds the list and also replaces the observer with a fresh one
        // for the same path.
        if (currentDir != null) {
            openDirectory(currentDir);
        }
    }

    private void showNewFolderDialog() {
        final EditText input = new EditText(getActivity());
        input.setHint(getResources().getString(R.string.dirchooser_newdir_hint));
        LinearLayout frame = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These side margins are in pixels, not dp.
        params.setMargins(50, 0, 50, 0);
        frame.addView(input, params);
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.dirchooser_newdir_title));
        // The message format receives currentDir, the folder the new one will be created in.
        builder.setMessage(getResources().getString(R.string.dirchooser_dialog_msg, currentDir));
        builder.setView(frame);
        builder.setPositiveButton(getResources().getString(R.string.dirchooser_create_dir), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                String newDir = input.getText().toString();
                File newDirDialog = new File(currentDir, newDir);
                if (!newDirDialog.exists()) {
                    // On success the chooser moves into the new folder; an existing name or a
                    // failed mkdir only shows a toast.
                    if (newDirDialog.mkdir()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.dirchooser_mkdir_success, newDir), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        openDirectory(newDirDialog);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.dirchooser_mkdir_failed, newDir), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.dirchooser_dir_exists, newDir), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        // The message view and buttons are looked up after show(), once the dialog's content has
        // been built.
        alertDialog.show();
        TextView msg = (TextView) alertDialog.findViewById(android.R.id.message);
        msg.setTypeface(null, Typeface.ITALIC);
        // Create starts disabled because the field is empty; the text watcher below enables it.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Forces the soft keyboard open while the name field has focus.
                if (b) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable str) {
                // Only names longer than three characters enable Create: "abc" keeps it disabled,
                // "abcd" enables it.
                if (str.length() > 3) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }

        });
    }

    private void openDirectory(File dirFile) {
        // A null or non-directory argument is ignored and leaves the current view unchanged.
        if (dirFile != null && dirFile.isDirectory()) {
            // listFiles returns null when the folder cannot be listed; that case shows the
            // not-allowed toast and keeps the previous folder.
            File[] children = dirFile.listFiles();
            if (children != null) {
                ArrayList<File> dirs = new ArrayList<>();
                for (File child : children) {
                    // Only subfolders are kept, and names starting with a dot are skipped as
                    // hidden.
                    if (child.isDirectory() && !Strings.CI.startsWith(child.getName(), ".")) {
                        dirs.add(child);
                    }
                }
                // Sized from the filtered list; the second loop fills this array and the names
                // list in step.
                subDirectories = new File[dirs.size()];
                dirNames.clear();
                int i = 0;
                for (File dir : dirs) {
                    if (dir.isDirectory() && !Strings.CI.startsWith(dir.getName(), ".")) {
                        subDirectories[i] = dir;
                        dirNames.add(dir.getName());
                        i++;
                    }
                }
                // Within one parent, sorting Files by path orders them as sorting their names
                // does, which keeps subDirectories[i] matching dirNames.get(i) for list taps.
                Arrays.sort(subDirectories);
                Collections.sort(dirNames);
                // currentDir changes only here, after the listing succeeded.
                currentDir = dirFile;
                selectedInfo.setText(dirFile.getAbsolutePath());
                adapter.notifyDataSetChanged();

                // A new observer is created for every directory opened, and the previous one is
                // stopped; the field holds only the latest one, which onPause and onResume start
                // and stop.
                if (observer != null) {
                    observer.stopWatching();
                }
                observer = createObserver(dirFile.getAbsolutePath());
                observer.startWatching();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.dirchooser_not_allow, dirFile.getName()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A listener set before attachment is replaced in onAttach when the host activity implements
     * the interface.
     */
    public void setListener(DirectoryChooserListener listener) {
        this.listener = listener;
    }

    // Checks writability by writing a test file into the directory
    public boolean isWritable(File dirFile) {
        // A null folder counts as not writable.
        if (dirFile != null) {
            File test;
            // True only if opening, writing and closing the test file all complete; any
            // IOException, such as for a read-only folder, gives false.
            try {
                String content = getResources().getString(R.string.generate_file, getResources().getString(R.string.app_name));
                // The test file has a fixed name, so repeated checks overwrite the same file.
                test = new File(dirFile, "SmuleDownloader_Test.txt");
                FileWriter writer = new FileWriter(test);
                writer.append(content);
                writer.flush();
                writer.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the interface leaves listener as it was, for
            // example one given through setListener.
            listener = (DirectoryChooserListener) activity;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before the dialog's content view is set, so the dialog has no title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.directory_chooser, container);
        final ImageView dirUp = v.findViewById(R.id.dirUp);
        selectedInfo = v.findViewById(R.id.dirSelectedInfo);
        ImageView newDir = v.findViewById(R.id.newDir);
        ListView directoryList = v.findViewById(R.id.directoryList);
        Button cancel = v.findViewById(R.id.buttonCancel);
        Button selected = v.findViewById(R.id.buttonSelected);

        // Created before the adapter, which reads this same list object that openDirectory later
        // fills.
        dirNames = new ArrayList<>();
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, dirNames);
        directoryList.setAdapter(adapter);

        dirUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the file system root getParentFile returns null and the tap does nothing.
                if (currentDir != null) {
                    File parent = currentDir.getParentFile();
                    if (parent != null) {
                        openDirectory(parent);
                    }
                }
            }
        });

        directoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View iv, int idx, long l) {
                // The tapped position indexes subDirectories; positions outside it are ignored.
                if (subDirectories != null && idx >= 0 && idx < subDirectories.length) {
                    openDirectory(subDirectories[idx]);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This handler does not dismiss the dialog itself; closing is up to the listener.
                listener.onCancel();
            }
        });

        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentDir != null) {
                    // The folder is passed on only if the test write succeeds; otherwise a toast
                    // names it.
                    if (isWritable(currentDir)) {
                        listener.onDirectorySelected(currentDir.getAbsolutePath());
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.dirchooser_not_writable, currentDir.getName()), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Reached when no folder was ever opened, for example when external storage
                    // could not be listed.
                    Toast.makeText(getActivity(), getResources().getString(R.string.dirchooser_not_writable, "Unknow Dir"), Toast.LENGTH_LONG).show();
                }
            }
        });

        newDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewFolderDialog();
            }
        });

        // The first listing starts at the external storage root.
        openDirectory(Environment.getExternalStorageDirectory());

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any detach, including one after a selection, is reported as a cancel.
        listener.onCancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the observer for the current folder is stopped; onResume starts it again.
        if (observer != null) {
            observer.stopWatching();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installed here because the dialog exists by this point in the lifecycle.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled on any non-down action, moving to the parent folder and
                // consuming the event; at the root the parent is null and returning false lets the
                // dialog handle back normally.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() != KeyEvent.ACTION_DOWN) {
                    if (currentDir != null) {
                        File parent = currentDir.getParentFile();
                        if (parent != null) {
                            openDirectory(parent);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        if (observer != null) {
            observer.startWatching();
        }
    }

    /**
     * Callbacks for the host: the absolute path of a chosen folder that passed the write test, or
     * a cancel from the button or on detach.
     */
    public interface DirectoryChooserListener {
        void onDirectorySelected(String path);
        void onCancel();
    }

}
