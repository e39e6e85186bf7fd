/*
 * Browses folders starting at shared external storage, lists the non-hidden subfolders of the
 * folder shown, and can create a new subfolder there. On save it passes the edited file name and
 * the absolute folder path to the callback. showFolder is the only place that sets currentFolder,
 * the path label and the list. The up, create and save handlers all read currentFolder, so
 * onCreateView calls showFolder before returning the view.
 */
package com.valdatra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valdatra.R;
import com.valdatra.interfaces.CustomInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick (or create) a folder on the device storage and edit the file name, then hands
 * both back through {@link CustomInterface#getFileFolderNameMethod}. The folder path has no
 * trailing separator; the caller writes path + File.separator + file name.
 */
public class CreateFolderSelectionDialog extends BottomSheetDialogFragment {

    /**
     * Set by newInstance or in onAttach, and it may stay null; when it is null, save only
     * dismisses the sheet.
     */
    private CustomInterface callback;
    private String fileName;
    /**
     * The folder shown; the up, create and save buttons all act on it.
     */
    private File currentFolder;
    /**
     * Kept in step with folderAdapter: entry i here is the folder whose name is row i of the list,
     * which the item click relies on.
     */
    private final List<File> subFolders = new ArrayList<>();
    private ArrayAdapter<String> folderAdapter;
    private TextView currentPath;

    /**
     * The file name goes into the arguments, which onCreateView reads back; the callback is set
     * directly on the field.
     */
    public static CreateFolderSelectionDialog newInstance(Context host, CustomInterface callback, String fileName) {
        CreateFolderSelectionDialog dialog = new CreateFolderSelectionDialog();
        dialog.callback = callback;
        Bundle args = new Bundle();
        args.putString("file_name", fileName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // After a recreation the callback field is gone; the host activity is the callback.
        if (callback == null && context instanceof CustomInterface) {
            callback = (CustomInterface) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_create_folder_selection, container, false);
        // A missing arguments bundle or key gives an empty name; save falls back to this value
        // when the field is cleared.
        fileName = getArguments() == null ? "" : getArguments().getString("file_name", "");
        final EditText fileNameText = view.findViewById(R.id.folder_file_name);
        fileNameText.setText(fileName);
        currentPath = view.findViewById(R.id.folder_current_path);
        ListView folderList = view.findViewById(R.id.folder_list);
        final EditText newFolderName = view.findViewById(R.id.folder_new_name);

        // Starts empty; showFolder fills it.
        folderAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes subFolders because showFolder adds the names to the adapter in
                // the same order.
                showFolder(subFolders.get(position));
            }
        });

        ((Button) view.findViewById(R.id.folder_up)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getParentFile is null at the file system root, and an unreadable parent is
                // skipped, so the user is not moved to a folder whose contents cannot be listed.
                File parent = currentFolder.getParentFile();
                if (parent != null && parent.canRead()) {
                    showFolder(parent);
                }
            }
        });

        ((Button) view.findViewById(R.id.folder_create)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = newFolderName.getText().toString().trim();
                // A separator would make new File(currentFolder, name) point into nested folders,
                // so a name such as "a/b" is refused along with an empty one.
                if (name.isEmpty() || name.contains(File.separator)) {
                    Toast.makeText(getContext(), "Enter a folder name", Toast.LENGTH_SHORT).show();
                    return;
                }
                File folder = new File(currentFolder, name);
                // An existing folder of that name counts as success and is opened rather than
                // reported as an error.
                if (folder.isDirectory() || folder.mkdirs()) {
                    newFolderName.setText("");
                    showFolder(folder);
                } else {
                    Toast.makeText(getContext(), "Unable to create folder", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((Button) view.findViewById(R.id.folder_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = fileNameText.getText().toString().trim();
                // A cleared field falls back to the name first passed in.
                if (name.isEmpty()) {
                    name = fileName;
                }
                // Checked before dismissing, so the sheet stays open and the user can pick another
                // folder.
                if (!currentFolder.canWrite()) {
                    Toast.makeText(getContext(), "This folder is not writable", Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                if (callback != null) {
                    // Passes the absolute path, which File gives without a trailing separator.
                    callback.getFileFolderNameMethod(name, currentFolder.getAbsolutePath());
                }
            }
        });

        // Shared storage is the first choice; when it is missing or not writable, the app's
        // external files folder is used, and the internal files folder if that is null too.
        File start = Environment.getExternalStorageDirectory();
        if (!start.isDirectory() || !start.canWrite()) {
            start = requireContext().getExternalFilesDir(null);
        }
        if (start == null) {
            start = requireContext().getFilesDir();
        }
        showFolder(start);
        return view;
    }

    /**
     * Makes folder the current one and rebuilds both subFolders and the adapter from its contents.
     */
    private void showFolder(File folder) {
        currentFolder = folder;
        currentPath.setText(folder.getAbsolutePath());
        subFolders.clear();
        // listFiles returns null for an unreadable folder or on an I/O error, which leaves the
        // list empty.
        File[] children = folder.listFiles();
        if (children != null) {
            // File sorts by comparing paths, so within one folder the rows come out in name order.
            Arrays.sort(children);
            for (File child : children) {
                // Plain files and hidden folders (names starting with a dot) are left out.
                if (child.isDirectory() && !child.isHidden()) {
                    subFolders.add(child);
                }
            }
        }
        // Cleared and refilled from subFolders so the list rows stay aligned with it.
        folderAdapter.clear();
        for (File child : subFolders) {
            folderAdapter.add(child.getName());
        }
        folderAdapter.notifyDataSetChanged();
    }
}
