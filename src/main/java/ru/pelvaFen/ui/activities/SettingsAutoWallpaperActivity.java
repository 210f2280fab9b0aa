/*
 * Shows and edits the settings for automatic wallpaper change, keeping each control in step with
 * what is stored. onCreate finds the views, builds the interval table and then calls setup, which
 * loads AutoWallpaperDetails through AutoWallpaperHelper and fills the screen before attaching
 * listeners. Each listener stores its change in details, PrefHelper "main", SettingsHelper or
 * SettingsPref, and most of them queue a delayed restart of the changer through
 * mHandlerRestartAutoWallpapers. The master switch starts or stops the change services and calls
 * enableParameters or disableParameters. Those two methods enable or grey the other controls and
 * set mSpinnerTextColor, which every CSpinnerAdapter reads when it draws.
 */
package ru.pelvaFen.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.activeandroid.Cache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.dialogs.WarningWallDialogFragment;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.services.ScreenService;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.utils.DrawableHelper;
import ru.pelvaFen.wallpapers.auto.AutoWall;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.WallTaskService;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;
import ru.pelvaFen.wallpapers.auto.entities.Interval;

/**
 * Most view fields below are package-private and stay null until onCreate assigns them from the
 * layout, so no method that touches views may run before that.
 */
public class SettingsAutoWallpaperActivity extends BaseActivity {
    public static final String TAG = "SettingsAutoWallpaperActivity";

    /**
     * Request code for the folder picker; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int REQUEST_DIRECTORY = 1;

    /**
     * Count that updateIntervalUI falls back to when it gets no Interval or an Interval with count
     * 0.
     */
    public static final int DEFAULT_COUNT = 15;

    /**
     * Table of selectable intervals built by initInterval; an entry's index equals the seek bar
     * progress that picks it.
     */
    List<Interval> mListInterval = new ArrayList<Interval>();
    CSpinnerAdapter mOrderAdapter;
    /**
     * Spinner adapter whose drop-down rows always use the enable color. Its closed view reads
     * mSpinnerTextColor on each redraw, so mSpinnerTextColor must be set before
     * notifyDataSetChanged for a new color to show.
     */
    private class CSpinnerAdapter extends ArrayAdapter<String> {

        /**
         * The single resource is used for both the closed view and the drop-down rows, because
         * ArrayAdapter applies it to both unless a separate drop-down resource is set.
         */
        public CSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }
        @Override
        public View getDropDownView(int position, View convertView, final ViewGroup parent) {
            // The cast below works because the simple_spinner_dropdown_item row's root view is
            // itself a text view.
            View rowview = super.getDropDownView(position, convertView, parent);
            TextView itemTextView = (TextView) rowview;
            itemTextView.setTextColor(getEnableColor());
            return rowview;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowview = super.getView(position, convertView, parent);
            // Rows from the platform spinner layouts carry the id text1 on their text view.
            TextView itemTextView = rowview.findViewById(android.R.id.text1);
            itemTextView.setTextColor(mSpinnerTextColor);
            // The size is in scaled pixels, the default unit of setTextSize(float).
            itemTextView.setTextSize(14);
            return rowview;
        }
    }

    CSpinnerAdapter mSyncFavAdapter;
    CSpinnerAdapter mInstallAdapter;
    CSpinnerAdapter mDoubleAdapter;
    CSpinnerAdapter mSettingWallAdapter;

    LinearLayout boxSyncFav;
    AppCompatSpinner mSpinnerSyncFav;
    TextView mTxtAutoChangeNotWorking;

    Toolbar mToolbar;
    AppCompatSeekBar mSeekBarInterval;
    TextView mTxtIntervalCount;
    TextView mTxtIntervalValue;

    LinearLayout mLLChooseFolder;
    TextView mDirPath;
    /**
     * Path shown under the folder chooser when details holds no source directory; it is set in
     * setup from the external storage root.
     */
    File mDefaultCustomFolder;
    /**
     * Folder most recently returned by the file manager while this activity lives; the
     * source-checkbox listener writes it back into details when it is not empty.
     */
    String mCustomFolder;

    SwitchCompat mChBxIsEnabledAuto;
    SwitchCompat mChBxIsEnabledDouble;

    AppCompatCheckBox mChBxAutoWallpaperFavorite;
    AppCompatCheckBox mChBxAutoWallpaperDownloaded;
    AppCompatCheckBox mChBxAutoWallpaperCustom;
    AppCompatCheckBox ch_change_wall_unlock;
    AppCompatCheckBox ch_change_lock;

    /**
     * Created in setup; also queried by the restart handler and by updateUI.
     */
    AutoWallpaperHelper mHelper;
    /**
     * Stored settings being edited; the seek bar and source listeners save into this object, and
     * setSourceDir and the source listener create it if it is null.
     */
    AutoWallpaperDetails details;
    boolean isChangeAutoWallpaperSettings;

    TextView lbl_interval;
    TextView lbl_choose_folder;
    TextView lbl_favorite_folder;
    TextView lbl_downloaded_folder;
    TextView lbl_order_change_wallpaper;
    TextView lbl_order_double_wallpaper;
    TextView lbl_ch_double_wallpaper;
    TextView lbl_install;
    TextView lbl_change_wall_unlock;
    TextView lbl_change_lock;
    TextView pm_min;
    TextView lbl_setting_wall;
    TextView lbl_download_fav;

    TextView ttGoneDouble;
    TextView ttGoneDoublePRO;
    TextView ttGoneSFav;
    TextView ttGoneSFavPRO;
    LinearLayout llGoneSFav;
    LinearLayout llGoneDouble;
    LinearLayout llainstall;
    LinearLayout llWievDouble;
    LinearLayout llch_doudle_wallpaper;
    AppCompatSpinner mSpinnerSettingWall;
    LinearLayout mBoxSettingWall;

    AppCompatSpinner mSpOrderChangeWallpaper;
    AppCompatSpinner mSpInstall;
    AppCompatSpinner spinner_wallpaper_double;

    /**
     * Counts the order spinner's selection callbacks and is never reset, so only the first
     * callback during this activity's life is ignored.
     */
    int countSpOrder = 0;
    /**
     * Text color of the closed spinner views. enableParameters, disableParameters and
     * enabledInterval reassign it.
     */
    int mSpinnerTextColor = 0;
    View mBoxWarning;
    View divider1;
    View divider2;
    View dividerD;
    View dividerT;

    AppCompatCheckBox mChWorkManager;
    AppCompatCheckBox mChAlarmManager;
    AppCompatCheckBox mChGcmManager;
    TextView lbl_service;
    TextView lbl_WorkManager;
    TextView lbl_AlarmManager;
    TextView lbl_GcmManager;
    LinearLayout lbl_change_on_dis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored sync-favorites mode above 1 is written back as 0 before any view reads it, so
        // the sync spinner below is handed 0 or a lower value.
        if (SettingsHelper.getSyncFavMode(Cache.getContext()) > 1) {
            SettingsHelper.saveSyncFavMode(Cache.getContext(), 0);
        }

        setContentView(R.layout.activity_settings_auto_wallpaper);

        mToolbar = findViewById(R.id.toolbar);
        mSeekBarInterval = findViewById(R.id.interval);
        mTxtIntervalCount = findViewById(R.id.txt_interval_count);
        mTxtIntervalValue = findViewById(R.id.txt_interval_value);
        mLLChooseFolder = findViewById(R.id.choose_folder);
        mDirPath = findViewById(R.id.dirPath);
        mChBxIsEnabledAuto = findViewById(R.id.ch_auto_wallpaper);
        mChBxIsEnabledDouble = findViewById(R.id.ch_double_wallpaper);
        mChBxAutoWallpaperFavorite = findViewById(R.id.ch_auto_wallpaper_favorite);
        mChBxAutoWallpaperDownloaded = findViewById(R.id.ch_auto_wallpaper_downloaded);
        mChBxAutoWallpaperCustom = findViewById(R.id.ch_auto_wallpaper_custom);
        lbl_favorite_folder = findViewById(R.id.lbl_favorite_folder);
        lbl_downloaded_folder = findViewById(R.id.lbl_downloaded_folder);
        lbl_choose_folder = findViewById(R.id.lbl_choose_folder);
        lbl_change_on_dis = findViewById(R.id.lbl_change_on_dis);
        mSpOrderChangeWallpaper = findViewById(R.id.spinner_order_change_wallpapers);
        mSpInstall = findViewById(R.id.spinner_install);
        spinner_wallpaper_double = findViewById(R.id.spinner_wallpaper_double);
        lbl_interval = findViewById(R.id.lbl_interval);
        lbl_order_change_wallpaper = findViewById(R.id.lbl_order_change_wallpaper);
        lbl_order_double_wallpaper = findViewById(R.id.lbl_order_double_wallpaper);
        lbl_ch_double_wallpaper = findViewById(R.id.lbl_ch_double_wallpaper);
        lbl_install = findViewById(R.id.lbl_install);
        pm_min = findViewById(R.id.pm_min);
        ttGoneDouble = findViewById(R.id.ttGoneDouble);
        ttGoneDoublePRO = findViewById(R.id.ttGoneDoublePRO);
        ttGoneSFav = findViewById(R.id.ttGoneSFav);
        ttGoneSFavPRO = findViewById(R.id.ttGoneSFavPRO);
        llGoneSFav = findViewById(R.id.llGoneSFav);
        llGoneDouble = findViewById(R.id.llGoneDouble);
        llWievDouble = findViewById(R.id.llWievDouble);
        llch_doudle_wallpaper = findViewById(R.id.llch_doudle_wallpaper);
        llainstall = findViewById(R.id.llainstall);
        divider1 = findViewById(R.id.divider_1);
        divider2 = findViewById(R.id.divider_2);
        dividerD = findViewById(R.id.divider_d);
        dividerT = findViewById(R.id.divider_t);
        mBoxWarning = findViewById(R.id.box_warning);
        ch_change_wall_unlock = findViewById(R.id.ch_change_wall_unlock);
        lbl_change_wall_unlock = findViewById(R.id.lbl_change_wall_unlock);
        ch_change_lock = findViewById(R.id.ch_change_lock);
        lbl_change_lock = findViewById(R.id.lbl_change_lock);
        mSpinnerSettingWall = findViewById(R.id.spinner_setting_wall);
        mBoxSettingWall = findViewById(R.id.box_setting_wall);
        lbl_setting_wall = findViewById(R.id.lbl_setting_wall);
        lbl_download_fav = findViewById(R.id.lbl_download_fav);
        mTxtAutoChangeNotWorking = findViewById(R.id.txt_autochange_not_working);
        boxSyncFav = findViewById(R.id.box_sync_fav);
        mSpinnerSyncFav = findViewById(R.id.spinner_sync_fav);

        // White is the starting color; setup later replaces it through enableParameters or
        // disableParameters.
        mSpinnerTextColor = ContextCompat.getColor(this, R.color.white);

        mChWorkManager = findViewById(R.id.ch_WorkManager);
        mChAlarmManager = findViewById(R.id.ch_AlarmManager);
        mChGcmManager = findViewById(R.id.ch_GcmManager);

        lbl_service = findViewById(R.id.lbl_service);
        lbl_WorkManager = findViewById(R.id.lbl_WorkManager);
        lbl_AlarmManager = findViewById(R.id.lbl_AlarmManager);
        lbl_GcmManager = findViewById(R.id.lbl_GcmManager);

        // From API 29 the custom-folder checkbox and the folder chooser row are hidden, leaving
        // only the favorite and downloaded sources selectable.
        if (Build.VERSION.SDK_INT >= 29) {
            mChBxAutoWallpaperCustom.setVisibility(View.GONE);
            mLLChooseFolder.setVisibility(View.GONE);
        }

        setupToolbar(mToolbar);

        // initInterval must run before setup, because setup's updateUI calls setProgress, and
        // progress is clamped to the seek bar's max.
        initInterval();

        setup();
    }

    /**
     * The single View parameter matches the signature that an android:onClick handler takes; the
     * method only shows the warning dialog.
     */
    public void onWarningBoxAutoWall(View view) {
        new WarningWallDialogFragment().show(getSupportFragmentManager(), "dialog");
    }

    private void setup() {
        getSupportActionBar().setTitle(getString(R.string.title_settings_auto_wallpaper));

        // On API 21 to 23 the install row is hidden unless SettingsPref reports a Xiaomi device;
        // below API 21 the whole wallpaper-setting box is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !SettingsPref.isXiaomi(this)) {
                llainstall.setVisibility(View.GONE);
            }
        } else {
            mBoxSettingWall.setVisibility(View.GONE);
        }
        // These three rows are hidden on every device, although the lock checkbox still gets a
        // listener further down.
        lbl_change_on_dis.setVisibility(View.GONE);
        lbl_change_lock.setVisibility(View.GONE);
        ch_change_lock.setVisibility(View.GONE);

        mDefaultCustomFolder = new File(Environment.getExternalStorageDirectory().getPath());
        mLLChooseFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectManualFolder();
            }
        });

        // updateUI runs before any listener is attached, so its setChecked and setProgress calls
        // restore the stored state without saving it again, broadcasting, or scheduling a restart.
        mHelper = new AutoWallpaperHelper();
        details = mHelper.getAutoWallpaperDetails();
        updateUI(details);

        mSettingWallAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.set_wall_list));

        // Maps a seek bar position to an interval and saves it. For example, progress 20 lands in
        // the 5-minute block (index 14 is 15 minutes), giving 15 + 6 * 5 = 45 minutes, so position
        // 20, count 45 and value 0 are stored.
        mSeekBarInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // A position beyond the table skips saving, but the restart below is still queued.
                if (mListInterval.size() > position) {
                    Interval interval = mListInterval.get(position);
                    updateIntervalUI(interval);
                    details.setPosition(position);
                    details.setCount(interval.count);
                    details.setValue(interval.value);
                    details.save();
                }
                // Called for every progress change, so a drag queues many restarts; the debounce
                // in restartAutoWallpapers collapses them into a single start.
                restartAutoWallpapers();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mChBxIsEnabledAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The broadcast is sent only when switching on, and it carries this app's package
                // name as an extra.
                if (isChecked) {
                    Intent intent = new Intent("ru.pelvaFen.autochange");
                    intent.putExtra("extra_package_name", getApplicationContext().getPackageName());
                    sendBroadcast(intent);
                }

                if (isChecked) {
                    mBoxWarning.setVisibility(View.VISIBLE);
                    ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));
                    ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));
                } else {
                    mBoxWarning.setVisibility(View.GONE);
                    ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark));
                    ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark));
                }
                // The enabled flag is stored before the services are started, and the restart
                // handler also checks this flag.
                AutoWallpaperHelper.enabled(SettingsAutoWallpaperActivity.this, isChecked);
                boolean unlockMode = AutoWallpaperHelper.getUnlockChangeWall(SettingsAutoWallpaperActivity.this);
                // Switching on starts ScreenService in unlock mode and the timed changer
                // otherwise. Switching off stops ScreenService in both modes and also cancels the
                // WallTaskService tasks when not in unlock mode.
                if (isChecked) {
                    if (unlockMode) {
                        ScreenService.start(SettingsAutoWallpaperActivity.this);
                    } else {
                        AutoWall.startAutoWall(SettingsAutoWallpaperActivity.this, true);
                    }
                } else {
                    if (unlockMode) {
                        ScreenService.stop(SettingsAutoWallpaperActivity.this);
                    } else {
                        ScreenService.stop(SettingsAutoWallpaperActivity.this);
                        WallTaskService.cancelAllTasks(SettingsAutoWallpaperActivity.this);
                    }
                }
                // The controls are re-coloured after the services change, and enableParameters
                // reads the unlock flag to decide whether the interval row stays grey.
                if (isChecked) {
                    enableParameters();
                } else {
                    disableParameters();
                }
            }
        });

        mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mChBxAutoWallpaperCustom.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // This PrefHelper "main" store also holds install_auto_wall and double_auto_wallpaper,
        // which are read further down.
        PrefHelper helper = new PrefHelper(this, "main");
        int order = helper.getInt("order_wallpapers", 0);
        mOrderAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.order_change_wallpapers_list));
        mSyncFavAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.place_sync_fav));
        mInstallAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.install_wallpaper));
        mDoubleAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.double_wallpaper));

        // Each spinner gets its own adapter instance, because a CSpinnerAdapter redraws only the
        // spinner it is attached to.
        mSpOrderChangeWallpaper.setAdapter(mOrderAdapter);
        mSpInstall.setAdapter(mInstallAdapter);
        spinner_wallpaper_double.setAdapter(mDoubleAdapter);
        mSpinnerSettingWall.setAdapter(mSettingWallAdapter);

        mSettingWallAdapter.notifyDataSetChanged();
        mInstallAdapter.notifyDataSetChanged();
        mDoubleAdapter.notifyDataSetChanged();

        // The stored order is selected before the listener is attached; the listener then skips
        // its first callback through countSpOrder.
        mSpOrderChangeWallpaper.setSelection(order);
        mSpOrderChangeWallpaper.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                countSpOrder++;
                // the first call comes from the initial selection, not from the user
                if (countSpOrder > 1) {
                    PrefHelper helper = new PrefHelper(SettingsAutoWallpaperActivity.this, "main");
                    helper.saveInt("order_wallpapers", position);
                    restartAutoWallpapers();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Unlike the order spinner, the install spinner saves on every callback, including the
        // first one after layout, which writes the stored value back unchanged. It does not queue
        // a restart.
        int install = helper.getInt("install_auto_wall", 0);
        mSpInstall.setSelection(install);
        mSpInstall.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrefHelper helper = new PrefHelper(SettingsAutoWallpaperActivity.this, "main");
                helper.saveInt("install_auto_wall", position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // This must follow the creation of all five adapters, because enableParameters and
        // disableParameters call notifyDataSetChanged on each of them.
        boolean enabled = mHelper.isEnabled(SettingsAutoWallpaperActivity.this);
        if (enabled) {
            enableParameters();
        } else {
            disableParameters();
        }

        // The stored flag is set before the listener is attached, so restoring it neither saves
        // nor restarts anything.
        boolean ifDouble = SettingsHelper.isAutoDouble(SettingsAutoWallpaperActivity.this);
        mChBxIsEnabledDouble.setChecked(ifDouble);
        mChBxIsEnabledDouble.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The double-wallpaper options row and the install row are shown as alternatives:
                // turning double on hides install, and turning it off shows install again.
                if (isChecked) {
                    llWievDouble.setVisibility(View.VISIBLE);
                    llainstall.setVisibility(View.GONE);
                } else {
                    llWievDouble.setVisibility(View.GONE);
                    llainstall.setVisibility(View.VISIBLE);
                }
                SettingsHelper.saveAutoDouble(SettingsAutoWallpaperActivity.this, isChecked);
                restartAutoWallpapers();
            }
        });

        // When all three FonApplication flags are 0, the sync and double rows are hidden. The PRO
        // rows are shown, and coloured by the enabled state, only if ConfigHelper.isShowPRO();
        // otherwise they and dividerD are hidden too.
        if (FonApplication.AD_SHOW == 0 && FonApplication.AD_STOP == 0 && FonApplication.SUBSCRIBED_STATUS == 0) {
            boxSyncFav.setVisibility(View.GONE);
            llWievDouble.setVisibility(View.GONE);
            llch_doudle_wallpaper.setVisibility(View.GONE);
            if (ConfigHelper.isShowPRO()) {
                llGoneDouble.setVisibility(View.VISIBLE);
                llGoneSFav.setVisibility(View.VISIBLE);
                if(enabled){
                    ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));
                    ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));
                }else{
                    ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark));
                    ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark));
                }
            } else {
                llGoneDouble.setVisibility(View.GONE);
                dividerD.setVisibility(View.GONE);
                llGoneSFav.setVisibility(View.GONE);
            }
        } else {
            // In the other case the PRO rows are hidden, and the double and install rows follow
            // the stored double flag, just as the checkbox listener sets them.
            llGoneDouble.setVisibility(View.GONE);
            llGoneSFav.setVisibility(View.GONE);
            if (ifDouble) {
                llWievDouble.setVisibility(View.VISIBLE);
                llainstall.setVisibility(View.GONE);
            } else {
                llWievDouble.setVisibility(View.GONE);
                llainstall.setVisibility(View.VISIBLE);
            }
        }

        // Both PRO rows open the same app page, ConfigHelper.getPro(), in the store.
        llGoneDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openAppInMarket(SettingsAutoWallpaperActivity.this, ConfigHelper.getPro(), false);
            }
        });
        llGoneSFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openAppInMarket(SettingsAutoWallpaperActivity.this, ConfigHelper.getPro(), false);
            }
        });

        // This listener also fires once after layout, so opening the screen saves the current
        // value and queues a restart; the restart then runs only if auto change is enabled.
        int dbWall = helper.getInt("double_auto_wallpaper", 0);
        spinner_wallpaper_double.setSelection(dbWall);
        spinner_wallpaper_double.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrefHelper helper = new PrefHelper(SettingsAutoWallpaperActivity.this, "main");
                helper.saveInt("double_auto_wallpaper", position);
                restartAutoWallpapers();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // These are attached only after updateUI has checked the stored service type, so restoring
        // it does not call setTypeOfService.
        mChWorkManager.setOnCheckedChangeListener(mChServiceListener);
        mChAlarmManager.setOnCheckedChangeListener(mChServiceListener);
        mChGcmManager.setOnCheckedChangeListener(mChServiceListener);

        ch_change_wall_unlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored first, so later changeColorForControlls and
                // setEnableControlls calls see the new mode. Unlock mode stops timed changes and
                // greys the interval, while leaving unlock mode restarts the timer without the
                // flag that the master switch passes.
                AutoWallpaperHelper.setUnlockChangeWall(SettingsAutoWallpaperActivity.this, isChecked);
                if (isChecked) {
                    SettingsAutoWallpaperActivity.this.startService(new Intent(SettingsAutoWallpaperActivity.this, ScreenService.class));
                    disableInterval();
                    WallTaskService.cancelAllTasks(SettingsAutoWallpaperActivity.this);
                    Toast.makeText(SettingsAutoWallpaperActivity.this, getString(R.string.change_wall_when_unlock_if), Toast.LENGTH_LONG).show();
                } else {
                    SettingsAutoWallpaperActivity.this.stopService(new Intent(SettingsAutoWallpaperActivity.this, ScreenService.class));
                    enabledInterval();
                    AutoWall.startAutoWall(SettingsAutoWallpaperActivity.this, false);
                }
            }
        });

        ch_change_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the flag is stored here; nothing is restarted.
                AutoWallpaperHelper.setLockChangeWall(SettingsAutoWallpaperActivity.this, isChecked);
            }
        });

        // The stored wall type is selected before the listener is attached, and the listener then
        // saves every selection, including the one made on layout.
        int setWallType = SettingsPref.getSetWallType(this);
        mSpinnerSettingWall.setSelection(setWallType);
        mSpinnerSettingWall.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingsPref.setSetWallType(SettingsAutoWallpaperActivity.this, position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        mTxtAutoChangeNotWorking.setTextColor(ContextCompat.getColor(this, R.color.white));
        // The adapter is always attached, but the stored mode and the save listener are applied
        // only when ConfigHelper.isShowAutoChange() is true; otherwise the spinner shows its first
        // entry and choices are not stored.
        mSpinnerSyncFav.setAdapter(mSyncFavAdapter);
        if (ConfigHelper.isShowAutoChange()) {
            final int syncFavMode = SettingsHelper.getSyncFavMode(this);
            mSpinnerSyncFav.setSelection(syncFavMode);
            mSpinnerSyncFav.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Skips the initial layout callback, which reports the stored mode.
                    if (SettingsHelper.getSyncFavMode(SettingsAutoWallpaperActivity.this) != position) {
                        SettingsHelper.saveSyncFavMode(SettingsAutoWallpaperActivity.this, position);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

    }

    /**
     * Grey used for text, tints and spinner backgrounds while auto change is off, and for the
     * interval row in unlock mode.
     */
    public int getDisableColor() {
        return ContextCompat.getColor(this, R.color.disabled_dark);
    }

    public int getEnableColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    /**
     * Pushes stored state into the views without saving anything; it relies on listeners not yet
     * being attached.
     */
    private void updateUI(AutoWallpaperDetails details) {
        boolean enabled = mHelper.isEnabled(this);
        mChBxIsEnabledAuto.setChecked(enabled);
        if (enabled) {
            mBoxWarning.setVisibility(View.VISIBLE);
        } else {
            mBoxWarning.setVisibility(View.GONE);
        }

        ch_change_wall_unlock.setChecked(AutoWallpaperHelper.getUnlockChangeWall(this));
        ch_change_lock.setChecked(AutoWallpaperHelper.getLockChangeWall(this));

        // source: 0 - favorite, 1 - downloaded, 2 - custom folder
        if (details.getSource() == 1) {
            mChBxAutoWallpaperDownloaded.setChecked(true);
            mChBxAutoWallpaperFavorite.setChecked(false);
            mChBxAutoWallpaperCustom.setChecked(false);
        } else if (details.getSource() == 0) {
            mChBxAutoWallpaperDownloaded.setChecked(false);
            mChBxAutoWallpaperFavorite.setChecked(true);
            mChBxAutoWallpaperCustom.setChecked(false);
        } else if (details.getSource() == 2) {
            mChBxAutoWallpaperDownloaded.setChecked(false);
            mChBxAutoWallpaperFavorite.setChecked(false);
            mChBxAutoWallpaperCustom.setChecked(true);
        }

        // An empty or null source directory shows the default external storage path instead.
        if (!TextUtils.isEmpty(details.getSourceDir())) {
            updateCustomPath(details.getSourceDir());
        } else {
            mDirPath.setText(mDefaultCustomFolder.getAbsolutePath());
        }

        // The labels are built from the stored count and value, not from the table entry at the
        // stored position.
        updateIntervalUI(new Interval(details.getCount(), details.getValue()));
        mSeekBarInterval.setProgress(details.getPosition());

        // Type 0 checks WorkManager and 1 checks AlarmManager; any other stored value checks the
        // GCM box.
        switch (AutoWallpaperHelper.getTypeOfService(this)) {
            case 0:
                mChWorkManager.setChecked(true);
                mChAlarmManager.setChecked(false);
                mChGcmManager.setChecked(false);
                break;
            case 1:
                mChWorkManager.setChecked(false);
                mChAlarmManager.setChecked(true);
                mChGcmManager.setChecked(false);
                break;
            default:
                mChWorkManager.setChecked(false);
                mChAlarmManager.setChecked(false);
                mChGcmManager.setChecked(true);
                break;
        }
    }

    /**
     * An empty path leaves the label unchanged. A path that FHelper parses as a DocFIle is shown
     * in its formatted full form; any other path is shown as given.
     */
    private void updateCustomPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            IFile customFolder = FHelper.parse(path);
            if (customFolder instanceof DocFIle) {
                DocFIle docFile = (DocFIle) customFolder;
                path = docFile.getFormattedFullPath();
                mDirPath.setText(path);
            } else {
                mDirPath.setText(path);
            }
        }
    }

    /**
     * The chosen folder comes back in onActivityResult, not here.
     */
    private void openSelectManualFolder() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        startActivityForResult(intent, REQUEST_DIRECTORY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        // A cancelled pick, or a result with another request code, leaves details and the label
        // unchanged.
        if (requestCode == REQUEST_DIRECTORY && resultCode == RESULT_OK) {
            mCustomFolder = returnIntent.getStringExtra("selected_dir");
            setSourceDir(mCustomFolder);
            updateCustomPath(mCustomFolder);
        }
    }

    /**
     * Only the directory changes; the source value is kept and no restart is queued.
     */
    public void setSourceDir(String sourceDir) {
        if (details == null) {
            details = new AutoWallpaperDetails();
        }
        details.setSourceDir(sourceDir);
        details.save();
    }

    /**
     * Builds the count label, the unit label and the tolerance text. For example, count 45 with
     * value 0 shows "45", the minute plural and "± 5"; count 6 shows "± 2"; count 3 shows no
     * tolerance. Value 1 shows hours with ± 15 under service type 0 and ± 10 otherwise, and value
     * 2 shows days with ± 20.
     */
    private void updateIntervalUI(Interval interval) {
        int value = 0;
        int count = DEFAULT_COUNT;
        if (interval != null) {
            value = interval.getValue();
            count = interval.getCount();
        }

        if (count == 0) {
            count = DEFAULT_COUNT;
        }

        String txt = String.valueOf(count);
        mTxtIntervalCount.setText(txt);

        // The minute word after the tolerance is pluralised by count, not by the tolerance number.
        String minuteTxt = getResources().getQuantityString(R.plurals.interval_minute, count);
        int serviceType = AutoWallpaperHelper.getTypeOfService(this);

        // For a value other than 0, 1 or 2, txt keeps the count string, so the unit label repeats
        // the number.
        if (value == 0) {
            txt = getResources().getQuantityString(R.plurals.interval_minute, count);
            if (count >= 15) {
                pm_min.setText("\u00B1 5 " + minuteTxt);
            } else if (count >= 4) {
                pm_min.setText("\u00B1 2 " + minuteTxt);
            } else {
                pm_min.setText("");
            }
        } else if (value == 1) {
            txt = getResources().getQuantityString(R.plurals.interval_hour, count);
            if (serviceType == 0) {
                pm_min.setText("\u00B1 15 " + minuteTxt);
            } else {
                pm_min.setText("\u00B1 10 " + minuteTxt);
            }
        } else if (value == 2) {
            txt = getResources().getQuantityString(R.plurals.interval_day, count);
            pm_min.setText("\u00B1 20 " + minuteTxt);
        }

        mTxtIntervalValue.setText(txt);
    }

    /**
     * Builds 53 entries: 1 to 14 minutes, 15 to 55 minutes in steps of 5, 1 to 23 hours, and 1 to
     * 7 days. Value 0 means minutes, 1 means hours and 2 means days.
     */
    private void initInterval() {
        mListInterval.clear();
        for (int i = 1; i < 15; i++) {
            mListInterval.add(new Interval(i, 0));
        }

        for (int i = 15; i < 60; i = i + 5) {
            mListInterval.add(new Interval(i, 0));
        }

        for (int i = 1; i < 24; i++) {
            mListInterval.add(new Interval(i, 1));
        }

        for (int i = 1; i <= 7; i++) {
            mListInterval.add(new Interval(i, 2));
        }

        // The max is the last index, 52, so every seek bar position has an entry in the list.
        mSeekBarInterval.setMax(mListInterval.size() - 1);
    }

    /**
     * Makes the three source checkboxes behave like radio buttons. Listeners are detached while
     * the boxes are set, so the setChecked calls do not re-enter this method. The clicked box is
     * forced checked even when the user just unchecked it.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(null);
            mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(null);
            mChBxAutoWallpaperCustom.setOnCheckedChangeListener(null);
            // If the id matches none of the three boxes, source 0 (favorite) is saved.
            int source = 0;

            if (buttonView.getId() == R.id.ch_auto_wallpaper_favorite) {
                mChBxAutoWallpaperFavorite.setChecked(true);
                mChBxAutoWallpaperDownloaded.setChecked(false);
                mChBxAutoWallpaperCustom.setChecked(false);
                source = 0;
            } else if (buttonView.getId() == R.id.ch_auto_wallpaper_downloaded) {
                mChBxAutoWallpaperFavorite.setChecked(false);
                mChBxAutoWallpaperDownloaded.setChecked(true);
                mChBxAutoWallpaperCustom.setChecked(false);
                source = 1;
            } else if (buttonView.getId() == R.id.ch_auto_wallpaper_custom) {
                // The picker only starts here, and its result arrives later through
                // onActivityResult. The save below therefore uses whatever mCustomFolder held
                // before the pick.
                openSelectManualFolder();
                mChBxAutoWallpaperFavorite.setChecked(false);
                mChBxAutoWallpaperDownloaded.setChecked(false);
                mChBxAutoWallpaperCustom.setChecked(true);
                source = 2;
            }

            mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mChBxAutoWallpaperCustom.setOnCheckedChangeListener(mOnCheckedChangeListener);

            if (details == null) {
                details = new AutoWallpaperDetails();
            }
            details.setSource(source);
            // The directory is overwritten only after a folder has been picked in this activity;
            // otherwise the stored directory stays.
            if (!TextUtils.isEmpty(mCustomFolder)) {
                details.setSourceDir(mCustomFolder);
            }
            details.save();

            isChangeAutoWallpaperSettings = true;

            restartAutoWallpapers();
        }
    };

    /**
     * Message 301 starts the timed changer, but only if auto change is still enabled when the
     * delay ends.
     */
    Handler mHandlerRestartAutoWallpapers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mHelper.isEnabled(SettingsAutoWallpaperActivity.this)) {
                AutoWall.startAutoWall(SettingsAutoWallpaperActivity.this, false);
            }
        }
    };

    /**
     * Debounce: any pending restart is dropped and a new one is posted for 5000 ms later. For
     * example, three changes made 1 s apart cause one start, 5 s after the last change.
     */
    private void restartAutoWallpapers() {
            mHandlerRestartAutoWallpapers.removeMessages(301);
            mHandlerRestartAutoWallpapers.sendEmptyMessageDelayed(301, 5000);
    }

    /**
     * Uses the same detach, set and reattach pattern as the source checkboxes. It stores service
     * type 0, 1 or 2 and forces the clicked box checked, but queues no restart.
     */
    private final CompoundButton.OnCheckedChangeListener mChServiceListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mChWorkManager.setOnCheckedChangeListener(null);
            mChAlarmManager.setOnCheckedChangeListener(null);
            mChGcmManager.setOnCheckedChangeListener(null);
            if (buttonView.getId() == mChWorkManager.getId()) {
                mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 0);
                mChAlarmManager.setChecked(false);
                mChWorkManager.setChecked(true);
                mChGcmManager.setChecked(false);
            } else if (buttonView.getId() == mChAlarmManager.getId()) {
                mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 1);
                mChAlarmManager.setChecked(true);
                mChWorkManager.setChecked(false);
                mChGcmManager.setChecked(false);
            } else if (buttonView.getId() == mChGcmManager.getId()) {
                mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 2);
                mChAlarmManager.setChecked(false);
                mChWorkManager.setChecked(false);
                mChGcmManager.setChecked(true);
            }
            mChWorkManager.setOnCheckedChangeListener(mChServiceListener);
            mChAlarmManager.setOnCheckedChangeListener(mChServiceListener);
            mChGcmManager.setOnCheckedChangeListener(mChServiceListener);
        }
    };

    /**
     * Applies one color to the tints and labels. The interval row then gets the enable color, or
     * the grey when unlock mode is on, while auto change is enabled; while it is disabled the row
     * gets the given color.
     */
    private void changeColorForControlls(boolean enabled, int color) {
        DrawableHelper.setTint(mChBxAutoWallpaperFavorite, color);
        DrawableHelper.setTint(mChBxAutoWallpaperDownloaded, color);
        DrawableHelper.setTint(mChBxAutoWallpaperCustom, color);
        DrawableHelper.setTint(ch_change_wall_unlock, color);
        DrawableHelper.setTint(ch_change_lock, color);
        DrawableHelper.setTint(mChAlarmManager, color);
        DrawableHelper.setTint(mChWorkManager, color);
        DrawableHelper.setTint(mChGcmManager, color);

        lbl_favorite_folder.setTextColor(color);
        lbl_downloaded_folder.setTextColor(color);
        lbl_choose_folder.setTextColor(color);
        mDirPath.setTextColor(color);
        lbl_order_change_wallpaper.setTextColor(color);
        lbl_order_double_wallpaper.setTextColor(color);
        lbl_ch_double_wallpaper.setTextColor(color);
        lbl_install.setTextColor(color);
        pm_min.setTextColor(color);
        lbl_setting_wall.setTextColor(color);
        lbl_download_fav.setTextColor(color);

        lbl_change_wall_unlock.setTextColor(color);
        lbl_change_lock.setTextColor(color);
        lbl_AlarmManager.setTextColor(color);
        lbl_service.setTextColor(color);
        lbl_WorkManager.setTextColor(color);
        if (!enabled || !AutoWallpaperHelper.getUnlockChangeWall(this)) {
            lbl_interval.setTextColor(color);
            pm_min.setTextColor(color);
            mTxtIntervalCount.setTextColor(color);
            mTxtIntervalValue.setTextColor(color);
        }

        // This block decides the interval row's final color and overrides the assignment made just
        // above it.
        if (enabled) {
            if (AutoWallpaperHelper.getUnlockChangeWall(this)) {
                int disableColor = getDisableColor();
                lbl_interval.setTextColor(disableColor);
                pm_min.setTextColor(disableColor);
                mTxtIntervalCount.setTextColor(disableColor);
                mTxtIntervalValue.setTextColor(disableColor);
            } else {
                int enableColor = getEnableColor();
                lbl_interval.setTextColor(enableColor);
                pm_min.setTextColor(enableColor);
                mTxtIntervalCount.setTextColor(enableColor);
                mTxtIntervalValue.setTextColor(enableColor);
            }
        } else {
            lbl_interval.setTextColor(color);
            pm_min.setTextColor(color);
            mTxtIntervalCount.setTextColor(color);
            mTxtIntervalValue.setTextColor(color);
        }
    }

    /**
     * mChBxIsEnabledAuto is not in this list, so the master switch stays usable while everything
     * else is disabled.
     */
    private void setEnableControlls(boolean enabled) {
        mChBxAutoWallpaperFavorite.setEnabled(enabled);
        mChBxAutoWallpaperDownloaded.setEnabled(enabled);
        mChBxIsEnabledDouble.setEnabled(enabled);
        mChBxAutoWallpaperCustom.setEnabled(enabled);
        mSpOrderChangeWallpaper.setEnabled(enabled);
        mSpInstall.setEnabled(enabled);
        spinner_wallpaper_double.setEnabled(enabled);
        mLLChooseFolder.setEnabled(enabled);
        mSpinnerSettingWall.setEnabled(enabled);
        mSpinnerSyncFav.setEnabled(enabled);

        mChAlarmManager.setEnabled(enabled);
        mChWorkManager.setEnabled(enabled);
        mChGcmManager.setEnabled(enabled);
        // The seek bar is usable only when auto change is on and unlock mode is off, because in
        // unlock mode the change follows unlocking instead of a timer.
        if(enabled){
            if (AutoWallpaperHelper.getUnlockChangeWall(this)) {
                mSeekBarInterval.setEnabled(false);
            }else{
                mSeekBarInterval.setEnabled(true);
            }
        }else {
            mSeekBarInterval.setEnabled(false);
        }
        ch_change_wall_unlock.setEnabled(enabled);
        ch_change_lock.setEnabled(enabled);
    }

    private void enableParameters() {
        // mSpinnerTextColor is set before the adapters are refreshed so the closed spinner views
        // redraw white.
        mSpinnerTextColor = getEnableColor();

        // Controls are enabled before they are re-coloured, and changeColorForControlls re-reads
        // the unlock flag for the interval row.
        setEnableControlls(true);
        changeColorForControlls(true, mSpinnerTextColor);

        // SRC_ATOP tints the spinner background, including its arrow, with the same color as the
        // text.
        mSpOrderChangeWallpaper.getBackground().setColorFilter(mSpinnerTextColor, PorterDuff.Mode.SRC_ATOP);
        mSpInstall.getBackground().setColorFilter(mSpinnerTextColor, PorterDuff.Mode.SRC_ATOP);
        spinner_wallpaper_double.getBackground().setColorFilter(mSpinnerTextColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSettingWall.getBackground().setColorFilter(mSpinnerTextColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSyncFav.getBackground().setColorFilter(mSpinnerTextColor, PorterDuff.Mode.SRC_ATOP);
        // Refreshing each adapter makes its closed view call getView again and pick up the new
        // mSpinnerTextColor.
        mOrderAdapter.notifyDataSetChanged();
        mSettingWallAdapter.notifyDataSetChanged();
        mInstallAdapter.notifyDataSetChanged();
        mDoubleAdapter.notifyDataSetChanged();
        mSyncFavAdapter.notifyDataSetChanged();

    }

    private void disableParameters() {
        mSpinnerTextColor = R.color.white;

        int disableColor = getDisableColor();
        // Colors are applied before the controls are disabled, the reverse of the order in
        // enableParameters.
        changeColorForControlls(false, disableColor);
        setEnableControlls(false);

        // mSpinnerTextColor is set to the disabled color before the spinner backgrounds are tinted
        // and the adapters refreshed, so the closed views redraw grey.
        mSpinnerTextColor = disableColor;

        // The spinner backgrounds get the same grey as their text.
        mSpOrderChangeWallpaper.getBackground().setColorFilter(mSpinnerTextColor, PorterDuff.Mode.SRC_ATOP);
        mSpInstall.getBackground().setColorFilter(mSpinnerTextColor, PorterDuff.Mode.SRC_ATOP);
        spinner_wallpaper_double.getBackground().setColorFilter(mSpinnerTextColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSettingWall.getBackground().setColorFilter(mSpinnerTextColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSyncFav.getBackground().setColorFilter(mSpinnerTextColor, PorterDuff.Mode.SRC_ATOP);
        mOrderAdapter.notifyDataSetChanged();
        mSettingWallAdapter.notifyDataSetChanged();
        mInstallAdapter.notifyDataSetChanged();
        mDoubleAdapter.notifyDataSetChanged();
        mSyncFavAdapter.notifyDataSetChanged();
    }

    /**
     * Greys the interval row only. mSpinnerTextColor, which the spinner adapters use, is left as
     * it is.
     */
    private void disableInterval() {
        // The same grey as getDisableColor.
        int color = ContextCompat.getColor(this, R.color.disabled_dark);
        mSeekBarInterval.setEnabled(false);

        lbl_interval.setTextColor(color);
        pm_min.setTextColor(color);
        mTxtIntervalCount.setTextColor(color);
        mTxtIntervalValue.setTextColor(color);
    }

    private void enabledInterval() {
        // Besides restoring the interval row, this sets mSpinnerTextColor to white, and the
        // spinners' closed views show that color the next time they redraw.
        mSpinnerTextColor = ContextCompat.getColor(this, R.color.white);
        mSeekBarInterval.setEnabled(true);

        lbl_interval.setTextColor(mSpinnerTextColor);
        pm_min.setTextColor(mSpinnerTextColor);
        mTxtIntervalCount.setTextColor(mSpinnerTextColor);
        mTxtIntervalValue.setTextColor(mSpinnerTextColor);
    }

}
