/*
 * Runs a password-recovery form with an email field and a numeric captcha shown as a bitmap. On
 * view creation it binds the widgets and loads a captcha through CaptchaHelper, whose listener
 * stores the expected number in mCaptchaValue. Tapping the image fetches a new captcha. Pressing
 * the button checks connectivity, validates the email and then the captcha against that stored
 * number, and sends the request to the forgot-password service. A successful reply goes to the
 * host activity, which must implement IForgotPasswordListener; any other outcome shows a toast.
 */
package ru.pelvaFen.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.net.CaptchaHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.responses.LoginRes;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.interfaces.IForgotPasswordListener;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.utils.Validator;
import ru.pelvaFen.ui.widgets.CustomToast;

public class ForgotPasswordFragment extends BaseFragment {

    EditText mEtEmail;
    TextInputLayout mTLEmail;
    ImageView mIvCaptcha;
    EditText mEtCaptcha;
    TextInputLayout mTLCaptcha;
    Button mBtnForgot;
    View mRootView;
    CaptchaHelper mCaptchaHelper;
    /**
     * Holds the expected captcha answer written by the captcha listener. It stays 0 until the
     * first load succeeds, so until then only the text "0" passes validation.
     */
    private int mCaptchaValue;

    private IForgotPasswordListener mIForgotPasswordListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context is the only source of the listener, so a host that does not
            // implement the interface is rejected at attach time with an IllegalArgumentException.
            mIForgotPasswordListener = (IForgotPasswordListener) context;
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException("Object should be implement IRegisterListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_forgot_pass, container, false);
        mEtEmail = rootView.findViewById(R.id.et_email);
        mTLEmail = rootView.findViewById(R.id.et_email_input_layout);
        mIvCaptcha = rootView.findViewById(R.id.im_captcha);
        mEtCaptcha = rootView.findViewById(R.id.et_captcha);
        mTLCaptcha = rootView.findViewById(R.id.et_captcha_input_layout);
        mRootView = rootView.findViewById(R.id.root);
        mBtnForgot = rootView.findViewById(R.id.btn_forgot_password);
        mCaptchaHelper = new CaptchaHelper();
        setup();
        return rootView;
    }


    /**
     * Re-runs the validator for whichever field it watches on every text change, so error hints
     * update while the user types.
     */
    private class TextWatcheEditText implements TextWatcher {

        private final EditText editText;

        public TextWatcheEditText(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Dispatches on the watched view's id, and ids other than the two form fields do
            // nothing.
            switch (editText.getId()) {
                case R.id.et_email:
                    validateEmail();
                    break;
                case R.id.et_captcha:
                    validateCaptcha();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * On success it stores the image and the number together, so validation always compares
     * against the picture on screen. On fail it leaves the previous image and value in place.
     */
    CaptchaHelper.CaptchaListener mCaptchaListener = new CaptchaHelper.CaptchaListener() {
        @Override
        public void success(Bitmap image, int captchaVal) {
            mIvCaptcha.setImageBitmap(image);
            mCaptchaValue = captchaVal;
        }

        @Override
        public void fail() {

        }
    };


    private void setup() {
        // Setting a listener makes the root clickable, so taps on empty areas of the form are
        // taken by it.
        mRootView.setOnClickListener(v -> {
        });

        mCaptchaHelper.setListener(mCaptchaListener);
        mCaptchaHelper.loadCaptcha();

        mBtnForgot.setOnClickListener(v -> {
            restorePassword();
        });
        mIvCaptcha.setOnClickListener(v -> {
            reloadCaptcha();
        });
    }


    /**
     * Re-registers the listener before requesting a new image. It also attaches a watcher so the
     * captcha field is checked again as the user types.
     */
    private void reloadCaptcha() {
        mCaptchaHelper.setListener(mCaptchaListener);
        mCaptchaHelper.loadCaptcha();
        mEtCaptcha.addTextChangedListener(new TextWatcheEditText(mEtCaptcha));
    }


    private void showError(TextInputLayout textInputLayout, String error) {
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(error);
    }

    private void hideError(TextInputLayout textInputLayout) {
        textInputLayout.setErrorEnabled(false);
        textInputLayout.setError("");
    }

    /**
     * The email is checked first, and if it fails the captcha is neither checked nor reloaded. An
     * empty or wrong captcha replaces the picture, so the user must answer a fresh one.
     */
    private boolean validate() {
        if (!validateEmail()) {
            return false;
        }

        if (!validateCaptcha()) {
            reloadCaptcha();
            return false;
        }

        return true;
    }


    private boolean validateEmail() {
        boolean result = false;
        // Clears the previous error state before the field is judged again.
        mTLEmail.setErrorEnabled(false);

        String email = mEtEmail.getEditableText().toString();
        if (TextUtils.isEmpty(email)) {
            showError(mTLEmail, getString(R.string.error_empty_email));
        } else if (!Validator.isEmailValid(email)) {
            showError(mTLEmail, getString(R.string.error_invalid_email));
        } else {
            result = true;
            hideError(mTLEmail);
        }

        return result;
    }


    private boolean validateCaptcha() {
        boolean result = false;
        mTLCaptcha.setErrorEnabled(false);

        String captchaText = mEtCaptcha.getEditableText().toString();
        if (TextUtils.isEmpty(captchaText)) {
            showError(mTLCaptcha, getString(R.string.error_empty_captcha));
        } else if (!captchaText.equals(String.valueOf(mCaptchaValue))) {
            showError(mTLCaptcha, getString(R.string.error_wrong_captcha));
        } else {
            result = true;
            hideError(mTLCaptcha);
        }

        return result;
    }


    public void restorePassword() {
        // Watchers are attached here, so live validation starts only after the first submit
        // attempt.
        mEtEmail.addTextChangedListener(new TextWatcheEditText(mEtEmail));
        mEtCaptcha.addTextChangedListener(new TextWatcheEditText(mEtCaptcha));

        // Connectivity is checked before validation, so an offline tap shows only the toast and no
        // field errors.
        if (!NetworkUtils.isInternetConnection(getActivity())) {
            CustomToast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!validate()) {
            return;
        }

        // The keyboard is hidden only when the host is a MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideKeyboard();
        }

        String login = mEtEmail.getEditableText().toString();
        // validate() has already required this text to equal the decimal form of mCaptchaValue, so
        // it parses back to that number.
        int captcha = Integer.parseInt(mEtCaptcha.getEditableText().toString());

        HttpHelper.getInstance().getHttpService().forgotPassword(HttpHelper.PASS, login, captcha,
                FonApplication.getInstance().getIdentificator(), FonApplication.Lang, new Callback<LoginRes>() {
                    @Override
                    public void success(LoginRes loginRes, Response response) {
                        // The user has left the form: the reply is dropped.
                        if (!isAdded()) return;
                        // A positive reply goes to the listener. Otherwise the server's message is
                        // shown if it is non-empty, and the generic error is shown if it is not.
                        if (loginRes.isSuccess()) {
                            if (mIForgotPasswordListener != null) {
                                mIForgotPasswordListener.onForgotPasswordSuccess();
                            }
                        } else if (!TextUtils.isEmpty(loginRes.getMass())) {
                            CustomToast.makeText(getContext(), loginRes.getMass(), Toast.LENGTH_SHORT).show();
                        } else {
                            CustomToast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Same guard as in success: getString needs the fragment to be attached to
                        // a context, so a late failure after the user has left is ignored.
                        if (!isAdded()) return;
                        CustomToast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
