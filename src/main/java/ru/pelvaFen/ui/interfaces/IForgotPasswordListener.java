package ru.pelvaFen.ui.interfaces;

/**
 * Хост экрана восстановления пароля.
 */
public interface IForgotPasswordListener {

    void onForgotPasswordSuccess();
}
