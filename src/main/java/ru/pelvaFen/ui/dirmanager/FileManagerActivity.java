/*
 * Lets the user browse storage and return a writable directory path to the caller as
 * RESULT_SELECTED_DIR with RESULT_OK. It starts at INIT_DIRECTORY or at the primary external
 * storage, asks for storage permissions, and then init adds a FileManagerFragment for that path.
 * Each folder click from the list replaces the fragment, retitles the toolbar, and enables the
 * create-folder label only for writable folders. Removable-storage paths instead open the system
 * document picker, after a one-time hint dialog, and the picked URI string is returned as the
 * result. mCurrentPath is the shared state that the done action, navigate-up and the result all
 * read.
 */
package ru.pelvaFen.ui.dirmanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import java.io.File;

import ru.pelvaFen.R;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.ui.dialogs.HintSDCardDialogFragment;
import ru.pelvaFen.ui.utils.StorageUtil;
import ru.pelvaFen.ui.widgets.CustomToast;
import ru.pelvaFen.utils.PermissionUtils;

public class FileManagerActivity extends AppCompatActivity implements OnFolderSelectListener, HintSDCardDialogFragment.IHintSDCardDialog {

    private static final String TAG = "FileManagerActivity";
    public static final String RESULT_SELECTED_DIR = "selected_dir";
    public static final String INIT_DIRECTORY = "init_directory";
    /**
     * The key's text is used unchanged. onCreate sets the flag to true and passes it to each
     * fragment.
     */
    public static final String IS_ABILITY_CREATE_FOLDER = "mIsAbilityCreateFolder";
    String internalStorageRoot;
    String externalStorageRoot;
    /**
     * The current folder path; after a picker result it holds a URI string instead.
     */
    String mCurrentPath;
    private boolean mIsAbilityCreateFolder;
    Toolbar mToolbar;
    LinearLayout mContainer;
    TextView mLblCreateFolderTv;
    RelativeLayout mBtnCreateNewFolder;
    CoordinatorLayout mCoordinatorLayout;
    AppBarLayout mAppBarLayout;

    ImageView mSdCardIcon;

    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int READ_REQUEST_CODE = 42;
    
    /**
     * Before Android M, permissions are granted at install, so init runs at once.
     */
    private void checkOrGetPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // A request is made when read or write is missing. If both are granted, init runs at
            // once.
            if ((checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // REQUEST_STORAGE is what onRequestPermissionsResult checks.
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionUtils.REQUEST_STORAGE);
            } else {
                init();
            }
        } else {
            init();
        }
    }

    /**
     * Receives the picker's URI after onActivityResult has taken read and write permission on it.
     */
    private void handleContent(Uri uri) {
        DocumentFile externalDir = DocumentFile.fromTreeUri(this, uri);
        // The tree URI string (without a tree, before Lollipop, the picked URI) becomes the result,
        // and the activity finishes before the segment walk below.
        mCurrentPath = (externalDir != null ? externalDir.getUri() : uri).toString();
        setResultAndFinish();
        String folderUrl = uri.getPath();
        String[] result = folderUrl.split("\\/");
        for (int i = 3; i < result.length; i++) if (externalDir != null) externalDir = externalDir.findFile(result[i]);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.file_manager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onFolderClick(FileItem fileItem) {

        // Paths on removable storage, or under "/Removable", are not browsed as files here and go
        // to the picker instead.
        if (!StorageUtil.isRemovable(fileItem.getFile().getAbsolutePath()) && !fileItem.getFile().getAbsolutePath().startsWith("/Removable")) {
            // Makes the app bar's behaviour consume a pre-scroll of -1000 pixels, which expands a
            // toolbar that was scrolled away. This assumes the bar's layout params carry an
            // AppBarLayout.Behavior.
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior();
            int[] consumed = new int[2];
            behavior.onNestedPreScroll(mCoordinatorLayout, mAppBarLayout, null, 0, -1000, consumed);
            mCurrentPath = fileItem.getFile().getAbsolutePath();
            updateTitle(mCurrentPath);
            // Folder creation is offered only where the process can write.
            if (new File(mCurrentPath).canWrite())
                mLblCreateFolderTv.setEnabled(true);
            else
                mLblCreateFolderTv.setEnabled(false);
            Fragment fileManagerFragment = FileManagerFragment.getInstance(fileItem.getFile().getAbsolutePath(), mIsAbilityCreateFolder);
            // Allowing state loss lets a click that arrives after the state is saved still switch
            // folders, though that change is not saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fileManagerFragment).commitAllowingStateLoss();
        } else {
            // The hint is shown once, and its button comes back through onHintSdCardDialogClick.
            // On later taps the picker opens directly.
            if (!SettingsPref.isShowedSuggestion(this)) {
                HintSDCardDialogFragment dialog = new HintSDCardDialogFragment();
                dialog.show(getSupportFragmentManager(), "");
                SettingsPref.setShowedSuggestion(this, true);
            } else openActionOpenDocument();
        }

    }

    @Override
    public void onFolderUp() {
    }

    @Override
    public void onHintSdCardDialogClick() {
        openActionOpenDocument();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // The done action returns the current folder only if it is writable; otherwise a toast
            // asks for another folder.
            if (!new File(mCurrentPath).canWrite()) {
                CustomToast.makeText(this, getString(R.string.lbl_no_permission_choose_another), Toast.LENGTH_SHORT).show();
            } else {
                setResultAndFinish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result decides whether init runs, and that is the write permission as
        // ordered in the request. A denial leaves the container empty.
        if (requestCode == PermissionUtils.REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) init();
        }
    }

    private void init() {
        // With no mounted external storage nothing is added, which leaves an empty list.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) return;

        // Both roots come from the primary external storage directory and are passed to the
        // fragment along with the start path.
        internalStorageRoot = Environment.getExternalStorageDirectory().toString();
        externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        updateTitle(mCurrentPath);

        Fragment fragment = FileManagerFragment.getInstance(internalStorageRoot, externalStorageRoot, mCurrentPath, mIsAbilityCreateFolder);

        // The first fragment is added; onFolderClick later replaces it for each new folder.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void openActionOpenDocument() {
        Intent intent;
        // Lollipop and later pick a whole directory tree, while older versions fall back to
        // picking content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        try {
            startActivityForResult(intent, READ_REQUEST_CODE);
        } catch (ActivityNotFoundException anf) {
        }
    }

    /**
     * Also called from handleContent, where mCurrentPath already holds the picked URI string.
     */
    private void setResultAndFinish() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(RESULT_SELECTED_DIR, mCurrentPath);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void updateTitle(String title) {
        // A doubled root "//" is shown as "/", and an empty title leaves the toolbar title as it
        // was.
        if (title.equals("//")) title = "/";

        if (!TextUtils.isEmpty(title)) getSupportActionBar().setTitle(title);

    }

    public void onNavigateUpClick(View v) {
        // Moves to the parent through onFolderClick, so up-navigation gets the same removable
        // check, title and writability update. At the root, where there is no parent, nothing
        // happens.
        if (mCurrentPath != null) {
            File currentFolder = new File(mCurrentPath);
            if (currentFolder.getParentFile() != null && currentFolder.getParentFile().isDirectory())
                this.onFolderClick(new FileItem(currentFolder.getParentFile(), FileItem.TYPE_FILE));
        }

    }

    /**
     * Takes the same path as the hint dialog's button and opens the picker.
     */
    public void onSdCardIconClick(View v) {
        onHintSdCardDialogClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                // isUri is only logged.
                boolean isUri = DocumentFile.isDocumentUri(this, uri);
                Log.i(TAG, "Uri: " + uri.toString() + " isUri:" + String.valueOf(isUri));
                // On KitKat and later the grant is persisted, so access to the picked location
                // survives a restart.
                grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                handleContent(uri);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        mToolbar = findViewById(R.id.toolbar);
        mContainer = findViewById(R.id.container);
        mLblCreateFolderTv = findViewById(R.id.lbl_create_folder);
        mBtnCreateNewFolder = findViewById(R.id.btn_create_new_folder);
        mCoordinatorLayout = findViewById(R.id.CoordinatorLayout);
        mAppBarLayout = findViewById(R.id.AppBarLayout);
        mSdCardIcon = findViewById(R.id.sd_card);

        mIsAbilityCreateFolder = true;

        setSupportActionBar(mToolbar);
        // A missing or empty start path falls back to the primary external storage.
        mCurrentPath = getIntent().getStringExtra(INIT_DIRECTORY);
        if (TextUtils.isEmpty(mCurrentPath)) mCurrentPath = Environment.getExternalStorageDirectory().toString();

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigateUpClick(v);
            }
        });
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryDarkDarkTheme));
        mToolbar.setNavigationIcon(R.drawable.ic_action_up);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        // Enter-always plus scroll lets the toolbar hide while scrolling down and reappear on any
        // scroll up.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        // Runs after the toolbar is set up, because init may run at once and set its title.
        checkOrGetPermissions();
        mBtnCreateNewFolder.setBackgroundColor((ContextCompat.getColor(this, R.color.primary_darkDarkTheme)));

        // With an SD card present, the icon opens the picker. Without one, the create-folder
        // button is hidden and the icon gets no click handler.
        if (StorageUtil.isThereSDCard(this))
            mSdCardIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSdCardIconClick(v);
                }
            });
        else
            mBtnCreateNewFolder.setVisibility(View.GONE);
    }
}
