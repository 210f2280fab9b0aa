package ru.pelvaFen.ui.interfaces;

/**
 * The host of the password reset screen.
 */
public interface IForgotPasswordListener {

    void onForgotPasswordSuccess();
}
