/*
 * Shows a rating bar for one image, sends the chosen rating to the server, and on success stores
 * it locally and hands the updated image to a listener before closing. getInstance packs the image
 * and mode into arguments, onCreate unpacks them, and onCreateView binds the views and calls
 * setup, which wires the bar. While a request is pending the bar stays disabled, and both the
 * delayed title check and the failure path read that state. The listener comes from the host
 * context in onAttach or from setRateListener.
 */
package ru.pelvaFen.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.R;
import ru.pelvaFen.db.RateHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.ui.widgets.CustomToast;
import ru.pelvaFen.wallpapers.auto.entities.BestImg;

public class RateDialogFragment extends DialogFragment {

    /**
     * Argument keys that onCreate reads back.
     */
    public static final String TYPE = "type";
    public static final String IMG_OBG = "img_obj";

    /**
     * Any value other than TYPE_NEW is handled as edit, which prefills the bar with the stored
     * vote.
     */
    public static final int TYPE_EDIT = 1;
    public static final int TYPE_NEW = 0;

    private int mType;
    private ImgObj mImgObj;
    private RateListener mRateListener;

    RatingBar mRatingBar;
    TextView mTitle;


    /**
     * The arguments go into a Bundle rather than into fields, so they are restored if the system
     * recreates the fragment; the image must be Parcelable.
     */
    public static RateDialogFragment getInstance(ImgObj imgobj, int type) {
        RateDialogFragment rateDialogFragment = new RateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        bundle.putParcelable(IMG_OBG, imgobj);
        rateDialogFragment.setArguments(bundle);
        return rateDialogFragment;
    }

    /**
     * Must run after the views are bound and after onCreate has set mImgObj, because the edit
     * branch and every rating request dereference it.
     */
    private void setup() {
        if (mType == TYPE_NEW) {
            mTitle.setText(R.string.rate_picture);
        } else {
            mRatingBar.setRating(mImgObj.getVote());
            mTitle.setText(R.string.change_rate);
        }
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                // Only user touches send a request. The programmatic setRating calls in edit mode
                // and in failure also fire this listener, but with fromUser false.
                if (fromUser) {
                    if (getActivity() != null)
                        mTitle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Once the request has ended the bar is enabled again and the
                                // title is left as it is.
                                if (getActivity() != null && !mRatingBar.isEnabled())
                                    mTitle.setText(getString(R.string.waiting));
                            }
                        }, 2000);

                    // Disabling the bar first stops a second touch from sending a parallel
                    // request, and the disabled state also marks the request as pending.
                    mRatingBar.setEnabled(false);
                    Map<String, String> params = RequestHelper.rateData(mImgObj.getSid(), mRatingBar.getProgress());
                    HttpHelper.getInstance().getHttpService().rate(params, new Callback<BestImg>() {
                        @Override
                        public void failure(RetrofitError error) {
                            if (getActivity() != null)
                                CustomToast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            mRatingBar.setEnabled(true);
                            // Restores the same title and vote that setup showed, so a retry
                            // starts from the stored state.
                            if (mType == TYPE_NEW) {
                                mTitle.setText(R.string.rate_picture);
                            } else {
                                mRatingBar.setRating(mImgObj.getVote());
                                mTitle.setText(R.string.change_rate);
                            }
                        }

                        @Override
                        public void success(BestImg bestImg, Response response) {
                            if (bestImg != null) {
                                // Updating, storing, notifying and dismissing all happen only when
                                // a listener is set.
                                if (mRateListener != null) {

                                    // The vote is the float rating truncated, so 4.5 becomes 4.
                                    // The top value comes from the server reply.
                                    mImgObj.setVote((int) rating);
                                    mImgObj.setTop(bestImg.getTop());
                                    RateHelper.setRate(mImgObj);
                                    mRateListener.rated(mImgObj);
                                    // Any exception from dismiss, such as one thrown after the
                                    // host state is saved, is ignored.
                                    try {
                                        RateDialogFragment.this.dismiss();
                                    } catch (Exception ex) {
                                    }

                                }
                            } else {
                                // An empty reply is a failure: its toast, and the bar and title
                                // back as they were.
                                failure(null);
                            }
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Uses the host as the listener when it implements RateListener. Otherwise the cast
            // fails, and any listener given through setRateListener is kept.
            mRateListener = (RateListener) context;
        } catch (ClassCastException ex) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window title; the layout's own title view carries the text.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        // Without arguments, mType stays TYPE_NEW (0) and mImgObj stays null.
        if (getArguments() != null) {
            mType = getArguments().getInt(TYPE);
            mImgObj = getArguments().getParcelable(IMG_OBG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_rate, container, false);
        mRatingBar = view.findViewById(R.id.rating);
        mTitle = view.findViewById(R.id.title);
        setup();
        return view;
    }

    public void setRateListener(RateListener rateListener) {
        mRateListener = rateListener;
    }

    public interface RateListener {
        void rated(ImgObj imgObj);
    }

}
