/*
 * Builds a settings screen that loads stored preferences into spinners, checkboxes, a switch and a
 * seek bar, then attaches listeners that write each change back through PrefHelper, SettingsPref
 * and SettingsHelper. onCreate binds the views and hides rows by API level, then setup wires the
 * spinners and setupUI wires the checkboxes, links and interval bar. Checkbox and switch states
 * are set before their listeners are attached, and the language and resolution spinners count
 * callbacks to skip the first one. Several changes finish the screen with a flag in the result
 * Intent so the caller can react. Moving downloaded files runs on AsyncTasks behind progress
 * dialogs, and a static task reference lets onStart show the dialog again while a move is still
 * running.
 */
package ru.pelvaFen.ui.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.activeandroid.Cache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.LangHelper;
import ru.pelvaFen.helpers.MediaScannerWrapper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.StorageHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.adapters.SpinnerAdapter;
import ru.pelvaFen.ui.dialogs.deleteUserDialogFragment;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.events.ResolutionEvent;
import ru.pelvaFen.ui.events.SimplifiedEvent;
import ru.pelvaFen.ui.helpers.ProgressDialogHelper;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.helpers.ResPrefHelpers;
import ru.pelvaFen.ui.helpers.SubsHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.ui.widgets.CustomToast;
import ru.pelvaFen.util.IabHelper;
import ru.pelvaFen.utils.ExternalStorage;
import ru.pelvaFen.wallpapers.auto.entities.Interval;
import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;
import ru.pelvaFen.wallpapers.bestweek.BestWallpaperWeekHelper;

/**
 * The billing helpers used in startRemoveAds, getIabHelper and connect, are not declared here, so
 * they come from BaseBillingActivity or above.
 */
public class SettingsActivity extends BaseBillingActivity {

    /**
     * Static, so a recreated instance can show the same dialog again in onStart while the static
     * mAsyncTask from an earlier instance is still moving files.
     */
    private static final ProgressDialogHelper mProgressPlaceDownload = new ProgressDialogHelper();
    /**
     * Real screen size, read once when the class loads from the ActiveAndroid Cache context. It
     * decides whether the preview quality row is shown, and it is stored as the size when the
     * resolution spinner picks its first entry.
     */
    private static final int REL_HEIGHT = SettingsPref.getRealScreenHeight(Cache.getContext());
    private static final int REL_WIDTH = SettingsPref.getRealScreenWidth(Cache.getContext());
    /**
     * Set by the resolution listener to true when the current choice differs from the id stored
     * when the screen opened. It is public static, so it outlives this activity.
     */
    public static boolean mResolutionWasChanged = false;
    /**
     * Lowest slideshow count that initInterval adds, and the fallback count in updateIntervalUI
     * when no interval is given.
     */
    public static final int DEFAULT_COUNT = 3;
    Spinner mSpLang, mSpinnerQuality, mSpinnerResolution, mSpinnerWallpaperQuality,
            mSpinnerInstall, mSpinnerPlace, mSpinnerSettingWall, mSpinnerFormatPreview,
            mSpinnerSyncFav;
    SpinnerAdapter mLangAdapter, mQualityAdapter, mResolutionAdapter,
            mWallpaperQualityAdapter, mInstallAdapter, mPlaceAdapter, mSettingWallAdapter, mSettingFormatPreview,
            mSyncFavAdapter;
    Toolbar mToolbar;
    AppCompatCheckBox mChBxBestWallpaper, mChBxSNote, mChBxShakeMode, mChAddSaveWall, mChAddToGallery, mChBtnDownloadPosition,
            mChBxSplashScreen, mChBxBestWallpaperWeek, mChBxScrollbar, mChBxViewRate, mChBxHRate, mChBxSimplifiedMode;
    ImageView mIconFolder;
    SwitchCompat switchRemoveAds;
    LinearLayout mBoxQualitySpinner, llBestWeek, llBestDay, llWievWallQ, llinstall, llRAds,
            llShakeMode, ll_add_to_gallery, mBoxPlace, boxSyncFav, mBoxRemoveAds, mBoxSettingWall, mBoxFormatPreview,
            llGoneHRate, llGoneWallQ, llGoneSFav, llChBxViewRate, llChBxHRate, llScrollbar;
    View mDividerQuality, mDividerSave;
    TextView                        versionTv, mDirPath;
    LinearLayout                    policeTv, actionAgreement, mLLChooseFolder;
    /**
     * mInitResolution keeps the stored resolution id from when setup ran. mSelectedResolution
     * follows the user's later choices, and onBackPressed compares the two.
     */
    int                             mInitResolution, mSelectedResolution;
    private String[] mResolutionItems;
    private int mPlaceDownload;
    BestWallpaperHelper             mBestWallpaperHelper;
    BestWallpaperWeekHelper         mBestWallpaperWeekHelper;
    /**
     * Each counter is raised on every onItemSelected call, and only calls after the first act.
     * This skips the callback the spinner delivers when it first shows its preset selection.
     */
    int                             checkSpRes = 0, checkSpLang = 0;
    /**
     * Non-null only while a folder move from changeDownloaderFolder is running. onPostExecute and
     * onBackPressed set it back to null.
     */
    private static AsyncTask<Void, Void, Integer> mAsyncTask;
    /**
     * Request code for the folder picker, matched in onActivityResult.
     */
    private static final int REQUEST_DIRECTORY = 1;

//region Create Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored sync-favourites mode above 1 is reset to 0 before any view reads it, so later
        // reads get 0 or 1.
        if (SettingsHelper.getSyncFavMode(Cache.getContext()) > 1)
            SettingsHelper.saveSyncFavMode(Cache.getContext(), 0);

        setContentView(R.layout.activity_settings);

        if (DisplayUtils.isTablet(this)) {
            // Converts 600 dp to pixels and rounds to the nearest pixel. At density 2.0 this gives
            // 600 * 2 + 0.5 = 1200.5, which truncates to 1200.
            int widthPx = (int) (600 * Cache.getContext().getResources().getDisplayMetrics().density + 0.5f);
            View child = findViewById(R.id.main_layout);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            lp.width = widthPx;
            child.setLayoutParams(lp);
        }
//----------------------------------------------------------------------------------------------------

        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.primaryDarkTheme));

//----------------------------------------------------------------------------------------------------

        mSpLang = findViewById(R.id.spinner_lang);
        mToolbar = findViewById(R.id.toolbar);
        mChBxBestWallpaper = findViewById(R.id.ch_notify);
        mChBxBestWallpaperWeek = findViewById(R.id.ch_notify_week);
        mChBxSplashScreen = findViewById(R.id.ch_splash);
        mChBxSimplifiedMode = findViewById(R.id.ch_simplified_mode);
        mChBxViewRate = findViewById(R.id.ch_ViewRate);
        mChBxHRate = findViewById(R.id.ch_HRate);
        mChBxScrollbar = findViewById(R.id.ch_scrollbar);
        mChBxShakeMode = findViewById(R.id.ch_shake_mode);
        mChBxSNote = findViewById(R.id.ch_sound_note);
        mSpinnerQuality = findViewById(R.id.spinner_quality);
        mSpinnerResolution = findViewById(R.id.spinner_resolution);
        mSpinnerInstall = findViewById(R.id.spinner_install);
        mSpinnerWallpaperQuality = findViewById(R.id.spinner_wallpaper_quality);
        mSpinnerPlace = findViewById(R.id.spinner_place);
        mBoxQualitySpinner = findViewById(R.id.box_quality_settings);
        llBestWeek = findViewById(R.id.llBestWeek);
        llScrollbar = findViewById(R.id.llScrollbar);
        llBestDay = findViewById(R.id.llBestDay);
        llGoneHRate = findViewById(R.id.llGoneHRate);
        llChBxHRate = findViewById(R.id.llChBxHRate);
        llWievWallQ = findViewById(R.id.llWievWallQ);
        llGoneWallQ = findViewById(R.id.llGoneWallQ);
        llGoneSFav = findViewById(R.id.llGoneSFav);
        llinstall = findViewById(R.id.llinstall);
        llChBxViewRate = findViewById(R.id.llChBxViewRate);
        llRAds = findViewById(R.id.llRAds);
        ll_add_to_gallery = findViewById(R.id.ll_add_to_gallery);
        switchRemoveAds = findViewById(R.id.switchRemoveAds);
        mBoxRemoveAds = findViewById(R.id.box_remove_ads);
        mDividerSave = findViewById(R.id.divider_save);
        mDividerQuality = findViewById(R.id.divider_quality);
        mBoxPlace = findViewById(R.id.box_place);
        mSpinnerSyncFav = findViewById(R.id.spinner_sync_fav);
        lbl_interval = findViewById(R.id.lbl_interval);
        mSeekBarInterval = findViewById(R.id.interval);
        mTxtIntervalCount = findViewById(R.id.txt_interval_count);
        mTxtIntervalValue = findViewById(R.id.txt_interval_value);
        mLLChooseFolder = findViewById(R.id.choose_folder);
        lbl_choose_folder = findViewById(R.id.lbl_choose_folder);
        mDirPath = findViewById(R.id.dirPath);
        versionTv = findViewById(R.id.version);
        policeTv = findViewById(R.id.police);
        actionAgreement = findViewById(R.id.action_agreement);
        boxSyncFav = findViewById(R.id.box_sync_fav);
        mIconFolder = findViewById(R.id.icon);
        mSpinnerSettingWall = findViewById(R.id.spinner_setting_wall);
        mBoxSettingWall = findViewById(R.id.box_setting_wall);
        mSpinnerFormatPreview = findViewById(R.id.spinner_format_preview);
        mBoxFormatPreview = findViewById(R.id.box_format_preview);
        mChAddToGallery = findViewById(R.id.ch_add_to_gallery);
        mChAddSaveWall = findViewById(R.id.ch_save_wall);
        mChBtnDownloadPosition = findViewById(R.id.ch_btn_download_left);
        llShakeMode = findViewById(R.id.llShakeMode);

        // From API 29 the add-to-gallery row, the folder chooser and the divider under them are
        // hidden, so the handlers wired to them in setupUI cannot be reached from the UI.
        if (Build.VERSION.SDK_INT >= 29) {
            ll_add_to_gallery.setVisibility(View.GONE);
            mLLChooseFolder.setVisibility(View.GONE);
            mDividerSave.setVisibility(View.GONE);
        }

        // Hidden here by default. setup makes it visible again together with the quality box when
        // the screen is wide enough.
        mDividerQuality.setVisibility(View.GONE);

        // The order matters. setup reads getSupportActionBar after the toolbar is set up. setupUI
        // runs last, so its visibility choices for mBoxRemoveAds and boxSyncFav override those
        // made in setup.
        setupToolbar(mToolbar);
        setup();
        setupUI();
    }
//endregion

    /**
     * Change custom folder for download
     */
    private void changeCustomFolder(final String fromFile, final String toFile) {
        // Copies the filtered files of the old folder into the new one off the UI thread, then
        // registers every file found in the target. Files that were already in the target are
        // registered too.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                IFile from = FHelper.parse(fromFile);
                IFile to = FHelper.parse(toFile);

                // The source listing can be null. That case is only logged, and the copy below
                // runs inside a try, so a failure there is swallowed.
                DocumentFile[] listFilesFrom = from.listFilesWithFilter();

                if (listFilesFrom == null)
                    Log.e("TEST_TRANSFER_FILES", "From is null");

                try {
                    // Any copy exception is ignored, and the target is still listed and registered
                    // below with whatever it now holds.
                    StorageHelper.copyFilesToDir(listFilesFrom, to);
                } catch (Exception e) {
                }

                DocumentFile[] listFilesTo = to.listFilesWithFilter();

                if (listFilesTo != null && listFilesTo.length > 0) {
                    for (DocumentFile toDoc : listFilesTo) {
                        // Each file has its own try, so one file that fails to register or scan
                        // does not stop the rest of the loop.
                        try {
                            LoadedImgHelper.checkAndAddFile(toDoc);
                            GalleryScan.scan(toDoc);
                        } catch (Exception e) {
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Pairs with show in onPreExecute. Both run on the UI thread, so the dialog covers
                // the whole background copy.
                mProgressDialogHelper.dismiss();

                // The loaded-image data is reloaded only after the background pass has registered
                // the new files.
                LoadedImgHelper.load(SettingsActivity.this);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialogHelper.show(SettingsActivity.this, getString(R.string.waiting), false);
            }
        }.execute();
    }

    /**
     * Moves the whole download folder between places 0, 1 and 2, which the place spinner maps to
     * the app's external files dir, its internal files dir and the SD card. The SD-mounted check
     * stops every move, whichever two places are involved.
     */
    private void changeDownloaderFolder(int placeFrom, int place) {
        if (!StorageHelper.isSDCardMounted()) {
            CustomToast.makeText(SettingsActivity.this, "SD card isn't mounted", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressPlaceDownload.show(this, getString(R.string.waiting), false);

        String pathFrom = null, pathTo = null;
        // Each branch below overwrites avMemory, so the figure that is kept comes from the last
        // matching branch. For place 1 it is the internal free memory, whatever placeFrom was.
        long avMemory = 0;

        if (placeFrom == 0) {
            pathFrom = PathHelper.getFolderDownload(this, 0);
            avMemory = StorageHelper.getFreeMemoryExternal(this);
        } else if (placeFrom == 1) {
            pathFrom = PathHelper.getFolderDownload(this, 1);
            avMemory = StorageHelper.getFreeMemoryInternal(this);
        }

        if (placeFrom == 2) {
            pathFrom = PathHelper.getFolderDownload(this, 2);
            avMemory = StorageHelper.getFreeMemoryInternal(this);
        }

        if (place == 0) {
            pathTo = PathHelper.getFolderDownload(this, 0);
            avMemory = StorageHelper.getFreeMemoryExternal(this);
        } else if (place == 1) {
            pathTo = PathHelper.getFolderDownload(this, 1);
            avMemory = StorageHelper.getFreeMemoryInternal(this);
        }

        if (place == 2) {
            pathTo = PathHelper.getFolderDownload(this, 2);
            avMemory = StorageHelper.getFreeMemoryInternal(this);
        }

        final String finalPathFrom = pathFrom, finalPathTo = pathTo;
        final long finalAvMemory = avMemory;

        mAsyncTask = new AsyncTask<Void, Void, Integer>() {
            // Status codes passed from doInBackground to onPostExecute.
            final int STATUS_NOT_MEMORY = 0;
            final int STATUS_SUCCESS = 1;
            final int STATUS_ERROR = 2;

            @Override
            protected Integer doInBackground(Void... voids) {
                int result;

                try {
                    File destDir = new File(finalPathTo);
                    // mkdir creates only the last path level, so the parent of the destination has
                    // to exist already.
                    if (!destDir.exists())
                        destDir.mkdir();
                    long size = StorageHelper.dirSize(new File(finalPathFrom));
                    // Requires 10% headroom over the source size. A 100 MB folder needs at least
                    // 110 MB free, or nothing is copied and the source stays in place.
                    if (finalAvMemory < size * 1.1)
                        return STATUS_NOT_MEMORY;
                    // The source is deleted only after copyFolder returns. If the copy throws an
                    // IOException, the delete is skipped and the status becomes STATUS_ERROR.
                    StorageHelper.copyFolder(new File(finalPathFrom), new File(finalPathTo));
                    StorageHelper.delete(new File(finalPathFrom));
                    result = STATUS_SUCCESS;
                } catch (IOException e) {
                    result = STATUS_ERROR;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Integer status) {
                super.onPostExecute(status);

                // Only the out-of-memory case shows a toast. Success and STATUS_ERROR just close
                // the dialog.
                if (status == STATUS_NOT_MEMORY) {
                    CustomToast.makeText(SettingsActivity.this, "No memory", Toast.LENGTH_SHORT).show();
                }

                try {
                    // Wrapped in a try because this can run after the activity that showed the
                    // dialog has gone.
                    hideProgress();
                } catch (Exception e) {
                }

                // Clearing the static reference stops onStart from showing the progress dialog
                // again once the move is done.
                mAsyncTask = null;
            }
        };
        mAsyncTask.execute();
    }

    /**
     * Linear search for the list entry with the given count. If none matches it returns 0, which
     * is count 3. For example, a saved count of 7 is found at index 4.
     */
    private int getPositionOfIntervalSlideShow(int count) {
        int position = 0;
        for (int i = 0; i < mListInterval.size(); i++) {
            if (mListInterval.get(i).getCount() == count) {
                position = i;
                break;
            }
        }
        return position;
    }

    private void hideProgress() {
        mProgressPlaceDownload.dismiss();
    }

    /**
     * Fills the list with counts 3 through 10, all with unit value 3 (seconds), which makes 8
     * entries. The seek bar max is 8, so progress 8 has no entry and the listener's size check
     * ignores it.
     */
    private void initInterval() {
        mListInterval.clear();
        for (int i = DEFAULT_COUNT; i <= 10; i++) {
            mListInterval.add(new Interval(i, 3));
        }

        mSeekBarInterval.setMax(mListInterval.size());
    }

    List<Interval> mListInterval = new ArrayList<>();

    private void openSelectManualFolder() {
        // The extra allows the picker to create folders. The chosen path comes back through
        // onActivityResult under REQUEST_DIRECTORY.
        Intent it = new Intent(this, FileManagerActivity.class);
        it.putExtra("mIsAbilityCreateFolder", true);
        startActivityForResult(it, REQUEST_DIRECTORY);
    }

    private void saveResolution(int pos) {
        // The id is kept in two places, the running application and the "resolutions" preference
        // that setup reads on the next open.
        FonApplication.setResolutionId(pos);
        PrefHelper prefHelper = new PrefHelper(this, "main");
        prefHelper.saveInt("resolutions", pos);
    }

    /**
     * Creates the spinner adapters, restores each stored selection and attaches the listeners that
     * save changes. It also decides row visibility from config, screen size, API level and ad
     * status.
     */
    private void setup() {

        initInterval();

        getSupportActionBar().setTitle(getString(R.string.title_settings));
        // Shown on API 21 and above, but the check near the end of setup can hide it again.
        if (Build.VERSION.SDK_INT >= 21) mBoxSettingWall.setVisibility(View.VISIBLE);
        else mBoxSettingWall.setVisibility(View.GONE);
        mLangAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.lang_list));
        mQualityAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.quality_preview_list_1));
        mSettingWallAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.set_wall_list));
        mSettingFormatPreview = new SpinnerAdapter(this, getResources().getStringArray(R.array.set_format_preview));

        List<String> listAddRes = ResPrefHelpers.load().getRes();
        // Two fixed entries, my screen and all sizes, followed by any saved sizes. With 3 saved
        // sizes the array has 5 slots, and slots 2 to 4 take list items 0 to 2 through i - 2.
        mResolutionItems = new String[listAddRes != null ? 2 + listAddRes.size() : 2];

        mResolutionItems[0] = getString(R.string.my_screen);
        mResolutionItems[1] = getString(R.string.all_sizes);
        if (listAddRes != null)
            for (int i = 2; i < mResolutionItems.length; i++)
                mResolutionItems[i] = ResPrefHelpers.load().getRes().get(i - 2);

        mResolutionAdapter = new SpinnerAdapter(this, mResolutionItems);
        mWallpaperQualityAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.wallpaper_qualities));
        mInstallAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.install_wallpaper));

        String places[] = getResources().getStringArray(R.array.place_list);
        String defalut, external;
        if (ExternalStorage.isExternalSDCard()) {
            defalut = places[0];
            external = places[1];
        }

        // Remote config flags can hide the best-of-day and best-of-week rows. Their checkboxes are
        // still wired in setupUI.
        if (!ConfigHelper.isEnableBestDayWallpaper()) llBestDay.setVisibility(View.GONE);
        if (!ConfigHelper.isEnableBestWeekWallpaper()) llBestWeek.setVisibility(View.GONE);

        mPlaceAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.place_sync_fav));
        mSyncFavAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.place_sync_fav));

        mSpLang.setAdapter(mLangAdapter);
        mSpinnerQuality.setAdapter(mQualityAdapter);
        mSpinnerResolution.setAdapter(mResolutionAdapter);
        mSpinnerWallpaperQuality.setAdapter(mWallpaperQualityAdapter);
        mSpinnerInstall.setAdapter(mInstallAdapter);
        mSpinnerPlace.setAdapter(mPlaceAdapter);
        mSpinnerSettingWall.setAdapter(mSettingWallAdapter);
        mSpinnerFormatPreview.setAdapter(mSettingFormatPreview);

        mSpinnerSyncFav.setAdapter(mSyncFavAdapter);

        // Used for the initial reads below, and also captured by the resolution listener to
        // compare against the stored id.
        PrefHelper prefHelper = new PrefHelper(this, "main");

        int pos = prefHelper.getInt("langPos", 0);
        // The saved position is applied before the listener is attached. The callback that reports
        // this initial selection is the one the checkSpLang counter skips.
        mSpLang.setSelection(pos);
        mSpLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {

                checkSpLang++;
                if (checkSpLang > 1) {
                    LangHelper.getLang(SettingsActivity.this,  FonApplication.mLangDef);
                    String langNew;

                    PrefHelper prefHelper = new PrefHelper(SettingsActivity.this, "main");
                    prefHelper.saveInt("langPos", pos);

                    // Maps the spinner position to a language code. Position 0 uses the device
                    // default saved in FonApplication, or "en" if it is null, and any position
                    // above 13 gives null.
                    if (pos == 0) {
                        if (FonApplication.mLangDef != null) langNew = FonApplication.mLangDef;
                        else langNew = "en";

                    } else if (pos == 1) {
                        langNew = "en";

                    } else if (pos == 2) {
                        langNew = "ru";

                    } else if (pos == 3) {
                        langNew = "uk";

                    } else if (pos == 4) {
                        langNew = "pt";

                    } else if (pos == 5) {
                        langNew = "de";

                    } else if (pos == 6) {
                        langNew = "es";

                    } else if (pos == 7) {
                        langNew = "fr";

                    } else if (pos == 8) {
                        langNew = "it";

                    } else if (pos == 9) {
                        langNew = "zh";

                    } else if (pos == 10) {
                        langNew = "pl";

                    } else if (pos == 11) {
                        langNew = "tr";

                    } else if (pos == 12) {
                        langNew = "ja";

                    } else if (pos == 13) {
                        langNew = "ko";

                    } else {
                        langNew = null;
                    }
                    // The search language is stored first and the app language is changed next.
                    // The result Intent then carries extra_change_lang, and finish closes the
                    // screen so the caller can rebuild with the new language.
                    SettingsPref.setDefSearchLang(SettingsActivity.this, langNew);

                    FonApplication.getInstance().changeLang(langNew);

                    Intent data = new Intent();
                    data.putExtra("extra_change_lang", true);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The quality row appears only when the shorter screen side is over 320 px. On a 720 x
        // 1280 screen the shorter side is 720, so the row is shown.
        int minWidth = Math.min(REL_WIDTH, REL_HEIGHT);
        if (minWidth > 320) {
            mBoxQualitySpinner.setVisibility(View.VISIBLE);
            mDividerQuality.setVisibility(View.VISIBLE);
            if (minWidth > 420) {
                mSpinnerQuality.setAdapter(mQualityAdapter);
            }
            // The current preview quality from QualityImage sets the spinner position. A choice
            // updates both FonApplication.imageQuality and the "quality_preview" preference.
            int posQualityPreview = QualityImage.getQualityPreview();
            mSpinnerQuality.setSelection(posQualityPreview);
            mSpinnerQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    FonApplication.imageQuality = position;
                    new PrefHelper(SettingsActivity.this, "main").saveInt("quality_preview", position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            mBoxQualitySpinner.setVisibility(View.GONE);
            mDividerQuality.setVisibility(View.GONE);
        }
//----------------------------------------------------------------------------------------------------
        int posSWT = SettingsPref.getSetWallType(this);
        // The stored set-wallpaper type picks the position, and each selection is written straight
        // back.
        mSpinnerSettingWall.setSelection(posSWT);
        mSpinnerSettingWall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingsPref.setSetWallType(SettingsActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
//----------------------------------------------------------------------------------------------------
        if (!DisplayUtils.isTablet(this)) {
            // Format preview is offered only on non-tablets, where the stored type is restored and
            // each choice is saved.
            mBoxFormatPreview.setVisibility(View.VISIBLE);
            int posFormatPreview = SettingsPref.getSetFormatPreviewType(this);
            mSpinnerFormatPreview.setSelection(posFormatPreview);
            mSpinnerFormatPreview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SettingsPref.setSetFormatPreviewType(SettingsActivity.this, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            mBoxFormatPreview.setVisibility(View.GONE);
        }
//----------------------------------------------------------------------------------------------------
        if (FonApplication.AD_SHOW != 0 || FonApplication.AD_STOP != 0)
            mBoxRemoveAds.setVisibility(View.GONE);

        // This if/else sets the box's visibility in every case, so the hide just above never
        // decides the result. The box shows only when SUBSCRIBED_STATUS is 0 and the session count
        // is above AD_SHOW, for example 6 sessions with AD_SHOW at 5.
        if (FonApplication.SUBSCRIBED_STATUS == 0 && FonApplication.mCountSessionApp > FonApplication.AD_SHOW) {
            mBoxRemoveAds.setVisibility(View.VISIBLE);
            // The checked state is set before the listener below is attached, so this does not
            // start a purchase.
            switchRemoveAds.setChecked(false);
        } else {
            mBoxRemoveAds.setVisibility(View.GONE);
            switchRemoveAds.setChecked(true);
        }

        switchRemoveAds.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only switching on starts the purchase flow, and switching off does nothing.
            // startRemoveAds turns the switch off again if the purchase fails.
            if (isChecked) startRemoveAds();
        });

        // The stored wallpaper quality defaults to position 1 when nothing is saved, and each
        // selection is written back under the same key.
        pos = prefHelper.getInt("quality_wallpaper", 1);
        mSpinnerWallpaperQuality.setSelection(pos);
        mSpinnerWallpaperQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrefHelper prefHelper = new PrefHelper(SettingsActivity.this, "main");
                prefHelper.saveInt("quality_wallpaper", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Install mode defaults to position 0 and is saved on every selection.
        pos = prefHelper.getInt("install_wallpaper", 0);
        mSpinnerInstall.setSelection(pos);
        mSpinnerInstall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrefHelper prefHelper = new PrefHelper(SettingsActivity.this, "main");
                prefHelper.saveInt("install_wallpaper", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Defaults to 0, the my-screen entry. The same value seeds both mInitResolution and
        // mSelectedResolution, so nothing counts as changed until the user picks another entry.
        final int resolutionId = prefHelper.getInt("resolutions", 0);
        mInitResolution = resolutionId;
        mSelectedResolution = mInitResolution;
        mSpinnerResolution.setSelection(resolutionId);
        // Clears any earlier listener before the counting listener is attached.
        mSpinnerResolution.setOnItemSelectedListener(null);
        mSpinnerResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                checkSpRes++;

                if (checkSpRes > 1) {

                    mSelectedResolution = position;
                    // The flag compares against the id from when the screen opened, so choosing
                    // the original entry again sets it back to false.
                    mResolutionWasChanged = mInitResolution != mSelectedResolution;

                    // Position 0 stores the real screen size and position 1 stores 0 x 0 for all
                    // sizes. A later position splits its label on "x", so "1080x1920" gives width
                    // 1080 and height 1920, and a label that does not parse is skipped by the
                    // empty catch.
                    if (position == 0) {
                        SettingsPref.setScreenWidth(SettingsActivity.this, REL_WIDTH);
                        SettingsPref.setScreenHeight(SettingsActivity.this, REL_HEIGHT);
                    } else if (position == 1) {
                        SettingsPref.setScreenWidth(SettingsActivity.this, 0);
                        SettingsPref.setScreenHeight(SettingsActivity.this, 0);
                    } else if (position < mResolutionItems.length)
                        try {
                            String[] size = mResolutionItems[position].split("x");
                            SettingsPref.setScreenWidth(SettingsActivity.this, Integer.parseInt(size[0]));
                            SettingsPref.setScreenHeight(SettingsActivity.this, Integer.parseInt(size[1]));
                        } catch (Exception e) {
                        }

                    // Compared with the stored id, so a choice that differs from it is persisted,
                    // also a switch back to the entry stored when the screen opened.
                    if (prefHelper.getInt("resolutions", 0) != position)
                        saveResolution(position);

                    // HttpHelper's size fields are refreshed from the stored values, so later
                    // requests use the new size. Then a ResolutionEvent is posted for any
                    // subscribers.
                    HttpHelper.mScreenWidth = SettingsPref.getScreenWidth(SettingsActivity.this);
                    HttpHelper.mScreenHeigth = SettingsPref.getScreenHeight(SettingsActivity.this);

                    EventBus.getDefault().post(new ResolutionEvent());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Current download place. The listener compares each selection with it to tell real
        // changes from repeats.
        mPlaceDownload = SettingsPref.placeDownload(this);

        mSpinnerPlace.setSelection(mPlaceDownload);
        mSpinnerPlace.setOnItemSelectedListener(null);
        mSpinnerPlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Only a different position saves the new place and starts a move. mPlaceDownload
                // is updated at the end of the callback, so the move receives the old place as its
                // source.
                if (mPlaceDownload != position) {

                    // The place is saved before the move starts. The move is asynchronous and can
                    // still fail or be refused for lack of memory.
                    SettingsPref.savePlaceDownload(SettingsActivity.this, position);

                    if (position == 0) {
                        changeDownloaderFolder(mPlaceDownload, 0);
                        try {
                            // getExternalFilesDir can return null. Then getAbsolutePath throws,
                            // the catch swallows it, and sPathFolder keeps its old value.
                            File folder = getExternalFilesDir("fon");
                            assert folder != null;
                            FonApplication.sPathFolder = folder.getAbsolutePath();
                        } catch (Exception e) {
                        }

                    } else if (position == 1) {
                        changeDownloaderFolder(mPlaceDownload, 1);
                        try {
                            FonApplication.sPathFolder = SettingsActivity.this.getFilesDir().getAbsolutePath();
                        } catch (Exception e) {
                        }

                    } else if (position == 2) {
                        changeDownloaderFolder(mPlaceDownload, 2);
                        try {
                            // The SD-card path is the card root plus the app's own files/fon
                            // directory. If the card cannot be resolved, the exception is
                            // swallowed and sPathFolder keeps its old value.
                            FonApplication.sPathFolder = ExternalStorage.getExternalSDCard().getAbsolutePath() + "/Android/data/ru.pelvaFen/files/fon/";
                        } catch (Exception e) {
                        }
                    }
                }
                mPlaceDownload = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The place row is hidden every time, after its listener has been attached.
        mBoxPlace.setVisibility(View.GONE);
//----------------------------------------------------------------------------------------------------------------------------------------
        if (ConfigHelper.isShowAutoChange()) {
            boxSyncFav.setVisibility(View.VISIBLE);
            // The stored mode, already limited to 0 or 1 in onCreate, picks the position.
            final int syncFavMode = SettingsHelper.getSyncFavMode(this);
            mSpinnerSyncFav.setSelection(syncFavMode);
            mSpinnerSyncFav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only a choice different from the stored mode is saved. The initial callback
                    // therefore writes nothing.
                    if (SettingsHelper.getSyncFavMode(SettingsActivity.this) != position) {
                        SettingsHelper.saveSyncFavMode(SettingsActivity.this, position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            boxSyncFav.setVisibility(View.GONE);
            // When auto change is not offered, the mode is forced to 0 so no stored sync mode
            // stays active.
            SettingsHelper.saveSyncFavMode(this, 0);
        }
        // Install and set-wallpaper rows are hidden below API 24, on non-tablets, or when
        // SettingsPref's device check returns true. This overrides the visibility chosen earlier
        // in setup.
        if (Build.VERSION.SDK_INT < 24 || !DisplayUtils.isTablet(this) || SettingsPref.isXiaomi(this)) {
            llinstall.setVisibility(View.GONE);
            mBoxSettingWall.setVisibility(View.GONE);
        }

        // Opens the folder picker. The result is handled in onActivityResult.
        mLLChooseFolder.setOnClickListener(v -> openSelectManualFolder());
    }

    /**
     * Wires the checkboxes, links, version label and slideshow interval. Each stored state is
     * applied before its listener is attached.
     */
    private void setupUI() {
        // Runs after setup, so this hides the remove-ads box even when setup chose to show it.
        if (!ConfigHelper.isShowSubscribe()) mBoxRemoveAds.setVisibility(View.GONE);

        try {
            // Shows "ver. " plus the package's versionName. If the package is not found, the stack
            // trace is printed and the label keeps its layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionTv.setText("ver. " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // FonApplication.Lang is read at click time. Russian and Ukrainian get one policy page and
        // every other language gets the English variant.
        policeTv.setOnClickListener(view -> {
            if (FonApplication.Lang.equalsIgnoreCase("ru") || FonApplication.Lang.equalsIgnoreCase("uk")) {
                String url = "https://wallpapers.example/terms_of_use.php?tip=polit";
                IntentUtils.openInBrowser(SettingsActivity.this, url);
            } else {
                String url = "https://wallpapers.example/terms_of_use.php?tip=polit_en";
                IntentUtils.openInBrowser(SettingsActivity.this, url);
            }
        });

        // Same language rule as the policy link, for the agreement page.
        actionAgreement.setOnClickListener(view -> {
            if (FonApplication.Lang.equalsIgnoreCase("ru") || FonApplication.Lang.equalsIgnoreCase("uk")) {
                String url = "https://wallpapers.example/terms_of_use.php?tip=sogl";
                IntentUtils.openInBrowser(SettingsActivity.this, url);
            } else {
                String url = "https://wallpapers.example/terms_of_use.php?tip=sogl_en";
                IntentUtils.openInBrowser(SettingsActivity.this, url);
            }
        });

        mBestWallpaperHelper = new BestWallpaperHelper(this);
        // Read before any listener exists, so setting the checkbox does not restart or cancel the
        // helper.
        boolean enabledBestWallpaper = mBestWallpaperHelper.isEnabled(this);
        mChBxBestWallpaper.setChecked(enabledBestWallpaper);

        mBestWallpaperWeekHelper = new BestWallpaperWeekHelper(this);
        boolean enabledBestWallpaperWeek = mBestWallpaperWeekHelper.isEnabled(this);

        mChAddToGallery.setChecked(SettingsPref.isAddToGallery(this));
        // Unchecking creates a .nomedia file in the download folder. Checking deletes it and scans
        // its path through MediaScannerWrapper. File errors are swallowed, and the folder
        // broadcast below is still sent.
        mChAddToGallery.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsPref.setAddToGallery(this, isChecked);
            String path = PathUtils.getDownloadedPath();

            File noMedia = new File(path, ".nomedia");
            try {
                if (!isChecked) {
                    noMedia.createNewFile();
                } else {
                    noMedia.delete();
                    MediaScannerWrapper mediaScannerWrapper = new MediaScannerWrapper(this, noMedia.getAbsolutePath(), "*/*");
                    mediaScannerWrapper.scan();
                }
            } catch (Exception e) {
            }

            // From API 19 the folder itself is sent for a media scan. Older versions get a
            // media-mounted broadcast for the whole external storage root.
            if (Build.VERSION.SDK_INT >= 19) {
                Intent newIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                newIntent.setData(Uri.fromFile(new File(path)));
                sendBroadcast(newIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        });

        mChBtnDownloadPosition.setChecked(SettingsPref.isBtnDownloadingPosition(this));
        mChBtnDownloadPosition.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsPref.setBtnDownloadingPosition(this, isChecked);
        });

        mChBxSplashScreen.setChecked(SettingsPref.isDisabledSplashScreen(this));
        mChBxScrollbar.setChecked(SettingsHelper.isShowScrollBar(this));
        mChBxShakeMode.setChecked(SettingsHelper.isShakeMode(this));

        mChBxSimplifiedMode.setChecked(SettingsHelper.isSimplifiedMode(this));
        // In simplified mode the scrollbar and view-rate rows are hidden. The simplified-mode
        // listener below toggles them the same way.
        if (SettingsHelper.isSimplifiedMode(this)) {
            llScrollbar.setVisibility(View.GONE);
            llChBxViewRate.setVisibility(View.GONE);
        } else {
            llScrollbar.setVisibility(View.VISIBLE);
            llChBxViewRate.setVisibility(View.VISIBLE);
        }
        mChBxViewRate.setChecked(SettingsHelper.isViewRate(this));

        // Any nonzero ad or subscription status shows the H-rate, wallpaper-quality and sync rows
        // and hides the upsell rows. The upsell rows replace them otherwise.
        if (FonApplication.AD_SHOW != 0 || FonApplication.AD_STOP != 0 || FonApplication.SUBSCRIBED_STATUS != 0) {
            mChBxHRate.setChecked(SettingsHelper.isHRate(this));
            llChBxHRate.setVisibility(View.VISIBLE);
            llWievWallQ.setVisibility(View.VISIBLE);
            boxSyncFav.setVisibility(View.VISIBLE);
            llGoneHRate.setVisibility(View.GONE);
            llRAds.setVisibility(View.GONE);
            llGoneWallQ.setVisibility(View.GONE);
            llGoneSFav.setVisibility(View.GONE);
        } else {
            llChBxHRate.setVisibility(View.GONE);
            llWievWallQ.setVisibility(View.GONE);
            boxSyncFav.setVisibility(View.GONE);
            // The upsell rows either open the PRO app in the store, or are hidden when config does
            // not offer PRO.
            if (ConfigHelper.isShowSubscribe()) llRAds.setVisibility(View.GONE);

            if (!ConfigHelper.isShowPRO()) {
                llGoneHRate.setVisibility(View.GONE);
                llRAds.setVisibility(View.GONE);
                llGoneWallQ.setVisibility(View.GONE);
                llGoneSFav.setVisibility(View.GONE);
            } else {
                llGoneHRate.setOnClickListener(view -> IntentUtils.openAppInMarket(SettingsActivity.this, ConfigHelper.getPro(), false));
                llRAds.setOnClickListener(view -> IntentUtils.openAppInMarket(SettingsActivity.this, ConfigHelper.getPro(), false));
                llGoneWallQ.setOnClickListener(view -> IntentUtils.openAppInMarket(SettingsActivity.this, ConfigHelper.getPro(), false));
                llGoneSFav.setOnClickListener(view -> IntentUtils.openAppInMarket(SettingsActivity.this, ConfigHelper.getPro(), false));
            }
        }

        mChBxBestWallpaperWeek.setChecked(enabledBestWallpaperWeek);

//----------------------------------------------------------------------------------------------------
        mChBxBestWallpaper.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mBestWallpaperHelper.enabled(SettingsActivity.this, isChecked);
            if (isChecked) mBestWallpaperHelper.start();
            else mBestWallpaperHelper.cancel();
            mBestWallpaperHelper.setChangedByUser(SettingsActivity.this, true);
        });

        mChBxBestWallpaperWeek.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mBestWallpaperWeekHelper.enabled(SettingsActivity.this, isChecked);
            if (isChecked) mBestWallpaperWeekHelper.start();
            else mBestWallpaperWeekHelper.cancel();
            mBestWallpaperWeekHelper.setChangedByUser(SettingsActivity.this, true);
        });
//----------------------------------------------------------------------------------------------------
        mChAddSaveWall.setChecked(SettingsHelper.isSaveFile(this));
        mChAddSaveWall.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.saveSaveFile(this, isChecked);
        });
//----------------------------------------------------------------------------------------------------
        mChBxSNote.setChecked(SettingsHelper.isSoundNote(this));
        // The setting is saved first, and then both helpers are started, whether their checkboxes
        // are on or off.
        mChBxSNote.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.saveSoundNote(this, isChecked);

            mBestWallpaperHelper.start();
            mBestWallpaperWeekHelper.start();
        });

        mChBxSplashScreen.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsPref.disabledSplashScreen(this, isChecked);
        });

        // Saves the flag, then ends the screen with extra_change_theme so the caller applies it.
        mChBxScrollbar.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.setShowScrollbar(this, isChecked);
            Intent data = new Intent();
            data.putExtra("extra_change_theme", true);
            setResult(RESULT_OK, data);
            finish();
        });

        mChBxShakeMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.saveShakeMode(this, isChecked);
        });

        // Simplified mode also sets the scrollbar preference, off when turned on and on when
        // turned off. finish does not stop the lambda, so the SimplifiedEvent is still posted
        // after it.
        mChBxSimplifiedMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.saveSimplifiedMode(this, isChecked);
            if (isChecked) {
                llScrollbar.setVisibility(View.GONE);
                llChBxViewRate.setVisibility(View.GONE);
                SettingsHelper.setShowScrollbar(this, false);
            } else {
                llScrollbar.setVisibility(View.VISIBLE);
                llChBxViewRate.setVisibility(View.VISIBLE);
                SettingsHelper.setShowScrollbar(this, true);
            }
            Intent data = new Intent();
            data.putExtra("extra_change_theme", true);
            setResult(RESULT_OK, data);
            finish();
            EventBus.getDefault().post(new SimplifiedEvent());
        });

        // Like the simplified toggle, this saves the flag, returns extra_change_theme, finishes
        // and then posts a SimplifiedEvent.
        mChBxViewRate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.saveViewRate(this, isChecked);
            Intent data = new Intent();
            data.putExtra("extra_change_theme", true);
            setResult(RESULT_OK, data);
            finish();
            EventBus.getDefault().post(new SimplifiedEvent());
        });

        // Same result and event as the view-rate toggle, for the H-rate flag.
        mChBxHRate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.saveHRate(this, isChecked);
            Intent data = new Intent();
            data.putExtra("extra_change_theme", true);
            setResult(RESULT_OK, data);
            finish();
            EventBus.getDefault().post(new SimplifiedEvent());
        });
//----------------------------------------------------------------------------------------------------
        int intervalSave = SettingsHelper.getSlideShowTimer(this);
        // The label is first filled from the saved count, so it is right even when setProgress
        // below sends no callback. That happens when defPos is 0 and the bar is already at 0.
        int defPos = getPositionOfIntervalSlideShow(intervalSave);
        Interval slideShowInterval = new Interval(intervalSave, 3);
        updateIntervalUI(slideShowInterval);

        mSeekBarInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips a progress with no list entry, such as 8 at the bar's maximum.
                if (mListInterval.size() > progress) {
                    Interval slideShowInterval = mListInterval.get(progress);
                    updateIntervalUI(slideShowInterval);
                    // Only the count is saved. The unit stays the one fixed in initInterval.
                    SettingsHelper.setSlideShowTimer(SettingsActivity.this, slideShowInterval.getCount());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set after the listener is attached, so a nonzero position passes through
        // onProgressChanged and stores the same count again.
        mSeekBarInterval.setProgress(defPos);
//----------------------------------------------------------------------------------------------------
        //Update folder for wall
        String downloadedPath = PathUtils.getDownloadedPath();
        // Shows the current download folder. The folder icon below is always the white one.
        updateCustomPath(downloadedPath);
        //Update icon for folder
        int iconFolder = R.drawable.ic_folder_white;
        mIconFolder.setImageDrawable(ContextCompat.getDrawable(this, iconFolder));
    }

    private void showAlertDialogChangeCustomFolder(final String fromFile, final String toFile, final String fileDesc) {
        // Asks before switching folders. The message ends with the readable description of the new
        // folder.
        new AlertDialog.Builder(this, R.style.DialogDarkStyle)
                .setTitle(getString(R.string.lbl_change_folder_of_downloading))
                .setMessage(getString(R.string.lbl_you_want_change_folder_for_downloading) + " " + fileDesc)
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                    // The global path, the stored path and the label are switched first. Then the
                    // existing files are copied in the background.
                    FonApplication.sPathFolder = toFile;
                    setCustomPathFolder(toFile);
                    updateCustomPath(toFile);
                    changeCustomFolder(fromFile, toFile);
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    dialog.cancel();
                }).create().show();
    }

    private void updateCustomPath(String path) {
        // An empty or null path shows the literal text "null".
        if (!TextUtils.isEmpty(path)) {
            IFile file = FHelper.parse(path);
            // Document-based folders show their formatted full path, and any other path is shown
            // as given.
            if (file instanceof DocFIle) {
                String shortPath = ((DocFIle) file).getFormattedFullPath();
                mDirPath.setText(shortPath);
            } else {
                mDirPath.setText(path);
            }
        } else {
            mDirPath.setText("null");
        }
    }

//region Activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DIRECTORY)
            if (resultCode == RESULT_OK) {
                // The picker returns the chosen folder under "selected_dir".
                String dirPath = data.getStringExtra("selected_dir");
                String initPath = PathUtils.getDownloadedPath();
                // The case-insensitive comparison means the same folder picked again does nothing.
                // A null current path also skips the dialog.
                if (initPath != null && !initPath.equalsIgnoreCase(dirPath)) {
                    IFile file = FHelper.parse(dirPath);
                    // URI-based folders are cast to DocFIle so the dialog can show their formatted
                    // path. Plain paths are shown unchanged.
                    if (file.isUri()) {
                        showAlertDialogChangeCustomFolder(initPath, dirPath, ((DocFIle) file).getFormattedFullPath());
                    } else {
                        showAlertDialogChangeCustomFolder(initPath, dirPath, dirPath);
                    }
                }
            }
    }
//endregion

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Reports whether the resolution differs from the one at open, set before
        // super.onBackPressed() finishes the screen. The static task reference is also dropped.
        data.putExtra("extra_resolution_changes", mInitResolution != mSelectedResolution);
        setResult(RESULT_OK, data);
        mAsyncTask = null;
        super.onBackPressed();
        // Called after super.onBackPressed with the result already set.
        finish();
    }

//----------------------------------------------------------------------------------------------------

    private void updateIntervalUI(Interval interval) {
        // The fallback when no interval is given is count 3 with unit value 3, shown as three
        // seconds.
        int value = DEFAULT_COUNT;
        int count = DEFAULT_COUNT;
        if (interval != null) {
            value = interval.getValue();
            count = interval.getCount();
        }
        // A zero count shows as 3. For example, an Interval(0, 2) is labelled with 3 and the day
        // plural.
        if (count == 0) count = 3;
        mTxtIntervalCount.setText(String.valueOf(count));

        // Units: 3 - seconds, 0 - minutes, 1 - hours, 2 - days
        String str = "";
        // A unit outside 0 to 3 leaves the unit text empty.
        if (value == 3) {
            str = getResources().getQuantityString(R.plurals.interval_sec, count);
        } else if (value == 0) {
            str = getResources().getQuantityString(R.plurals.interval_minute, count);
        } else if (value == 1) {
            str = getResources().getQuantityString(R.plurals.interval_hour, count);
        } else if (value == 2) {
            str = getResources().getQuantityString(R.plurals.interval_day, count);
        }
        mTxtIntervalValue.setText(str);
    }

    /**
     * Seek bar and labels for the slideshow interval. They are declared here but bound in
     * onCreate.
     */
    AppCompatSeekBar mSeekBarInterval;
    TextView mTxtIntervalCount, mTxtIntervalValue, lbl_interval, lbl_choose_folder;

//----------------------------------------------------------------------------------------------------

    public void onDeleteUser(View view) {
        // Shows the account deletion dialog under the fragment tag "dialog".
        deleteUserDialogFragment deleteDialog = new deleteUserDialogFragment();
        deleteDialog.show(getSupportFragmentManager(), "dialog");
    }

//----------------------------------------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        // Shows the progress dialog again when a move is still running, including one started by
        // an earlier instance.
        if (mAsyncTask != null)
            mProgressPlaceDownload.show(this, getString(R.string.waiting), false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Hides only the dialog. The static task keeps running, and onStart shows the dialog
        // again.
        hideProgress();
    }

    public void setCustomPathFolder(String path) {
        // Stores the path only. Callers update FonApplication.sPathFolder and the label
        // themselves.
        SettingsPref.setCustomPathFolder(this, path);
    }

    public void startRemoveAds() {
        // Connects to billing first. A null or unsuccessful connect result returns without
        // launching the purchase.
        final IabHelper iabHelper = getIabHelper();

        connect(result -> {
            if (result == null || !result.isSuccess()) return;
            // Launches the subscription purchase for the given product id. The callback decides
            // between success and failure.
            iabHelper.launchSubscriptionPurchaseFlow(this, "padpiska", 1111, (result1, info) -> {
                if (result1.isSuccess()) {
                    // On success the PRO subscription is marked, extra_ads_settings is returned,
                    // and the screen closes.
                    SubsHelper.setSubscritionPro(1);

                    Intent data = new Intent();
                    data.putExtra("extra_ads_settings", true);
                    setResult(RESULT_OK, data);
                    finish();

                } else {
                    // On failure the switch is unchecked again. Its listener does nothing when
                    // switched off, so no new purchase starts.
                    switchRemoveAds.setChecked(false);
                }

            });
        });
    }
}
