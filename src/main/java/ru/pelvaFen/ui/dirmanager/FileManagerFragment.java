/*
 * Shows the contents of one directory as a vertical list. The list has an entry for the parent
 * directory when one exists, then the subdirectories, then the files, and each group is sorted by
 * name. onCreate reads currentDir from the arguments before onCreateView calls init to build the
 * list. Clicks from the adapter come back through onFolderClick and onFolderUp and are passed on
 * to the host activity if it implements OnFolderSelectListener, so the host does the navigation. A
 * folder name returned from a create dialog is made inside currentDir and then opened as if it had
 * been clicked.
 */
package ru.pelvaFen.ui.dirmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.pelvaFen.R;
import ru.pelvaFen.ui.helpers.ProgressDialogHelper;
import ru.pelvaFen.ui.widgets.CustomToast;

public class FileManagerFragment extends Fragment implements OnFolderSelectListener {
    private static final int REQUEST_CREATE_DIALOG_ID = 1;

    /**
     * Used for both the directory group and the file group, so each is ordered on its own before
     * the two are joined.
     */
    private static final Comparator<FileItem> ALPHABETICAL_ORDER = FileManagerFragment::compareByName;

    DirectoriesAdapter directoriesAdapter;
    RecyclerView recyclerView;
    String currentDir = null;
    String internalDir;
    String sdCardDir;
    OnFolderSelectListener onFolderClickListener;
    OnTxtFolderChangedListener onTxtFolderChangeListener;
    ProgressDialogHelper progressDialogHelper;
    /**
     * fileList is the list the adapter shows; dList and fList are scratch lists that init fills
     * and then copies into it.
     */
    private final ArrayList<FileItem> fileList = new ArrayList<>();
    private final ArrayList<FileItem> dList = new ArrayList<>();
    private final ArrayList<FileItem> fList = new ArrayList<>();

    /**
     * The bundle keys written here must match the ones onCreate reads back.
     */
    public static Fragment getInstance(String internalStorName, String sdCardName, String directory, boolean isAbilityCreate) {
        Bundle bundle = new Bundle();
        bundle.putString("internal", internalStorName);
        bundle.putString("sd_card", sdCardName);
        bundle.putString("directory", directory);
        bundle.putBoolean("is_create_folder", isAbilityCreate);
        Fragment rootFragment = new FileManagerFragment();
        rootFragment.setArguments(bundle);
        return rootFragment;
    }

    /**
     * Without the storage names, internalDir and sdCardDir are left null in onCreate.
     */
    public static Fragment getInstance(String directory, boolean isAbilityCreate) {
        Bundle bundle = new Bundle();
        bundle.putString("directory", directory);
        bundle.putBoolean("is_create_folder", isAbilityCreate);
        Fragment rootFragment = new FileManagerFragment();
        rootFragment.setArguments(bundle);
        return rootFragment;
    }

    /**
     * The lists are fields, so they are cleared first; otherwise a second call, such as one for a
     * recreated view, would show every entry twice.
     */
    private void init() {
        fileList.clear();
        fList.clear();
        dList.clear();

        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_pane_dark));

        FileItem fileUp = null;
        // An up entry is added only when the parent exists and is a directory; for "/"
        // getParentFile returns null, so the root has no up entry.
        if (currentDir != null) {
            File parent = new File(currentDir);

            if (parent.getParentFile() != null) {
                if (parent.getParentFile().isDirectory()) {
                    fileUp = new FileItem(parent.getParentFile(), FileItem.TYPE_UP);
                }
            }
        }
        if (currentDir != null) {
            final File parent = new File(currentDir);
            // listFiles returns null when the path is not a readable directory; then both groups
            // stay empty and only the up entry, if any, is shown.
            final File[] fileArr = parent.listFiles();
            if (fileArr != null && fileArr.length > 0) {
                for (final File file : fileArr) {
                    if (file.isDirectory()) {
                        dList.add(new FileItem(file, FileItem.TYPE_FILE));
                    } else {
                        fList.add(new FileItem(file, FileItem.TYPE_FILE));
                    }
                }
            }
        }

        Collections.sort(dList, ALPHABETICAL_ORDER);
        Collections.sort(fList, ALPHABETICAL_ORDER);

        if (fileUp != null) {
            fileList.add(fileUp);
        }

        // Joining the groups in this order puts the up entry first, then directories, then files.
        fileList.addAll(dList);
        fileList.addAll(fList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Each call makes a new adapter and registers this fragment as its click listener, so
        // clicks go through onFolderClick and onFolderUp below.
        directoriesAdapter = new DirectoriesAdapter(fileList, getActivity());
        directoriesAdapter.setOnFolderClickListener(this);
        recyclerView.setAdapter(directoriesAdapter);
    }

    /**
     * Names are compared without regard to case, and ties fall back to File.compareTo, which keeps
     * the order stable. For example, "/x/Music" and "/x/music" compare equal by name, so the path
     * comparison decides which comes first.
     */
    static int compareByName(FileItem lhs, FileItem rhs) {
        int nameCmp = String.CASE_INSENSITIVE_ORDER.compare(lhs.getFile().getName(), rhs.getFile().getName());
        return nameCmp == 0 ? lhs.getFile().compareTo(rhs.getFile()) : nameCmp;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 1 that carries a non-empty "folder" extra creates a
        // folder; any other result is ignored.
        if (requestCode == REQUEST_CREATE_DIALOG_ID) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                final String folderName = data.getStringExtra("folder");
                if (!TextUtils.isEmpty(folderName)) {
                    onCreateOnClick(new FileItem(new File(folderName), FileItem.TYPE_FILE));
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            onFolderClickListener = (OnFolderSelectListener) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            currentDir = getArguments().getString("directory");
            internalDir = getArguments().getString("internal");
            sdCardDir = getArguments().getString("sd_card");
        }

        progressDialogHelper = new ProgressDialogHelper();
    }

    /**
     * Only the last name component is used. For example, an item for "/a/b" creates "b" under
     * currentDir. mkdirs returns false when the folder already exists, so an existing name shows
     * the not-created toast and is not opened.
     */
    public void onCreateOnClick(FileItem fileItem) {
        if (!TextUtils.isEmpty(fileItem.getFile().getAbsolutePath())) {
            File dir = new File(currentDir, fileItem.getFile().getName());
            if (dir.mkdirs()) {
                CustomToast.makeText(getActivity(), getString(R.string.lbl_folder_was_created), Toast.LENGTH_SHORT).show();
                onFolderClick(new FileItem(dir, FileItem.TYPE_FILE));
            } else {
                CustomToast.makeText(getActivity(), getString(R.string.lbl_folder_not_created), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_manager, null);
        recyclerView = view.findViewById(R.id.recycler_view);

        init();
        return view;
    }

    @Override
    public void onFolderClick(FileItem fileItem) {
        // The list is scrolled back to the top before the click is forwarded, so the next
        // directory does not open at the old scroll offset.
        recyclerView.scrollToPosition(0);
        recyclerView.scrollTo(0, 0);
        recyclerView.scrollBy(0, 0);
        if (onFolderClickListener != null) {
            onFolderClickListener.onFolderClick(fileItem);
        }
    }

    @Override
    public void onFolderUp() {
        if (onFolderClickListener != null) {
            onFolderClickListener.onFolderUp();
        }
    }

    /**
     * If a text listener is set, it is told the shown directory each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (onTxtFolderChangeListener != null) {
            onTxtFolderChangeListener.onTxtFolderChanged(currentDir);
        }
    }
}
