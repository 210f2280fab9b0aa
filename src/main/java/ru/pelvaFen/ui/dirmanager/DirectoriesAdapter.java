/*
 * Lists FileItem rows for a folder chooser in a RecyclerView, using one view type and a
 * FileViewHolder for every row. Items of TYPE_FILE show a name with a folder or file icon; any
 * other type is the parent entry and is shown as "...". Clicks on folders and on the parent entry
 * go to the OnFolderSelectListener, while clicks on plain files only show a toast asking for a
 * folder. The list is held by reference, so its owner must notify the adapter after changing it.
 */
package ru.pelvaFen.ui.dirmanager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import ru.pelvaFen.R;
import ru.pelvaFen.ui.widgets.CustomToast;

public class DirectoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Localized storage labels, loaded once. A name that begins with one of them is shown as that
     * label alone.
     */
    private final String phoneMemory;
    private final String sdCardMemory;
    /**
     * Shared with the caller, not copied.
     */
    private final ArrayList<FileItem> fileList;
    private final Context context;
    private OnFolderSelectListener onFolderClickListener;

    public DirectoriesAdapter(ArrayList<FileItem> fileList, Context context) {
        this.fileList = fileList;
        this.context = context;
        phoneMemory = context.getString(R.string.phone_memory);
        sdCardMemory = context.getString(R.string.sd_card);
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    /**
     * Does nothing when no listener is set; the view argument is not used.
     */
    public void onDirectoryClick(FileItem fileItem, View v) {
        if (onFolderClickListener != null)
            onFolderClickListener.onFolderClick(fileItem);

    }

    /**
     * Files cannot be chosen, so clicking one only shows a toast.
     */
    public void onFileClick(View v) {
        CustomToast.makeText(context, context.getString(R.string.please_select_folder), Toast.LENGTH_SHORT).show();
    }

    public void onParentClick(final FileItem fileItem, View v) {
        if (onFolderClickListener != null)
            onFolderClickListener.onFolderClick(fileItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        fileViewHolder.mTextViewFileName.setTextColor(Color.WHITE);
        final FileItem fileItem = fileList.get(position);
        if (fileItem.getType() == FileItem.TYPE_FILE) {

            String path = fileItem.getFile().getName();
            // A name made of a label followed by more text shows just the label; the phone-memory
            // label is checked before the SD-card label.
            if (path.startsWith(phoneMemory)) {
                fileViewHolder.mTextViewFileName.setText(phoneMemory);
            } else if (path.startsWith(sdCardMemory)) {
                fileViewHolder.mTextViewFileName.setText(sdCardMemory);
            } else {
                // Wrapping the name in a File and taking getName keeps only the part after the
                // last separator; a plain name stays as it is.
                File file = new File(path);
                fileViewHolder.mTextViewFileName.setText(file.getName());
            }

            // The icon and the click action follow what is on disk at bind time, not the item
            // type.
            if (fileItem.getFile().isDirectory()) {
                fileViewHolder.mImageViewFolderOrFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_folder_white));
                fileViewHolder.folderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDirectoryClick(fileItem, v);
                    }
                });
            } else {
                fileViewHolder.mImageViewFolderOrFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file));
                fileViewHolder.folderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFileClick(v);
                    }
                });
            }

        } else {
            // Non-file entries are parent links, so they get a folder icon and the "..." label.
            fileViewHolder.mImageViewFolderOrFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_folder_white));
            fileViewHolder.folderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onParentClick(fileItem, v);
                }
            });

            fileViewHolder.mTextViewFileName.setText("...");
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_layout, parent, false);
        return new FileViewHolder(v);
    }

    public void setOnFolderClickListener(OnFolderSelectListener onFolderClickListener) {
        this.onFolderClickListener = onFolderClickListener;
    }

    /**
     * Holds the four views, looked up once for each inflated row.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextViewFileName;

        public ImageView mImageViewFolderOrFile;

        public LinearLayout folderLayout;

        public LinearLayout root;

        public FileViewHolder(View v) {
            super(v);
            mTextViewFileName = v.findViewById(R.id.txt_file_name);
            folderLayout = v.findViewById(R.id.folder_layout);
            root = v.findViewById(R.id.root);
            mImageViewFolderOrFile = v.findViewById(R.id.icon);
        }
    }

}
