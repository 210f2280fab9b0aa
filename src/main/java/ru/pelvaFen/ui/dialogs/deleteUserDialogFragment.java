/*
 * Shows a confirm-delete dialog whose button sends the device's user identifier, with the app,
 * market and version code, to a delete endpoint. An "ok" reply clears the stored user, auth and
 * email strings, marks the app as on first start, deletes every image row with a non-empty sid,
 * and finishes the host activity with result code 1111. Any other message, a failed request or an
 * exception while building the request shows an error toast and closes the dialog.
 */
package ru.pelvaFen.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.activeandroid.query.Delete;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.net.responses.DeleteUser;
import ru.pelvaFen.ui.widgets.CustomToast;

public class deleteUserDialogFragment extends DialogFragment {
    TextView mBtnDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_delete_user,container,false);
        mBtnDelete = v.findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteClick(view);
            }
        });
        return v;
    }

    public void onDeleteClick(View v) {
        try {
            // Opened before the request so that the success callback can clear these same "main"
            // preferences.
            PrefHelper pref = new PrefHelper(getActivity(), "main");
            String app = ConfigHelper.getAppRequest();
            // Version code of the installed package. The lookup can throw NameNotFoundException,
            // which lands in the catch below.
            int ver = FonApplication.getInstance().getPackageManager().getPackageInfo(FonApplication.getInstance().getPackageName(), 0).versionCode;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ver", ver);
            map.put("app", app);
            map.put("market",ConfigHelper.getMarket());
            map.put("user", FonApplication.getInstance().getIdentificator());

            // A separate adapter with full logging is built on each click; it shares only the
            // endpoint with HttpHelper.
            RestAdapter.Builder builder = new RestAdapter.Builder();
            // Main properties
            builder.setEndpoint(HttpHelper.BASE_URL).setLogLevel(RestAdapter.LogLevel.FULL);

            builder.build().create(HttpService.DelUser.class).getDel(map, new Callback<DeleteUser>() {

                @Override
                public void failure(RetrofitError error) {
                    CustomToast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    dismiss();
                }
                @Override
                public void success(DeleteUser mess, Response response) {
                    // A null body returns at once, with no toast and without dismissing.
                    if(mess == null) {
                        return;
                    }
                        // Only the exact message "ok" counts as success; a null message falls
                        // through to the error toast.
                        if(mess.getMess() != null && mess.getMess().equals("ok")) {

                            pref.saveString("user", null);
                            pref.saveString("auch", null);
                            pref.saveString("email", null);
                            SettingsPref.setFirstStart(getActivity(), true);
                            // Rows whose sid is empty are kept.
                            new Delete().from(ImgObj.class).where("sid != ''").execute();

                            Intent restartIntent = new Intent();
                            // The caller receives result code 1111 with an intent that carries no
                            // extras.
                            getActivity().setResult(1111, restartIntent);
                            getActivity().finish();
                            CustomToast.makeText(getActivity(), getString(R.string.delete_user_toast), Toast.LENGTH_SHORT).show();
                        } else {
                            CustomToast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }

                    // Reached after both the ok branch and the error branch.
                    dismiss();

                }

            });
        } catch ( Exception e) {
            CustomToast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            dismiss();
            e.printStackTrace();
        }
    }


}
