/*
 * Shows the device name and a screen size, lets the user pick a different size from a
 * server-supplied list, then moves on to MainActivity. onCreate binds the views, styles the window
 * and wires the buttons. Tapping the resolution label opens a dialog that shows a spinner while
 * getDevicesResolution fetches sections, flattens their images into "WxH" strings and hands them
 * to onResolutionsLoaded. The adapter highlights the entry matching the current size label, and a
 * tap writes that size to the label and to SettingsPref. Skip and Next both hide the buttons, show
 * progress, start MainActivity and finish; Skip also passes a message extra.
 */
package ru.pelvaFen.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.SectionImg;
import ru.pelvaFen.net.entities.SectionOption;
import ru.pelvaFen.net.entities.SectionResponse;
import ru.pelvaFen.net.entities.SectionValue;
import ru.pelvaFen.ui.widgets.CustomToast;

public class DeviceActivity extends BaseActivity {

    /**
     * Intent extra key under which onSkipClick passes a message string to MainActivity.
     */
    public static final String EXTRA_SNACKBAR = "extra_snackbar";
    /**
     * Field initializers run when the activity object is constructed, before onCreate, so these
     * values are read once per instance and shown by setup.
     */
    int REL_WIDTH = SettingsPref.getRealSizeDisplay("w", 1);
    int REL_HEIGHT = SettingsPref.getRealSizeDisplay("h", 2);
    RelativeLayout mRoot;
    TextView mTvDevice;
    TextView mTvSize;
    TextView mTvResolution;
    Button btnSkip;
    Button btnNext;
    ProgressBar progress;
    ViewGroup viewGroup;

    /**
     * Uses the system display density and truncates, e.g. 250 dp at density 1.5 gives 375 px, and
     * 3 dp at density 1.75 gives 5.25, cast to 5.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Returns the index of the first entry equal, ignoring case, to the size label, so "1080X1920"
     * matches "1080x1920"; with no match or an empty list it returns 0.
     */
    private int getActivePosition(List<String> data) {
        String size = mTvSize.getText().toString();
        int length = data.size();
        for (int i = 0; i < length; i++) {
            if (size.equalsIgnoreCase(data.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Scales red, green and blue by factor, rounding and capping each at 255, and keeps alpha;
     * e.g. green 101 at factor 0.7 gives 70.7, rounded to 71.
     */
    private static int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    /**
     * Fills the device and size labels from the build info and the stored size, and makes the
     * resolution label open the picker dialog.
     */
    private void setup() {
        String model = android.os.Build.MODEL;
        String vendor = android.os.Build.BRAND;
        if (model.contains("Lenovo")) {
            model = model.replace("Lenovo ", "");
        }
        mTvDevice.setText(vendor + " " + model);
        mTvSize.setText(REL_WIDTH + "x" + REL_HEIGHT);
        mTvResolution.setOnClickListener(v -> {
            openDialog();
        });
    }

    /**
     * Private no-argument overload; finish() removes this screen so Back does not return to it.
     */
    private void startActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Requests sections for the current language and reports through callback either null or a
     * non-empty list of "WxH" strings.
     */
    public void getDevicesResolution(final DeviceResolutionLoaderCallback callback) {
        Map<String, String> options = RequestHelper.getSectionData(FonApplication.Lang, FonApplication.mLangDef);
        HttpHelper.getInstance().getHttpService().getSections(options, new Callback<SectionResponse>() {

            @Override
            public void failure(RetrofitError error) {
                // Network errors yield null, which onResolutionsLoaded turns into a toast.
                callback.onLoad(null);
            }

            @Override
            public void success(SectionResponse response, Response rawResponse) {
                if (response == null || response.value == null) {
                    callback.onLoad(null);
                    return;
                }
                SectionValue value = response.value;
                ArrayList<SectionOption> options = value.toOption();
                if (options == null) {
                    callback.onLoad(null);
                    return;
                }
                // Every image of every option is flattened in order; duplicate sizes are kept as
                // separate entries.
                ArrayList<String> resolutions = new ArrayList<>();
                int optionSize = options.size();
                for (int i = 0; i < optionSize; i++) {
                    SectionOption option = options.get(i);
                    ArrayList<SectionImg> images = option.img;
                    if (images != null) {
                        int imageCount = images.size();
                        for (int j = 0; j < imageCount; j++) {
                            SectionImg image = images.get(j);
                            String size = image.width + "x" + image.height;
                            resolutions.add(size);
                        }
                    }
                }
                // An empty result is reported as null, so the callback never receives an empty
                // list.
                if (resolutions.isEmpty()) {
                    callback.onLoad(null);
                    return;
                }
                callback.onLoad(resolutions);
            }
        });
    }

    /**
     * Buttons are hidden before launching so they cannot be tapped twice while MainActivity
     * starts.
     */
    public void onSkipClick(View v) {
        btnSkip.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra(EXTRA_SNACKBAR, getString(R.string.displays_all_sizes_of_wallpaper));
        startActivity(i);
        finish();
    }

    public void onNextClick(View v) {
        btnSkip.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        startActivity();
    }

    /**
     * resolutions is either null or a non-empty list of "WxH" strings. On null the dialog is
     * closed and a toast is shown instead.
     */
    public void onResolutionsLoaded(View parent, AlertDialog dialog, List resolutions) {
        // The spinner is hidden and the list shown before the null check, so on null the dialog is
        // dismissed with these changes already made.
        ProgressBar progress = parent.findViewById(R.id.pb_dialog_device_resolution);
        progress.setVisibility(View.GONE);
        RecyclerView rv = parent.findViewById(R.id.rv_dialog_device_resolution);
        rv.setVisibility(View.VISIBLE);
        rv.setLayoutManager(new LinearLayoutManager(this));
        if (resolutions != null) {
            ResolutionAdapter adapter = new ResolutionAdapter(resolutions, dialog);
            rv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            dialog.dismiss();
            CustomToast.makeText(this, "No available resolutions", Toast.LENGTH_SHORT)
                    .show();

        }
    }

    public void onResolutionClick(View v) {
        openDialog();
    }

    /**
     * All setup runs inside the try; any exception skips this screen and goes straight to
     * MainActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_device);
            mRoot = findViewById(R.id.root);
            mTvDevice = findViewById(R.id.tvDevice);
            mTvSize = findViewById(R.id.tvSize);
            mTvResolution = findViewById(R.id.tvResolution);
            btnSkip = findViewById(R.id.btnSkip);
            btnNext = findViewById(R.id.btnNext);
            progress = findViewById(R.id.progress);

            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (Build.VERSION.SDK_INT >= 21) {
                    // On API 21 and up the navigation bar uses the dark theme colour scaled to 70%
                    // brightness, e.g. a channel of 200 becomes 140.
                    int navBarColor = getResources().getColor(R.color.primaryDarkTheme);
                    getWindow().setNavigationBarColor(manipulateColor(navBarColor, 0.7f));
                }
            }
            SettingsPref.setDefSearchLang(this, FonApplication.Lang);
            // On phones the orientation is requested three times in sequence, and the last
            // request, unspecified, is the one left in effect.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            // Holds the first child of the content frame, that is the root of activity_device.
            viewGroup = (ViewGroup) ((ViewGroup) this
                    .findViewById(android.R.id.content)).getChildAt(0);
            setup();
            btnSkip.setOnClickListener(v -> {
                onSkipClick(v);
            });
            btnNext.setOnClickListener(v -> {
                onNextClick(v);
            });
        } catch (Exception e) {
            startActivity();
        }
    }

    /**
     * The dialog is shown at once with its spinner, then sized after show() to 250 by 400 dp; each
     * opening issues a new network request.
     */
    public void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_device_resolution_layout, this.mRoot, false);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        dialog.getWindow().setLayout(dpToPx(250), dpToPx(400));
        dialog.setCanceledOnTouchOutside(true);
        getDevicesResolution(resolutions -> {
            onResolutionsLoaded(view, dialog, resolutions);
        });
    }

    /**
     * Receives the result of getDevicesResolution; null means there is nothing to list.
     */
    interface DeviceResolutionLoaderCallback {
        void onLoad(List<String> resolutionList);
    }

    /**
     * Inner, non-static class so it can read and update mTvSize and call getActivePosition.
     */
    class ResolutionAdapter extends RecyclerView.Adapter<ResolutionHolder> {

        AlertDialog mAlertDialog;
        List<String> resolutions;
        /**
         * Computed once in the constructor from the size label; if no entry matches, row 0 is
         * highlighted.
         */
        int currentResolutionPos = 0;

        public ResolutionAdapter(List<String> resolutions, AlertDialog dialog) {
            this.resolutions = resolutions;
            this.mAlertDialog = dialog;
            this.currentResolutionPos = getActivePosition(resolutions);
        }

        @Override
        public int getItemCount() {
            return resolutions.size();
        }

        /**
         * Expects "WxH" text as built by getDevicesResolution, e.g. "1080x1920" stores width 1080
         * and height 1920; text without an x or with non-numeric parts makes the index or parseInt
         * throw.
         */
        public void onResolutionSelected(ResolutionHolder holder, View itemView) {
            String text = holder.getText();
            mTvSize.setText(text);
            String[] size = text.split("x");
            SettingsPref.setScreenWidth(DeviceActivity.this, Integer.parseInt(size[0]));
            SettingsPref.setScreenHeight(DeviceActivity.this, Integer.parseInt(size[1]));
            mAlertDialog.dismiss();
        }

        /**
         * Holders are recycled, so the listener and highlight are reset on every bind; the state
         * is applied before the last-row check so the last row's divider stays hidden even when
         * setIdleState showed it.
         */
        @Override
        public void onBindViewHolder(ResolutionHolder holder, int position) {
            holder.setText(resolutions.get(position));
            holder.setSelectListener(v -> {
                onResolutionSelected(holder, v);
            });
            if (position == currentResolutionPos) {
                holder.setPressedState();
            } else {
                holder.setIdleState();
            }
            if (position == resolutions.size() - 1) {
                holder.hideDivider();
            }
        }

        @Override
        public ResolutionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section2, parent, false);
            return new ResolutionHolder(root);
        }
    }

    /**
     * Static holder; its text and background colours are fixed at construction, and root is the
     * item view itself.
     */
    static class ResolutionHolder extends RecyclerView.ViewHolder {

        View root;
        TextView mTextView;
        View divider;

        public ResolutionHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.title);
            mTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.bg_pane_dark));
            root = itemView;
            divider = itemView.findViewById(R.id.divider);
        }

        /**
         * A null listener is ignored, leaving any earlier click listener in place.
         */
        public void setSelectListener(View.OnClickListener listener) {
            if (listener != null) {
                this.root.setOnClickListener(listener);
            }
        }

        private String getText() {
            return mTextView.getText().toString();
        }

        private void hideDivider() {
            divider.setVisibility(View.GONE);
        }

        private void setIdleState() {
            root.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.bg_pane_dark));
            showDivider();
        }

        /**
         * The selected row gets the pressed background and no divider.
         */
        private void setPressedState() {
            root.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.bg_menu_dark_pressed));
            hideDivider();
        }

        private void setText(String text) {
            mTextView.setText(text);
        }

        private void showDivider() {
            divider.setVisibility(View.VISIBLE);
        }
    }
}
